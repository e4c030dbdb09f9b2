/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dataentity.limiter;

/** A limit read from the system property of its key each time a limiter is made; 0 or less means no limit. */
public class LimiterConfig {
    private final String key;
    private final int defaultMax;

    public LimiterConfig(String key, int defaultMax) {
        this.key = key;
        this.defaultMax = defaultMax;
    }

    public String getKey() { return key; }

    public int getMax() {
        return Integer.getInteger(key, defaultMax);
    }
}
