/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.db;

import java.sql.ResultSet;

public interface ResultSetHandler<T> {
    T handle(ResultSet rs) throws Exception;
}
