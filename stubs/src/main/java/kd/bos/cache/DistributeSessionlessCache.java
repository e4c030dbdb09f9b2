/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Plain maps: single values and hashes of fields by key. */
public class DistributeSessionlessCache {
    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> hashes = new ConcurrentHashMap<>();

    public <T> T get(String key) { return (T) values.get(key); }
    public void put(String key, Object value) { values.put(key, value); }
    public void remove(String key) { values.remove(key); hashes.remove(key); }
    public boolean contains(String key) { return values.containsKey(key) || hashes.containsKey(key); }

    public Map<String, String> getAll(String key) {
        return new HashMap<>(hashes.getOrDefault(key, new HashMap<>()));
    }

    public void put(String key, String field, String value) {
        hashes.computeIfAbsent(key, k -> new ConcurrentHashMap<>()).put(field, value);
    }
}
