/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.thread;

import java.util.HashMap;
import java.util.Map;

/** Values carried along with the current thread, by key. */
public class ThreadTruck {
    private static final ThreadLocal<Map<Object, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

    public static void put(Object key, Object value) {
        VALUES.get().put(key, value);
    }

    public static Object get(Object key) {
        return VALUES.get().get(key);
    }

    public static void remove(Object key) {
        VALUES.get().remove(key);
    }
}
