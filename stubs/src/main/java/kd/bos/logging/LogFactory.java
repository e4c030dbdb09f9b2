/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Logs through java.util.logging; "{}" placeholders are filled in order. */
public class LogFactory {
    public static Log getLog(Class<?> cls) {
        return getLog(cls.getName());
    }

    public static Log getLog(String name) {
        Logger logger = Logger.getLogger(name);
        return new Log() {
            private void log(Level level, String msg, Object[] args, Throwable t) {
                if (!logger.isLoggable(level)) {
                    return;
                }
                StringBuilder sb = new StringBuilder();
                int from = 0;
                int arg = 0;
                String text = String.valueOf(msg);
                int at;
                while (args != null && arg < args.length && (at = text.indexOf("{}", from)) >= 0) {
                    sb.append(text, from, at).append(args[arg++]);
                    from = at + 2;
                }
                sb.append(text.substring(from));
                if (t == null && args != null && arg < args.length && args[args.length - 1] instanceof Throwable) {
                    t = (Throwable) args[args.length - 1];
                }
                logger.log(level, sb.toString(), t);
            }

            public void info(String msg) { log(Level.INFO, msg, null, null); }
            public void info(String msg, Object... args) { log(Level.INFO, msg, args, null); }
            public void debug(String msg) { log(Level.FINE, msg, null, null); }
            public void debug(String msg, Object... args) { log(Level.FINE, msg, args, null); }
            public void warn(String msg) { log(Level.WARNING, msg, null, null); }
            public void warn(String msg, Object... args) { log(Level.WARNING, msg, args, null); }
            public void warn(String msg, Throwable t) { log(Level.WARNING, msg, null, t); }
            public void error(String msg) { log(Level.SEVERE, msg, null, null); }
            public void error(String msg, Object... args) { log(Level.SEVERE, msg, args, null); }
            public void error(String msg, Throwable t) { log(Level.SEVERE, msg, null, t); }
            public void error(Throwable t) { log(Level.SEVERE, String.valueOf(t), null, t); }
            public boolean isDebugEnabled() { return logger.isLoggable(Level.FINE); }
            public boolean isInfoEnabled() { return logger.isLoggable(Level.INFO); }
        };
    }
}
