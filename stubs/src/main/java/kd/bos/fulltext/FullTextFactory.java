/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.fulltext;

/** Hands out the one in-memory full-text store's updater and monitor. */
public class FullTextFactory {
    private static final FullTextUpdater UPDATER = new FullTextUpdater();
    private static final FullTextMonitor MONITOR = new FullTextMonitor(UPDATER);

    private FullTextFactory() {
    }

    public static FullTextUpdater getFullTextUpdater() {
        return UPDATER;
    }

    public static FullTextMonitor getFullTextMonitor() {
        return MONITOR;
    }
}
