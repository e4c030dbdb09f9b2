/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.service;

/** Services of the service cloud: the same single instances ServiceFactory hands out. */
public class ServiceSvcFactory {
    public static Object getService(Class<?> type) {
        return ServiceFactory.getService(type);
    }
}
