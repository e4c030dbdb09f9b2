package kd.bos.servicehelper.pushMessage;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.service.ServiceFactory;
import kd.bos.websocket.api.IWebSocketService;

/**
 * 消息推送服务：通过 websocket 向用户或会话推送客户端指令
 */
public class PushServiceHelper {

    /**
     * 向指定用户的所有会话推送指令
     *
     * @param action  客户端指令
     * @param params  指令参数
     * @param userIds 用户id集合
     */
    public static void sendWebSocketAction(String action, Map<String, Object> params, List<String> userIds) {
        // Sends to every session of each user in the list.
        getService().sendActionToUsers(action, params, userIds);
    }

    /**
     * 向指定会话推送指令
     *
     * @param action     客户端指令
     * @param params     指令参数
     * @param sessionIds 会话id
     */
    public static void sendWebSocketActionBySession(String action, Map<String, Object> params, String... sessionIds) {
        // No session ids gives an empty list. A null array throws NullPointerException in
        // Arrays.asList.
        getService().sendActionToSessions(action, params, Arrays.asList(sessionIds));
    }

    private static IWebSocketService getService() {
        // The service is looked up on each call.
        return ServiceFactory.getService(IWebSocketService.class);
    }
}
