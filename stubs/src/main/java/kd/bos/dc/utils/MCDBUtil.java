/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dc.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import kd.bos.dc.api.model.Account;

public class MCDBUtil {
    /** A new JDBC connection to the account's tenant database, as its properties describe it. */
    public static Connection getConnection(Account account, Properties dbInfo) throws SQLException {
        return DriverManager.getConnection(dbInfo.getProperty("url"), dbInfo.getProperty("user"), dbInfo.getProperty("password"));
    }
}
