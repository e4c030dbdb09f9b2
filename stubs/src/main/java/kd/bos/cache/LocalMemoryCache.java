/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A plain map. */
public class LocalMemoryCache {
    private final Map<String, Object> map = new ConcurrentHashMap<>();

    public Object get(String key) { return map.get(key); }
    public void put(String key, Object value) { map.put(key, value); }
    public void remove(String key) { map.remove(key); }
    public void clear() { map.clear(); }
}
