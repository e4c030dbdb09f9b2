/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Deployed apps by number and id; the platform (a test, the example) registers them with put. */
public class AppMetadataCache {
    private static final Map<String, AppInfo> BY_NUMBER = new ConcurrentHashMap<>();
    private static final Map<String, String> NUMBER_BY_ID = new ConcurrentHashMap<>();

    public static void put(AppInfo app) {
        BY_NUMBER.put(app.getNumber(), app);
        NUMBER_BY_ID.put(app.getId(), app.getNumber());
    }

    public static AppInfo getAppInfo(String appNumber) {
        return appNumber == null ? null : BY_NUMBER.get(appNumber);
    }

    public static String getAppNumberById(String appId) {
        return appId == null ? null : NUMBER_BY_ID.get(appId);
    }

    public static java.util.Collection<AppInfo> getAll() {
        return BY_NUMBER.values();
    }
}
