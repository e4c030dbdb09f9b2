/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.config.client;

/** The global configuration: the JVM's system properties. */
public class Configuration {
    public Object getProperty(String key) {
        return System.getProperty(key);
    }
}
