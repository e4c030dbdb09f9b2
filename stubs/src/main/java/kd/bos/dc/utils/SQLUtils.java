/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dc.utils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class SQLUtils {
    /** Closes whichever of the three is open; a close that fails is ignored. */
    public static void cleanup(ResultSet rs, Statement stmt, Connection conn) {
        for (AutoCloseable c : new AutoCloseable[]{rs, stmt, conn}) {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception ignored) {
                // nothing left to release
            }
        }
    }
}
