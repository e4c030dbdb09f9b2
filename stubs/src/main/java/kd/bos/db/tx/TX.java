/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import kd.bos.db.DBStore;

/** Transactions bound to the thread: required joins the open one, requiresNew opens its own. */
public class TX {
    private static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    public static TXHandle required() {
        TXHandle cur = CURRENT.get();
        if (cur == null) {
            return requiresNew();
        }
        TXHandle h = new TXHandle(cur.owner, cur, null);
        CURRENT.set(h);
        return h;
    }

    public static TXHandle required(String name) {
        return required();
    }

    public static TXHandle beginRequired() {
        return required();
    }

    public static TXHandle beginRequired(String name) {
        return required();
    }

    public static TXHandle requiresNew() {
        try {
            Connection c = DBStore.newConnection();
            c.setAutoCommit(false);
            TXHandle h = new TXHandle(null, CURRENT.get(), c);
            CURRENT.set(h);
            return h;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static TXHandle requiresNew(String name) {
        return requiresNew();
    }

    public static TXHandle beginNew() {
        return requiresNew();
    }

    public static TXHandle beginNew(String name) {
        return requiresNew();
    }

    public static boolean isInTX() {
        return CURRENT.get() != null;
    }

    /** The connection of the open transaction, or null outside one. */
    public static Connection currentConnection() {
        TXHandle h = CURRENT.get();
        return h == null ? null : h.getConnection();
    }

    static void pop(TXHandle h) {
        if (CURRENT.get() == h) {
            if (h.outer == null) {
                CURRENT.remove();
            } else {
                CURRENT.set(h.outer);
            }
        }
    }
}
