/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * A property bag typed by a DynamicObjectType. A reference property holds the referenced object and, under
 * "name_id", its pk; an entry property holds a DynamicObjectCollection of rows.
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private final DataEntityState state = new DataEntityState();
    private Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicSimpleProperty) {
                values.put(p.getName(), ((DynamicSimpleProperty) p).getDefaultValue());
            }
        }
    }

    public DynamicObject(DynamicObjectType type, Object pk) {
        this(type);
        if (type.getPrimaryKey() != null) {
            set(type.getPrimaryKey().getName(), pk);
        }
    }

    public DynamicObjectType getDataEntityType() { return type; }
    public DynamicObjectType getDynamicObjectType() { return type; }
    public DataEntityState getDataEntityState() { return state; }
    public Object getParent() { return parent; }
    public void setParent(Object parent) { this.parent = parent; }

    public Object getPkValue() {
        return type.getPrimaryKey() == null ? null : values.get(type.getPrimaryKey().getName());
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null || refProperty(name) != null;
    }

    private DynamicComplexProperty refProperty(String name) {
        if (name.endsWith("_id")) {
            DynamicProperty p = type.getProperty(name.substring(0, name.length() - 3));
            if (p instanceof DynamicComplexProperty) {
                return (DynamicComplexProperty) p;
            }
        }
        return null;
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    public Object get(int index) {
        return get(type.getProperties().get(index).getName());
    }

    public Object get(String name) {
        DynamicProperty p = type.getProperty(name);
        if (p instanceof DynamicCollectionProperty) {
            return getDynamicObjectCollection(p.getName());
        } else if (p instanceof DynamicComplexProperty) {
            return getReference((DynamicComplexProperty) p);
        } else if (p != null) {
            return values.get(p.getName());
        }
        DynamicComplexProperty ref = refProperty(name);
        if (ref != null) {
            return values.get(ref.getRefIdPropName());
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(name.substring(dot + 1));
            }
            if (head == null) {
                return null;
            }
        }
        throw new IllegalArgumentException("property " + name + " is not in entity " + type.getName());
    }

    private DynamicObject getReference(DynamicComplexProperty p) {
        DynamicObject ref = (DynamicObject) values.get(p.getName());
        Object id = values.get(p.getRefIdPropName());
        if (ref == null && id != null && !isEmptyId(id)) {
            ref = BusinessDataReader.loadSingleOrNull(id, p.getComplexType());
            values.put(p.getName(), ref);
        }
        return ref;
    }

    static boolean isEmptyId(Object id) {
        return id == null || (id instanceof Number && ((Number) id).longValue() == 0L) || "".equals(id);
    }

    public void set(IDataEntityProperty property, Object value) {
        set(property.getName(), value);
    }

    public void set(String name, Object value) {
        DynamicProperty p = type.getProperty(name);
        if (p instanceof DynamicComplexProperty) {
            String idName = ((DynamicComplexProperty) p).getRefIdPropName();
            if (value instanceof DynamicObject) {
                values.put(p.getName(), value);
                values.put(idName, ((DynamicObject) value).getPkValue());
            } else {
                values.put(p.getName(), null);
                values.put(idName, value);
            }
            return;
        } else if (p instanceof DynamicCollectionProperty) {
            DynamicObjectCollection rows = getDynamicObjectCollection(p.getName());
            if (value != rows) {
                rows.clear();
                if (value != null) {
                    rows.addAll((java.util.Collection<DynamicObject>) value);
                }
            }
            return;
        } else if (p != null) {
            values.put(p.getName(), convert(p.getPropertyType(), value));
            return;
        }
        DynamicComplexProperty ref = refProperty(name);
        if (ref != null) {
            values.put(ref.getName(), null);
            values.put(ref.getRefIdPropName(), value);
            return;
        }
        throw new IllegalArgumentException("property " + name + " is not in entity " + type.getName());
    }

    /** Values are kept in the property's own type, so a Long property read back is a Long. */
    public static Object convert(Class<?> t, Object v) {
        if (v == null || t == null || t.isInstance(v)) {
            return v;
        }
        if (t == Long.class && v instanceof Number) {
            return ((Number) v).longValue();
        } else if (t == Long.class && v instanceof String && !((String) v).isEmpty()) {
            return Long.parseLong(((String) v).trim());
        } else if (t == Integer.class && v instanceof Number) {
            return ((Number) v).intValue();
        } else if (t == Integer.class && v instanceof String && !((String) v).isEmpty()) {
            return Integer.parseInt(((String) v).trim());
        } else if (t == BigDecimal.class && v instanceof Number) {
            return new BigDecimal(v.toString());
        } else if (t == BigDecimal.class && v instanceof String && !((String) v).isEmpty()) {
            return new BigDecimal(((String) v).trim());
        } else if (t == Boolean.class) {
            String s = v.toString().trim();
            return "1".equals(s) || "true".equalsIgnoreCase(s);
        } else if (t == Date.class && v instanceof Number) {
            return new Date(((Number) v).longValue());
        } else if (t == LocaleString.class) {
            return v instanceof Map ? LocaleString.fromMap((Map<String, String>) v) : new LocaleString(v.toString());
        } else if (t == String.class) {
            return v.toString();
        }
        return v;
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null || "".equals(v)) {
            return 0L;
        }
        return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim());
    }

    public int getInt(String name) {
        Object v = get(name);
        if (v == null || "".equals(v)) {
            return 0;
        }
        return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim());
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        return v != null && (Boolean) convert(Boolean.class, v);
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return v == null ? BigDecimal.ZERO : (BigDecimal) convert(BigDecimal.class, v);
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        return v == null || v instanceof LocaleString ? (LocaleString) v : new LocaleString(v.toString());
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        DynamicProperty p = type.getProperty(name);
        if (!(p instanceof DynamicCollectionProperty)) {
            Object v = get(name);
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection rows = (DynamicObjectCollection) values.get(p.getName());
        if (rows == null) {
            rows = new DynamicObjectCollection(((DynamicCollectionProperty) p).getItemType(), this);
            values.put(p.getName(), rows);
        }
        return rows;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
