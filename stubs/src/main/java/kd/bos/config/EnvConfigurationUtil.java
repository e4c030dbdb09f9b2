/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.config;

/** Facts of the environment, read from system properties. */
public class EnvConfigurationUtil {
    /** A pure-platform environment (system property "purePlatform" = true) hides the black-listed menus. */
    public static boolean isPurePlatform() {
        return Boolean.parseBoolean(System.getProperty("purePlatform"));
    }
}
