/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dtx.util;

/** Distributed transactions are on when the system property dtx.enable is true. */
public class Configuration {
    public static boolean isEnable() {
        return Boolean.getBoolean("dtx.enable");
    }
}
