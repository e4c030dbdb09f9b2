/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.db;

import java.util.ArrayList;
import java.util.List;

/** SQL text built in pieces, with the values of its "?" kept in order. */
public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(Object text, Object... values) {
        sql.append(text);
        for (Object v : values) {
            params.add(v);
        }
        return this;
    }

    public SqlBuilder appendIn(String column, Object[] values) {
        sql.append(' ').append(column).append(" in (");
        for (int i = 0; i < values.length; i++) {
            sql.append(i == 0 ? "?" : ",?");
            params.add(values[i]);
        }
        if (values.length == 0) {
            sql.append("null");
        }
        sql.append(") ");
        return this;
    }

    public String getSQL() { return sql.toString(); }

    public Object[] getParams() { return params.toArray(); }

    @Override
    public String toString() {
        return sql.toString();
    }
}
