/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A transaction scope over a thread-bound connection. Only the handle that opened the connection commits (or rolls
 * back, when any joined handle called markRollback) on close; joined handles share its outcome.
 */
public class TXHandle implements AutoCloseable {
    final TXHandle owner;
    final TXHandle outer;
    Connection connection;
    boolean rollback;
    private boolean closed;

    TXHandle(TXHandle owner, TXHandle outer, Connection connection) {
        this.owner = owner == null ? this : owner;
        this.outer = outer;
        this.connection = connection;
    }

    public void markRollback() {
        owner.rollback = true;
    }

    public boolean isRollback() {
        return owner.rollback;
    }

    public Connection getConnection() {
        return owner.connection;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        TX.pop(this);
        if (owner == this) {
            try {
                if (rollback) {
                    connection.rollback();
                } else {
                    connection.commit();
                }
                connection.close();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
