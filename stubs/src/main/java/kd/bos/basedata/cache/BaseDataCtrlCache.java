/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.basedata.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

/** Per-account cache of the control plug-in class name of each base-data entity. */
public class BaseDataCtrlCache {
    private static final Map<String, String> PLUGINS = new ConcurrentHashMap<>();

    private static String key(String entityType) {
        return RequestContext.get().getAccountId() + "|" + entityType;
    }

    public static String getBaseDataCtrlPlugin(String entityType) {
        return PLUGINS.get(key(entityType));
    }

    public static void updateBaseDataCtrlPlugin(String entityType, String plugin) {
        PLUGINS.put(key(entityType), plugin);
    }

    /** Forgets the cached plug-in of an entity (the service calls it when the strategy rows change). */
    public static void removeBaseDataCtrlPlugin(String entityType) {
        PLUGINS.remove(key(entityType));
    }
}
