/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.websocket.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps each message sent to a user or a session, so it can be read back. */
public class IWebSocketServiceImpl implements IWebSocketService {
    private final Map<String, List<Map<String, Object>>> byUser = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> bySession = new ConcurrentHashMap<>();

    @Override
    public void sendActionToUsers(String action, Map<String, Object> params, List<String> userIds) {
        for (String userId : userIds) {
            byUser.computeIfAbsent(userId, k -> new ArrayList<>()).add(message(action, params));
        }
    }

    @Override
    public void sendActionToSessions(String action, Map<String, Object> params, List<String> sessionIds) {
        for (String sessionId : sessionIds) {
            bySession.computeIfAbsent(sessionId, k -> new ArrayList<>()).add(message(action, params));
        }
    }

    private static Map<String, Object> message(String action, Map<String, Object> params) {
        Map<String, Object> msg = new HashMap<>();
        msg.put("action", action);
        msg.put("params", new HashMap<>(params));
        return msg;
    }

    /** The messages a user was sent, oldest first. */
    public List<Map<String, Object>> getUserMessages(String userId) {
        return new ArrayList<>(byUser.getOrDefault(userId, new ArrayList<>()));
    }

    /** The messages a session was sent, oldest first. */
    public List<Map<String, Object>> getSessionMessages(String sessionId) {
        return new ArrayList<>(bySession.getOrDefault(sessionId, new ArrayList<>()));
    }
}
