/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.db;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.stream.Collectors;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.tx.TX;
import kd.bos.entity.EntityMetadataCache;

/**
 * The stand-in's one in-memory H2 database, which serves every DBRoute. Tables of the entities come from their
 * metadata (EntityMetadataCache); other tables from schema.sql.
 */
public class DBStore {
    private static final String URL = "jdbc:h2:mem:kdbos;DB_CLOSE_DELAY=-1";
    private static volatile boolean schemaDone;

    public interface Work<T> {
        T run(Connection c) throws Exception;
    }

    /** A new connection of its own (transactions use one each). */
    public static Connection newConnection() throws SQLException {
        Connection c = DriverManager.getConnection(URL, "sa", "");
        if (!schemaDone) {
            runSchema(c);
        }
        return c;
    }

    private static synchronized void runSchema(Connection c) throws SQLException {
        if (schemaDone) {
            return;
        }
        schemaDone = true;
        InputStream in = DBStore.class.getClassLoader().getResourceAsStream("schema.sql");
        if (in == null) {
            return;
        }
        String text = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines()
                .filter(l -> !l.trim().startsWith("--")).collect(Collectors.joining("\n"));
        try (Statement st = c.createStatement()) {
            for (String sql : text.split(";")) {
                if (!sql.trim().isEmpty()) {
                    st.execute(sql);
                }
            }
        }
    }

    /** Runs work on the open transaction's connection, or on a connection of its own that commits at once. */
    public static <T> T run(Work<T> work) {
        EntityMetadataCache.ensureLoaded();
        Connection tx = TX.currentConnection();
        try {
            if (tx != null) {
                return work.run(tx);
            }
            try (Connection c = newConnection()) {
                return work.run(c);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Runs DDL at once on a connection of its own. */
    public static void ddl(String sql) {
        try (Connection c = newConnection(); Statement st = c.createStatement()) {
            st.execute(sql);
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }

    public static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, toDb(params[i]));
        }
    }

    /** The value as a column holds it: booleans as '1'/'0', references by pk, texts in the current language. */
    public static Object toDb(Object v) {
        if (v instanceof kd.bos.dataentity.SqlParameter) {
            v = ((kd.bos.dataentity.SqlParameter) v).getValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        } else if (v instanceof java.util.Date && !(v instanceof java.sql.Timestamp) && !(v instanceof java.sql.Date)) {
            return new Timestamp(((java.util.Date) v).getTime());
        } else if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        } else if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        } else if (v instanceof Enum) {
            return v.toString();
        }
        return v;
    }
}
