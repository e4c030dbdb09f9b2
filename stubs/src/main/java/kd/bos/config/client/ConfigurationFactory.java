/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.config.client;

public class ConfigurationFactory {
    private static final Configuration GLOBAL = new Configuration();

    public static Configuration getGlobalConfiguration() {
        return GLOBAL;
    }
}
