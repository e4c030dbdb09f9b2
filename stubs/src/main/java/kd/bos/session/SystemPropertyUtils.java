/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.session;

/** A tenant's setting: the system property "tenantId.key", else "key". */
public class SystemPropertyUtils {
    public static String getProptyByTenant(String key, String tenantId) {
        String v = System.getProperty(tenantId + "." + key);
        return v != null ? v : System.getProperty(key);
    }
}
