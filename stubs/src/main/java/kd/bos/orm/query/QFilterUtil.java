/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.orm.query;

import java.util.LinkedHashSet;

public class QFilterUtil {
    /** The values of an "in" filter, each once, in first-seen order. */
    public static Object[] getWithoutDuplicateInValues(Object value) {
        return new LinkedHashSet<>(QFilter.values(value)).toArray();
    }
}
