/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/** Values kept for the current thread (one request); a value is loaded once. */
public class ThreadCache {
    private static final ThreadLocal<Map<Object, Object>> MAP = ThreadLocal.withInitial(HashMap::new);

    public static <T> T get(Object key, CacheLoader<T> loader) {
        Map<Object, Object> m = MAP.get();
        if (!m.containsKey(key)) {
            m.put(key, loader.load());
        }
        return (T) m.get(key);
    }

    public static <T> T get(Object key, Supplier<T> loader, boolean flag) {
        return get(key, (CacheLoader<T>) loader::get);
    }

    public static <T> T get(Object key) {
        return (T) MAP.get().get(key);
    }

    public static void put(Object key, Object value) {
        MAP.get().put(key, value);
    }

    public static void remove(Object key) {
        MAP.get().remove(key);
    }

    public static void clear() {
        MAP.get().clear();
    }
}
