/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dataentity.trace;

/** A trace span that records nothing visible. */
public class EntityTraceSpan implements AutoCloseable {
    /**
     * This stub records no tags and is never realtime, unlike the platform's span, which records
     * to a trace.
     */
    public boolean isRealtime() { return false; }
    public void addTag(String key, String value) { }
    public void addLocaleTag(String key, Object value) { }
    @Override
    public void close() { }
}
