/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dc.utils;

import java.sql.Connection;
import java.util.Properties;

import kd.bos.db.DBStore;
import kd.bos.dc.api.model.Account;

public class AccountUtils {
    /**
     * How to reach the tenant database of a data center: the stand-in's one database. None for an account without
     * an account id.
     */
    public static Properties getTenantDBInfo(Account account) {
        if (account == null || account.getAccountId() == null || account.getAccountId().trim().isEmpty()) {
            return null;
        }
        try (Connection c = DBStore.newConnection()) {
            Properties p = new Properties();
            p.setProperty("url", c.getMetaData().getURL());
            p.setProperty("user", c.getMetaData().getUserName());
            p.setProperty("password", "");
            return p;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
