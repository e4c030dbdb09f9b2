/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.websocket.api;

import java.util.List;
import java.util.Map;

/** Pushes a client action over the users' or sessions' web sockets. */
public interface IWebSocketService {
    void sendActionToUsers(String action, Map<String, Object> params, List<String> userIds);

    void sendActionToSessions(String action, Map<String, Object> params, List<String> sessionIds);
}
