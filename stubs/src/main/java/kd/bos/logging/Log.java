/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.logging;

public interface Log {
    void info(String msg);

    void info(String msg, Object... args);

    void debug(String msg);

    void debug(String msg, Object... args);

    void warn(String msg);

    void warn(String msg, Object... args);

    void warn(String msg, Throwable t);

    void error(String msg);

    void error(String msg, Object... args);

    void error(String msg, Throwable t);

    void error(Throwable t);

    boolean isDebugEnabled();

    boolean isInfoEnabled();
}
