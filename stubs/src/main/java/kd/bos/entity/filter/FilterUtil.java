/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.filter;

import kd.bos.orm.query.QFilter;

/** Helpers over filters. */
public class FilterUtil {
    private FilterUtil() {
    }

    /** Both filters joined with "and"; either one alone when the other is null. */
    public static QFilter combineFilter(QFilter filter, QFilter other) {
        if (filter == null) {
            return other;
        }
        return other == null ? filter : filter.and(other);
    }
}
