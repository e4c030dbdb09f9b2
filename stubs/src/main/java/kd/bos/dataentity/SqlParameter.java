/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dataentity;

/** A named, typed value for a "?" of an SQL text. */
public class SqlParameter {
    private final String name;
    private final int dbType;
    private final Object value;

    public SqlParameter(String name, int dbType, Object value) {
        this.name = name;
        this.dbType = dbType;
        this.value = value;
    }

    public SqlParameter(int dbType, Object value) {
        this(null, dbType, value);
    }

    public String getName() { return name; }
    public int getDbType() { return dbType; }
    public Object getValue() { return value; }
}
