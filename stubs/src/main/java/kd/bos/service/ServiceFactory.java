/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Hands out one instance of each service: the stand-in class named like the interface with "Impl" added. */
public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static <T> T getService(Class<T> serviceClass) {
        return (T) SERVICES.computeIfAbsent(serviceClass, c -> {
            try {
                return Class.forName(c.getName() + "Impl").getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no stand-in for service " + c.getName(), e);
            }
        });
    }
}
