/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.utils;

import java.sql.Types;

/** Converts a value to the Java type of a JDBC type code; a value that does not convert gives null. */
public class DbTypeConverter {
    public static Object safeConvert(int sqlType, Object value) {
        if (value == null) {
            return null;
        }
        try {
            switch (sqlType) {
                case Types.BIGINT:
                    return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
                case Types.INTEGER:
                    return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
                case Types.VARCHAR:
                case Types.NVARCHAR:
                case Types.CHAR:
                case Types.NCHAR:
                    return value.toString();
                default:
                    return value;
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
