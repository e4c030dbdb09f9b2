/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.org.utils;

import java.util.Collection;

public class Utils {
    public static boolean isListEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
