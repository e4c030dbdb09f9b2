/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import kd.bos.algo.DataSet;
import kd.bos.algo.ListDataSet;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.EntityRows;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.Distinctable;
import kd.bos.orm.query.QFilter;

/**
 * Queries an entity's rows as flat rows: the entity's objects are read, the filters applied in Java over property
 * paths (references followed, e.g. "org.number"), and the selected paths returned. When a path names an entry (or a
 * field of one), there is one row per entry row, as with a left join.
 */
public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return query(entityName, selectFields, filters, orderBy, -1);
    }

    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        Query q = new Query(entityName, selectFields, filters, orderBy);
        List<Object[]> rows = q.rows(0, top, false);
        DynamicObjectType flat = new DynamicObjectType(q.type.getName());
        flat.setAlias(q.type.getAlias());
        for (String alias : q.aliases) {
            DynamicSimpleProperty p = new DynamicSimpleProperty(alias, null, Object.class);
            p.setPrimaryKey("id".equalsIgnoreCase(alias));
            flat.registerProperty(p);
        }
        DynamicObjectCollection result = new DynamicObjectCollection(flat, null);
        for (Object[] row : rows) {
            DynamicObject obj = new DynamicObject(flat);
            for (int i = 0; i < row.length; i++) {
                obj.set(q.aliases.get(i), row[i]);
            }
            result.add(obj);
        }
        return result;
    }

    public DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return queryDataSet(algoKey, entityName, selectFields, filters, null, -1);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBy, -1);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        Query q = new Query(entityName, selectFields, filters, orderBy);
        return new ListDataSet(q.aliases.toArray(new String[0]), q.rows(0, top, false));
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy,
            int top, Distinctable distinctable) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBy, 0, top, distinctable);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy,
            int start, int limit, Distinctable distinctable) {
        Query q = new Query(entityName, selectFields, filters, orderBy);
        return new ListDataSet(q.aliases.toArray(new String[0]), q.rows(start, limit, distinctable != null));
    }

    public int count(String algoKey, String entityName, QFilter[] filters) {
        return new Query(entityName, "id", filters, null).rows(0, -1, true).size();
    }

    public boolean exists(String entityName, QFilter[] filters) {
        return !new Query(entityName, "id", filters, null).rows(0, 1, false).isEmpty();
    }

    /** One query: the entity, the selected paths with their aliases, the filters and the order. */
    private static class Query {
        final MainEntityType type;
        final List<String> paths = new ArrayList<>();
        final List<String> aliases = new ArrayList<>();
        final List<QFilter> filters = new ArrayList<>();
        final List<String[]> order = new ArrayList<>();
        String entry;

        Query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
            this.type = EntityMetadataCache.getDataEntityType(entityName);
            for (String f : split(selectFields)) {
                if ("*".equals(f)) {
                    for (IDataEntityProperty p : type.getProperties()) {
                        if (!(p instanceof DynamicCollectionProperty)) {
                            paths.add(p.getName());
                            aliases.add(p.getName());
                        }
                    }
                    continue;
                }
                String[] w = f.trim().split("\\s+");
                paths.add(w[0]);
                aliases.add(w.length == 1 ? w[0] : w[w.length - 1]);
            }
            if (filters != null) {
                for (QFilter f : filters) {
                    if (f != null) {
                        this.filters.add(f);
                    }
                }
            }
            for (String o : split(orderBy)) {
                String[] w = o.trim().split("\\s+");
                order.add(new String[] {w[0], w.length > 1 ? w[1].toLowerCase() : "asc"});
            }
            List<String> used = new ArrayList<>(paths);
            for (QFilter f : this.filters) {
                used.addAll(f.getProperties());
            }
            for (String[] o : order) {
                used.add(o[0]);
            }
            for (String p : used) {
                entry = entry != null ? entry : entryOf(p);
            }
        }

        private static List<String> split(String text) {
            List<String> parts = new ArrayList<>();
            if (text != null) {
                for (String s : text.split(",")) {
                    if (!s.trim().isEmpty()) {
                        parts.add(s.trim());
                    }
                }
            }
            return parts;
        }

        /** The entry a path reads, named first or found by its field; null for header paths. */
        private String entryOf(String path) {
            String head = path.split("\\.")[0];
            DynamicProperty p = type.getProperty(head);
            if (p instanceof DynamicCollectionProperty) {
                return p.getName();
            }
            if (p == null) {
                for (IDataEntityProperty e : type.getProperties()) {
                    if (e instanceof DynamicCollectionProperty
                            && ((DynamicCollectionProperty) e).getItemType().getProperty(head) != null) {
                        return e.getName();
                    }
                }
            }
            return null;
        }

        private Object resolve(DynamicObject header, DynamicObject row, String path) {
            String[] segs = path.split("\\.");
            int i = 0;
            Object v = header;
            DynamicProperty p = type.getProperty(segs[0]);
            if (p instanceof DynamicCollectionProperty) {
                v = row;
                i = 1;
            } else if (p == null && row != null && row.getDataEntityType().getProperty(segs[0]) != null) {
                v = row;
            }
            for (; i < segs.length && v != null; i++) {
                DynamicObject d = (DynamicObject) v;
                if (!d.containsProperty(segs[i])) {
                    throw new IllegalArgumentException("entity " + type.getName() + " has no property " + path);
                }
                v = d.get(segs[i]);
                if (i < segs.length - 1 && v != null && !(v instanceof DynamicObject)) {
                    throw new IllegalArgumentException("entity " + type.getName() + " has no property " + path);
                }
            }
            if (v instanceof DynamicObject) {
                return ((DynamicObject) v).getPkValue();
            } else if (v instanceof LocaleString) {
                return ((LocaleString) v).getLocaleValue();
            }
            return v;
        }

        List<Object[]> rows(int start, int limit, boolean distinct) {
            Object[] pks = EntityRows.allPks(type);
            List<Object[]> out = new ArrayList<>();
            List<Object[]> keys = new ArrayList<>();
            for (DynamicObject header : BusinessDataReader.load(pks, type, Boolean.TRUE)) {
                List<DynamicObject> rows = new ArrayList<>();
                if (entry != null) {
                    rows.addAll(header.getDynamicObjectCollection(entry));
                }
                if (rows.isEmpty()) {
                    rows.add(null);
                }
                for (DynamicObject row : rows) {
                    boolean ok = true;
                    for (QFilter f : filters) {
                        ok = ok && f.test(path -> resolve(header, row, path));
                    }
                    if (!ok) {
                        continue;
                    }
                    Object[] values = new Object[paths.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = resolve(header, row, paths.get(i));
                    }
                    Object[] key = new Object[order.size()];
                    for (int i = 0; i < key.length; i++) {
                        key[i] = resolve(header, row, order.get(i)[0]);
                    }
                    out.add(values);
                    keys.add(key);
                }
            }
            Integer[] idx = new Integer[out.size()];
            for (int i = 0; i < idx.length; i++) {
                idx[i] = i;
            }
            Arrays.sort(idx, Comparator.comparing(i -> keys.get(i), this::compareKeys));
            List<Object[]> sorted = new ArrayList<>();
            Set<List<Object>> seen = new LinkedHashSet<>();
            for (Integer i : idx) {
                if (!distinct || seen.add(Arrays.asList(out.get(i)))) {
                    sorted.add(out.get(i));
                }
            }
            int from = Math.min(Math.max(start, 0), sorted.size());
            int to = limit < 0 ? sorted.size() : Math.min(sorted.size(), from + limit);
            return new ArrayList<>(sorted.subList(from, to));
        }

        private int compareKeys(Object[] a, Object[] b) {
            for (int i = 0; i < a.length; i++) {
                int c = QFilter.compare(a[i], b[i]);
                if (c != 0) {
                    return "desc".equals(order.get(i)[1]) ? -c : c;
                }
            }
            return 0;
        }
    }

    /** One page of rows: from row start, at most limit rows. */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy,
            int start, int limit) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBy, start, limit, null);
    }
}
