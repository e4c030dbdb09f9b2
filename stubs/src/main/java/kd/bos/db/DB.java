/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import kd.bos.algo.DataSet;
import kd.bos.algo.ListDataSet;

/** Runs SQL over JDBC on the stand-in's database; ids count up from sequences. */
public class DB {
    private static final AtomicLong GLOBAL_ID = new AtomicLong(100000000000L);
    private static final Map<String, AtomicLong> TABLE_IDS = new ConcurrentHashMap<>();

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        return query(route, sql.getSQL(), sql.getParams(), handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return DBStore.run(c -> {
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                DBStore.bind(ps, params);
                try (ResultSet rs = ps.executeQuery()) {
                    return handler.handle(rs);
                }
            }
        });
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return queryDataSet(algoKey, route, sql.getSQL(), sql.getParams());
    }

    /** The rows are read at once; field names are the column labels, matched without regard to case. */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return query(route, sql, params, rs -> {
            ResultSetMetaData md = rs.getMetaData();
            String[] fields = new String[md.getColumnCount()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = md.getColumnLabel(i + 1).toLowerCase();
            }
            List<Object[]> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] row = new Object[fields.length];
                for (int i = 0; i < fields.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
            return new ListDataSet(fields, rows);
        });
    }

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, null);
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        update(route, sql, params);
        return true;
    }

    public static int update(DBRoute route, String sql) {
        return update(route, sql, null);
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        return DBStore.run(c -> {
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                DBStore.bind(ps, params);
                return ps.executeUpdate();
            }
        });
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        return DBStore.run(c -> {
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                for (Object[] params : paramsList) {
                    DBStore.bind(ps, params);
                    ps.addBatch();
                }
                return ps.executeBatch();
            }
        });
    }

    public static long genGlobalLongId() {
        return GLOBAL_ID.incrementAndGet();
    }

    public static long[] genLongIds(String tableName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = GLOBAL_ID.incrementAndGet();
        }
        return ids;
    }

    public static long genLongId(String tableName) {
        return genLongIds(tableName, 1)[0];
    }

    /** Int ids count up per table, from 1. */
    public static int[] genIntIds(String tableName, int count) {
        AtomicLong seq = TABLE_IDS.computeIfAbsent(String.valueOf(tableName).toLowerCase(), k -> new AtomicLong());
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = (int) seq.incrementAndGet();
        }
        return ids;
    }

    /** String ids: the global sequence written in base 36. */
    public static String[] genStringIds(String tableName, int count) {
        String[] ids = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Long.toString(GLOBAL_ID.incrementAndGet(), 36).toUpperCase();
        }
        return ids;
    }

    public static String genStringId(String tableName) {
        return genStringIds(tableName, 1)[0];
    }

    public static boolean execute(DBRoute route, SqlBuilder sql) {
        return execute(route, sql.getSQL(), sql.getParams());
    }
}
