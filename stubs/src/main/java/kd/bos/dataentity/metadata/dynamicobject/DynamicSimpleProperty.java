/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ISimpleProperty;

/** A property stored in one column of its table. */
public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {
    private boolean primaryKey;

    public DynamicSimpleProperty() {
    }

    public DynamicSimpleProperty(String name, String alias, Class<?> propertyType) {
        super(name, alias, propertyType);
    }

    public boolean isPrimaryKey() { return primaryKey; }
    public void setPrimaryKey(boolean primaryKey) { this.primaryKey = primaryKey; }

    public boolean isLocalizable() {
        return propertyType == LocaleString.class;
    }

    public int getDbType() {
        if (propertyType == Long.class || propertyType == long.class) {
            return Types.BIGINT;
        } else if (propertyType == Integer.class || propertyType == int.class) {
            return Types.INTEGER;
        } else if (propertyType == BigDecimal.class) {
            return Types.DECIMAL;
        } else if (propertyType == Boolean.class || propertyType == boolean.class) {
            return Types.CHAR;
        } else if (propertyType == Date.class) {
            return Types.TIMESTAMP;
        }
        return Types.VARCHAR;
    }

    public Object getDefaultValue() {
        if (primaryKey) {
            return propertyType == String.class ? "" : (Object) 0L;
        } else if (propertyType == Long.class) {
            return 0L;
        } else if (propertyType == Integer.class) {
            return 0;
        } else if (propertyType == BigDecimal.class) {
            return BigDecimal.ZERO;
        } else if (propertyType == Boolean.class) {
            return Boolean.FALSE;
        } else if (propertyType == LocaleString.class) {
            return new LocaleString();
        }
        return null;
    }
}
