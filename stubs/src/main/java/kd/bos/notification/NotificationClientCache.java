/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.notification;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The notifications each user has been sent, by notification id, in the order they came. */
public class NotificationClientCache {
    private static final Map<String, Map<String, NotificationFormInfo>> CACHE = new ConcurrentHashMap<>();

    public static void putNotificationFormInfo(String userId, String notificationId, NotificationFormInfo info) {
        Map<String, NotificationFormInfo> userMap = CACHE.computeIfAbsent(userId, k -> new LinkedHashMap<>());
        synchronized (userMap) {
            userMap.put(notificationId, info);
        }
    }

    public static List<NotificationFormInfo> getUserAllNotificationFormInfos(String userId) {
        Map<String, NotificationFormInfo> userMap = CACHE.get(userId);
        if (userMap == null) {
            return new ArrayList<>();
        }
        synchronized (userMap) {
            return new ArrayList<>(userMap.values());
        }
    }
}
