/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBStore;

/**
 * Maps objects to the rows of their tables and back: header table, one table per entry (holding the parent's pk and
 * fseq), and a "_l" table per table with multi-language fields (one row per language).
 */
public class EntityRows {
    private EntityRows() {
    }

    static String pkColumn(DynamicObjectType type) {
        return type.getPrimaryKey().getAlias();
    }

    private static String marks(int n) {
        return String.join(",", Collections.nCopies(n, "?"));
    }

    private static List<Map<String, Object>> select(Connection c, String sql, Object[] params) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            DBStore.bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new HashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        row.put(md.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static int exec(Connection c, String sql, List<Object> params) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            DBStore.bind(ps, params.toArray());
            return ps.executeUpdate();
        }
    }

    // ---- reading

    /** The objects of these pks, in pk order; pks with no row are left out. */
    static List<DynamicObject> read(DynamicObjectType type, Object[] pks, boolean withEntries, int start, int limit) {
        if (pks == null || pks.length == 0) {
            return new ArrayList<>();
        }
        return DBStore.run(c -> {
            Map<String, DynamicObject> byPk = new LinkedHashMap<>();
            for (Map<String, Object> row : select(c, "select * from " + type.getAlias() + " where " + pkColumn(type)
                    + " in (" + marks(pks.length) + ")", pks)) {
                DynamicObject obj = fill(type, row);
                byPk.put(String.valueOf(obj.getPkValue()), obj);
            }
            readLocales(c, type, byPk);
            if (withEntries) {
                readEntries(c, type, byPk, start, limit);
            }
            List<DynamicObject> result = new ArrayList<>();
            for (Object pk : pks) {
                DynamicObject obj = byPk.remove(String.valueOf(pk));
                if (obj != null) {
                    result.add(obj);
                }
            }
            return result;
        });
    }

    private static DynamicObject fill(DynamicObjectType type, Map<String, Object> row) {
        DynamicObject obj = new DynamicObject(type);
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty || p.getAlias() == null) {
                continue;
            }
            Object v = row.get(p.getAlias().toLowerCase());
            if (p instanceof DynamicComplexProperty) {
                Class<?> idType = ((DynamicComplexProperty) p).getComplexType().getPrimaryKey().getPropertyType();
                obj.set(((DynamicComplexProperty) p).getRefIdPropName(), DynamicObject.convert(idType, v));
            } else if (p.getPropertyType() == LocaleString.class) {
                obj.set(p.getName(), v == null ? new LocaleString() : new LocaleString(v.toString()));
            } else if (v != null || p.getPropertyType() == String.class || p.getPropertyType() == java.util.Date.class) {
                obj.set(p.getName(), v);
            }
        }
        obj.getDataEntityState().setFromDatabase(true);
        return obj;
    }

    private static List<DynamicProperty> locales(DynamicObjectType type) {
        List<DynamicProperty> list = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (p.getPropertyType() == LocaleString.class && p.getAlias() != null) {
                list.add((DynamicProperty) p);
            }
        }
        return list;
    }

    private static void readLocales(Connection c, DynamicObjectType type, Map<String, DynamicObject> byPk) throws SQLException {
        List<DynamicProperty> locales = locales(type);
        if (locales.isEmpty() || byPk.isEmpty()) {
            return;
        }
        Object[] pks = byPk.values().stream().map(DynamicObject::getPkValue).toArray();
        String pkCol = pkColumn(type).toLowerCase();
        for (Map<String, Object> row : select(c, "select * from " + type.getAlias() + "_l where " + pkCol + " in ("
                + marks(pks.length) + ")", pks)) {
            DynamicObject obj = byPk.get(String.valueOf(row.get(pkCol)));
            for (DynamicProperty p : locales) {
                Object v = row.get(p.getAlias().toLowerCase());
                if (obj != null && v != null) {
                    obj.getLocaleString(p.getName()).put(String.valueOf(row.get("flocaleid")), v.toString());
                }
            }
        }
    }

    private static void readEntries(Connection c, DynamicObjectType type, Map<String, DynamicObject> parents, int start,
            int limit) throws SQLException {
        if (parents.isEmpty()) {
            return;
        }
        Object[] parentPks = parents.values().stream().map(DynamicObject::getPkValue).toArray();
        String parentCol = pkColumn(type).toLowerCase();
        for (IDataEntityProperty p : type.getProperties()) {
            if (!(p instanceof DynamicCollectionProperty)) {
                continue;
            }
            DynamicObjectType item = ((DynamicCollectionProperty) p).getItemType();
            Map<String, DynamicObject> rows = new LinkedHashMap<>();
            Map<String, Integer> counts = new HashMap<>();
            for (Map<String, Object> row : select(c, "select * from " + item.getAlias() + " where " + parentCol + " in ("
                    + marks(parentPks.length) + ") order by fseq, " + pkColumn(item), parentPks)) {
                String parentKey = String.valueOf(row.get(parentCol));
                int n = counts.merge(parentKey, 1, Integer::sum) - 1;
                if (n < start || (limit >= 0 && n >= start + limit)) {
                    continue;
                }
                DynamicObject parent = parents.get(parentKey);
                DynamicObject entry = fill(item, row);
                parent.getDynamicObjectCollection(p.getName()).add(entry);
                rows.put(String.valueOf(entry.getPkValue()), entry);
            }
            readLocales(c, item, rows);
            readEntries(c, item, rows, 0, -1);
        }
    }

    // ---- writing

    static boolean exists(Connection c, DynamicObjectType type, Object pk) throws SQLException {
        return !select(c, "select " + pkColumn(type) + " from " + type.getAlias() + " where " + pkColumn(type) + " = ?",
                new Object[] {pk}).isEmpty();
    }

    private static Object newPk(DynamicObjectType type) {
        return type.getPrimaryKey().getPropertyType() == String.class ? DB.genStringId(type.getAlias())
                : (Object) DB.genLongId(type.getAlias());
    }

    /** Inserts or updates one object (only the columns of its type), then its languages and entries. */
    static void write(Connection c, DynamicObjectType type, DynamicObject obj, String parentCol, Object parentPk,
            boolean insertAllowed) throws SQLException {
        Object pk = obj.getPkValue();
        boolean isNew = pk == null || "".equals(pk) || (pk instanceof Number && ((Number) pk).longValue() == 0);
        if (isNew) {
            pk = newPk(type);
            obj.set(type.getPrimaryKey().getName(), pk);
        }
        List<String> cols = new ArrayList<>();
        List<Object> vals = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (p == type.getPrimaryKey() || p instanceof DynamicCollectionProperty || p.getAlias() == null) {
                continue;
            }
            cols.add(p.getAlias());
            vals.add(p instanceof DynamicComplexProperty ? obj.get(((DynamicComplexProperty) p).getRefIdPropName()) : obj.get(p.getName()));
        }
        if (parentCol != null) {
            cols.add(parentCol);
            vals.add(parentPk);
        }
        boolean exists = !isNew && exists(c, type, pk);
        if (exists) {
            if (!cols.isEmpty()) {
                vals.add(pk);
                exec(c, "update " + type.getAlias() + " set " + String.join(" = ?, ", cols) + " = ? where "
                        + pkColumn(type) + " = ?", vals);
            }
        } else if (insertAllowed) {
            cols.add(0, pkColumn(type));
            vals.add(0, pk);
            exec(c, "insert into " + type.getAlias() + " (" + String.join(",", cols) + ") values (" + marks(cols.size())
                    + ")", vals);
        } else {
            return;
        }
        writeLocales(c, type, obj);
        writeEntries(c, type, obj);
        obj.getDataEntityState().setFromDatabase(true);
    }

    private static void writeLocales(Connection c, DynamicObjectType type, DynamicObject obj) throws SQLException {
        List<DynamicProperty> locales = locales(type);
        Map<String, Map<String, String>> byLang = new LinkedHashMap<>();
        for (DynamicProperty p : locales) {
            LocaleString s = obj.getLocaleString(p.getName());
            if (s != null) {
                for (Map.Entry<String, String> e : s.entrySet()) {
                    byLang.computeIfAbsent(e.getKey(), k -> new LinkedHashMap<>()).put(p.getAlias(), e.getValue());
                }
            }
        }
        String table = type.getAlias() + "_l";
        for (Map.Entry<String, Map<String, String>> lang : byLang.entrySet()) {
            String rowPk = obj.getPkValue() + "_" + lang.getKey();
            List<Object> vals = new ArrayList<>(lang.getValue().values());
            vals.add(rowPk);
            String set = String.join(" = ?, ", lang.getValue().keySet()) + " = ?";
            if (exec(c, "update " + table + " set " + set + " where fpkid = ?", vals) == 0) {
                List<Object> ins = new ArrayList<>(lang.getValue().values());
                ins.add(0, lang.getKey());
                ins.add(0, obj.getPkValue());
                ins.add(0, rowPk);
                exec(c, "insert into " + table + " (fpkid," + pkColumn(type) + ",flocaleid," + String.join(",", lang.getValue().keySet())
                        + ") values (" + marks(ins.size()) + ")", ins);
            }
        }
    }

    private static void writeEntries(Connection c, DynamicObjectType type, DynamicObject obj) throws SQLException {
        for (IDataEntityProperty p : type.getProperties()) {
            if (!(p instanceof DynamicCollectionProperty)) {
                continue;
            }
            DynamicObjectType item = ((DynamicCollectionProperty) p).getItemType();
            DynamicObjectCollection rows = obj.getDynamicObjectCollection(p.getName());
            List<String> kept = new ArrayList<>();
            int seq = 0;
            for (DynamicObject row : rows) {
                if (item.getProperty("seq") != null) {
                    row.set("seq", ++seq);
                }
                write(c, item, row, pkColumn(type), obj.getPkValue(), true);
                kept.add(String.valueOf(row.getPkValue()));
            }
            for (Map<String, Object> old : select(c, "select " + pkColumn(item) + " from " + item.getAlias() + " where "
                    + pkColumn(type) + " = ?", new Object[] {obj.getPkValue()})) {
                Object oldPk = old.get(pkColumn(item).toLowerCase());
                if (!kept.contains(String.valueOf(oldPk))) {
                    delete(c, item, new Object[] {oldPk});
                }
            }
        }
    }

    /** Deletes the objects with their languages, entries and sub-entries. */
    static int delete(Connection c, DynamicObjectType type, Object[] pks) throws SQLException {
        if (pks == null || pks.length == 0) {
            return 0;
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                DynamicObjectType item = ((DynamicCollectionProperty) p).getItemType();
                List<Object> childPks = new ArrayList<>();
                for (Map<String, Object> row : select(c, "select " + pkColumn(item) + " from " + item.getAlias() + " where "
                        + pkColumn(type) + " in (" + marks(pks.length) + ")", pks)) {
                    childPks.add(row.get(pkColumn(item).toLowerCase()));
                }
                delete(c, item, childPks.toArray());
            }
        }
        List<Object> params = java.util.Arrays.asList(pks);
        if (!locales(type).isEmpty()) {
            exec(c, "delete from " + type.getAlias() + "_l where " + pkColumn(type) + " in (" + marks(pks.length) + ")", params);
        }
        return exec(c, "delete from " + type.getAlias() + " where " + pkColumn(type) + " in (" + marks(pks.length) + ")", params);
    }

    /** Every pk of the entity's header table. */
    public static Object[] allPks(DynamicObjectType type) {
        return DBStore.run(c -> select(c, "select " + pkColumn(type) + " from " + type.getAlias() + " order by "
                + pkColumn(type), null).stream().map(r -> r.values().iterator().next()).toArray());
    }
}
