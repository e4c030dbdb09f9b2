/*
 * Sends online notifications to users as websocket pushes and tells clients to clear or ignore
 * them. A send first validates and completes the notification, adding an ignore button for normal
 * level and an id if missing, then stores it in the per-user client cache under that id. For
 * normal level, the user's cached normal notifications other than activity ones are pushed again,
 * newest first; for important level only the new one is pushed. Pushes go either to a user by user
 * id or, in the language-aware path, to given session ids with the ignore text in that language.
 */
package kd.bos.servicehelper.notification;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.notification.NotificationBody;
import kd.bos.notification.NotificationClientCache;
import kd.bos.notification.NotificationFormInfo;
import kd.bos.notification.NotificationLevel;
import kd.bos.servicehelper.pushMessage.PushServiceHelper;
import kd.sdk.annotation.SdkService;

import org.apache.commons.collections.CollectionUtils;

/**
 * 在线通知服务
 */
@SdkService(name="在线通知服务")
public class NotificationServiceHelper {
    /**
     * Resource project passed to each ResManager lookup of the ignore button text.
     */
    private static String BOS_SERVICEHELPER = "bos-servicehelper";

    /**
     * 通过userId发送通知
     */
    public static void sendNotification(List<String> userIds, NotificationFormInfo notificationFormInfo) {
        // No language is given, so the ignore button keeps the default text from loadKDString.
        fillInfo(notificationFormInfo, null);
        sendByUserId(userIds, notificationFormInfo);
    }

    /**
     * 按用户的sessionId及语言发送通知
     *
     * @param userSessionIdsMap 用户ID与其sessionId集合
     * @param notificationFormInfo 需要发送的通知内容
     * @param lang 语言环境
     */
    public static void sendNotificationByLang(Map<String, List<String>> userSessionIdsMap, NotificationFormInfo notificationFormInfo, String lang) {
        // Each user is sent separately. Only that user's sessions receive the push, with text in
        // the given lang. fillInfo first validates the notification and gives it its id, the cache key.
        fillInfo(notificationFormInfo, lang);
        Iterator<Map.Entry<String, List<String>>> iterator = userSessionIdsMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<String>> next = iterator.next();
            String userId = next.getKey();
            List<String> sessionIds = next.getValue();
            // fillInfo already ran above for the new notification; sendBySessionId runs it again
            // with the same lang on each notification it collects.
            sendBySessionId(userId, sessionIds, notificationFormInfo, lang);
        }
    }

    /**
     * 填充基本信息
     */
    private static void fillInfo(NotificationFormInfo notificationFormInfo, String lang) {
        // A missing body or app id stops the send with a KDException before anything is cached or
        // pushed.
        if (notificationFormInfo.getNotification() == null) {
            ErrorCode ec = new ErrorCode("NOTIFICATION_BODY_EMPTY", "NOTIFICATION_BODY_EMPTY");
            throw new KDException(ec);
        }
        if (notificationFormInfo.getNotification().getAppId() == null) {
            ErrorCode ec = new ErrorCode("NOTIFICATION_APPID_EMPTY", "NOTIFICATION_APPID_EMPTY");
            throw new KDException(ec);
        }
        List<NotificationBody.ButtonInfo> buttonInfoList = notificationFormInfo.getNotification().getButtonInfo();
        // A null or empty list is replaced here, and setButtonInfo below stores the list back so
        // the new list is kept.
        if (CollectionUtils.isEmpty(buttonInfoList)) {
            buttonInfoList = new ArrayList<>(16);
        }
        if (notificationFormInfo.getNotification().getLevel() == NotificationLevel.normal.getLevel()) {
            //普通通知会追加忽略按钮
            NotificationBody.ButtonInfo ignoreButton;
            // An existing ignore button is reused rather than added again, so calling fillInfo
            // twice on one notification, as the session path does, still leaves a single ignore
            // button.
            if (!buttonInfoList.stream().anyMatch(v -> "ignore".equals(v.getKey()))) {
                ignoreButton = new NotificationBody.ButtonInfo();
                ignoreButton.setKey("ignore");
                ignoreButton.setText(ResManager.loadKDString("忽略","NotificationServiceHelper_1",BOS_SERVICEHELPER));
                buttonInfoList.add(ignoreButton);
            } else {
                ignoreButton = buttonInfoList.stream().filter(v -> "ignore".equals(v.getKey())).findFirst().get();
            }
            // With a language, the button text is replaced by that language's entry of the
            // localized ignore string.
            if (StringUtils.isNotBlank(lang)) {
                ignoreButton.setText(ResManager.getLocaleString(ResManager.loadKDString("忽略", "NotificationServiceHelper_1",
                        BOS_SERVICEHELPER), "Notification_0", BOS_SERVICEHELPER).get(lang));
            }
        }
        notificationFormInfo.getNotification().setButtonInfo(buttonInfoList);
        // A caller-set id is kept; otherwise a random UUID is used, and this id is the
        // notification's cache key.
        if (notificationFormInfo.getNotification().getNotificationId() == null) {
            notificationFormInfo.getNotification().setNotificationId(UUID.randomUUID().toString());
        }
        // The tenant id is taken from the current request context on every call, overwriting any
        // earlier value.
        notificationFormInfo.getNotification().setTenantId(RequestContext.get().getTenantId());
    }

    /**
     * 发送
     */
    private static void sendByUserId(List<String> userIds, NotificationFormInfo notificationFormInfo) {
        for (String userId : userIds) {
            // The notification is cached before the user's cached list is read below.
            NotificationClientCache.putNotificationFormInfo(userId,
                    notificationFormInfo.getNotification().getNotificationId(), notificationFormInfo);
            List<NotificationFormInfo> userAllNotificationFormInfos = new ArrayList<>(16);
            if (notificationFormInfo.getNotification().getLevel() == NotificationLevel.important.getLevel()) {
                //重要通知只发送当前通知
                userAllNotificationFormInfos.add(notificationFormInfo);
            } else {
                //普通通知发送之前缓存的普通通知
                userAllNotificationFormInfos.addAll(NotificationClientCache.getUserAllNotificationFormInfos(userId));
                // The two filters keep only normal-level, non-activity entries, so every entry
                // left shares one level.
                userAllNotificationFormInfos = userAllNotificationFormInfos.stream()
                        .filter(v -> v.getNotification().getLevel() == NotificationLevel.normal.getLevel())
                        .collect(Collectors.toList());
                //业务状态去除活动弹窗
                userAllNotificationFormInfos = userAllNotificationFormInfos.stream()
                        .filter(v -> !"activity".equals(v.getMsgType()))
                        .collect(Collectors.toList());
            }
            List<NotificationBody> notificationBodyList = new ArrayList<>(16);
            //收集notificationBody
            if (CollectionUtils.isNotEmpty(userAllNotificationFormInfos)) {
                for (NotificationFormInfo userFormInfo : userAllNotificationFormInfos) {
                    notificationBodyList.add(userFormInfo.getNotification());
                }
            }
            //websocket 通知
            if (CollectionUtils.isNotEmpty(notificationBodyList)) {
                //通知按时间降序
                notificationBodyList = notificationBodyList.stream().sorted(Comparator.comparing(NotificationBody::getCreateTime).reversed()).collect(Collectors.toList());
                //按照等级分组
                Map<Integer, List<NotificationBody>> map = notificationBodyList.stream().collect(Collectors.groupingBy(NotificationBody::getLevel));
                // Each branch above leaves notifications of a single level, so the grouping yields
                // at most one group and at most one push per user; the push carries the list and
                // this notification's duration.
                for (List<NotificationBody> list : map.values()) {
                    Map<String, Object> param = new HashMap<>(16);
                    param.put("notification", list);
                    param.put("duration", notificationFormInfo.getDuration());
                    PushServiceHelper.sendWebSocketAction("showNotification", param, Stream.of(userId).collect(Collectors.toList()));
                }
            }
        }
    }


    /**
     * 发送
     *
     * @param userId               当前用户
     * @param sessionIds           需要发送的所有sessionId
     * @param notificationFormInfo 需要发送的通知内容
     * @param lang                  当前用户的语言环境
     */
    private static void sendBySessionId(String userId, List<String> sessionIds, NotificationFormInfo notificationFormInfo, String lang) {
        NotificationClientCache.putNotificationFormInfo(userId,
                notificationFormInfo.getNotification().getNotificationId(), notificationFormInfo);
        List<NotificationFormInfo> userAllNotificationFormInfos = new ArrayList<>(16);
        if (notificationFormInfo.getNotification().getLevel() == NotificationLevel.important.getLevel()) {
            //重要通知只发送当前通知
            userAllNotificationFormInfos.add(notificationFormInfo);
        } else {
            //普通通知发送之前缓存的普通通知
            userAllNotificationFormInfos.addAll(NotificationClientCache.getUserAllNotificationFormInfos(userId));
            userAllNotificationFormInfos = userAllNotificationFormInfos.stream()
                    .filter(v -> v.getNotification().getLevel() == NotificationLevel.normal.getLevel())
                    .collect(Collectors.toList());
            //业务状态去除活动弹窗
            userAllNotificationFormInfos = userAllNotificationFormInfos.stream()
                    .filter(v -> !"activity".equals(v.getMsgType()))
                    .collect(Collectors.toList());
        }
        List<NotificationBody> notificationBodyList = new ArrayList<>(16);
        //收集notificationBody
        if (CollectionUtils.isNotEmpty(userAllNotificationFormInfos)) {
            for (NotificationFormInfo userFormInfo : userAllNotificationFormInfos) {
                // Every collected notification, cached ones included, is completed again with this
                // language, so their ignore buttons carry that language's text.
                fillInfo(userFormInfo, lang);
                notificationBodyList.add(userFormInfo.getNotification());
            }
        }

        //websocket 通知
        if (CollectionUtils.isNotEmpty(notificationBodyList)) {
            //通知按时间降序
            notificationBodyList = notificationBodyList.stream().sorted(Comparator.comparing(NotificationBody::getCreateTime).reversed()).collect(Collectors.toList());
            //按照等级分组
            Map<Integer, List<NotificationBody>> map = notificationBodyList.stream().collect(Collectors.groupingBy(NotificationBody::getLevel));
            // Unlike the user-id path, no duration is sent, and the push goes only to the listed
            // sessions.
            for (List<NotificationBody> list : map.values()) {
                Map<String, Object> param = new HashMap<>(16);
                param.put("notification", list);
                PushServiceHelper.sendWebSocketActionBySession("showNotification", param, sessionIds.toArray(new String[sessionIds.size()]));
            }
        }
    }

    /**
     * 清空全部通知
     */
    public static void sendClearNotification(String userId) {
        // The empty parameter map carries no ids or level, unlike the overload below.
        PushServiceHelper.sendWebSocketAction("clearNotification", new HashMap<>(), Stream.of(userId).collect(Collectors.toList()));
    }

    /**
     * 清除notificationIds集合的同类型通知
     */
    public static void sendClearNotification(String userId, List<String> notificationIds, int level) {
        Map<String, Object> param = new HashMap<>(16);
        param.put("notificationIds", notificationIds);
        param.put("level", level);
        PushServiceHelper.sendWebSocketAction("clearNotification", param, Stream.of(userId).collect(Collectors.toList()));
    }

    /**
     * 忽略通知
     */
    public static void sendIgnoreNotification(String userId, String notificationId) {
        // A single entry is sent, so the map is sized for one: the id of the notification to
        // ignore.
        Map<String, Object> param = new HashMap<>(1);
        param.put("notificationId", notificationId);
        PushServiceHelper.sendWebSocketAction("ignoreNotification", param, Stream.of(userId).collect(Collectors.toList()));
    }

}
