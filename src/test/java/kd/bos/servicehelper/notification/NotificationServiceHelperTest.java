/*
 * Tests how NotificationServiceHelper pushes notifications through the registered web socket
 * service. The service's implementation records each pushed message per user and per session, so
 * the tests can read them back. info builds a form info with a body, and lastPushed takes the
 * newest recorded message, checks that it is a showNotification action and returns the bodies in
 * its params. The tests cover three cases: which bodies each push carries and in what order, that
 * incomplete notifications throw with an error code, and sending by session and language followed
 * by clear and ignore actions for one id.
 */
package kd.bos.servicehelper.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.notification.NotificationBody;
import kd.bos.notification.NotificationFormInfo;
import kd.bos.notification.NotificationLevel;
import kd.bos.service.ServiceFactory;
import kd.bos.websocket.api.IWebSocketService;
import kd.bos.websocket.api.IWebSocketServiceImpl;

public class NotificationServiceHelperTest {
    /**
     * The registered service, cast to its implementation, whose recorded messages every test
     * reads. It is shared, so each test uses its own user and session ids.
     */
    private static final IWebSocketServiceImpl PUSH = (IWebSocketServiceImpl) ServiceFactory.getService(IWebSocketService.class);

    /**
     * Every body gets the same app id and a create time in milliseconds, which sets the order of
     * the titles. Duration is 5, and msgType is null except for the activity notification.
     */
    private static NotificationFormInfo info(String title, NotificationLevel level, long time, String msgType) {
        NotificationBody body = new NotificationBody();
        body.setAppId("i10app");
        body.setTitle(title);
        body.setLevel(level.getLevel());
        body.setCreateTime(new Date(time));
        NotificationFormInfo info = new NotificationFormInfo();
        info.setNotification(body);
        info.setDuration(5);
        info.setMsgType(msgType);
        return info;
    }

    /**
     * The unchecked casts follow the layout each push is read as: a map with action and params,
     * where params holds the body list under notification.
     */
    @SuppressWarnings("unchecked")
    private static List<NotificationBody> lastPushed(List<Map<String, Object>> messages) {
        Map<String, Object> last = messages.get(messages.size() - 1);
        assertEquals("showNotification", last.get("action"));
        return (List<NotificationBody>) ((Map<String, Object>) last.get("params")).get("notification");
    }

    private static List<String> titles(List<NotificationBody> bodies) {
        // Maps the bodies to their titles in list order.
        String[] t = bodies.stream().map(NotificationBody::getTitle).toArray(String[]::new);
        return Arrays.asList(t);
    }

    /** Notifications pushed to users; a normal one brings the user's earlier normal ones again, newest first. */
    @Test
    public void sendToUsers() {
        // The tenant set here is expected on the bodies sent after it.
        RequestContext.get().setTenantId("i10-tenant");
        List<String> users = Arrays.asList("i10-u1", "i10-u2");
        NotificationServiceHelper.sendNotification(users, info("first", NotificationLevel.normal, 1000L, null));
        // promo has msgType activity and is left out of the later push, so u1's last push lists
        // only second and first.
        NotificationServiceHelper.sendNotification(Collections.singletonList("i10-u1"), info("promo", NotificationLevel.normal, 1500L, "activity"));
        NotificationServiceHelper.sendNotification(Collections.singletonList("i10-u1"), info("second", NotificationLevel.normal, 2000L, null));

        // second was created at 2000 and first at 1000, so the newest comes first.
        List<NotificationBody> u1 = lastPushed(PUSH.getUserMessages("i10-u1"));
        assertEquals(Arrays.asList("second", "first"), titles(u1));
        NotificationBody first = u1.get(1);
        assertEquals("i10-tenant", first.getTenantId());
        assertNotNull(first.getNotificationId());
        // A normal body gets a generated notification id and an ignore button as its first button.
        assertEquals("ignore", first.getButtonInfo().get(0).getKey());
        // u2 received only first, so its last push holds that one body.
        assertEquals(Arrays.asList("first"), titles(lastPushed(PUSH.getUserMessages("i10-u2"))));
        // The duration of 5 set in info reaches the params of the first push to u2.
        assertEquals(5, ((Map<?, ?>) PUSH.getUserMessages("i10-u2").get(0).get("params")).get("duration"));

        // an important one is pushed alone and gets no ignore button
        NotificationServiceHelper.sendNotification(Collections.singletonList("i10-u2"), info("urgent", NotificationLevel.important, 3000L, null));
        List<NotificationBody> urgent = lastPushed(PUSH.getUserMessages("i10-u2"));
        assertEquals(Arrays.asList("urgent"), titles(urgent));
        assertTrue(urgent.get(0).getButtonInfo().isEmpty());
    }

    /** A notification without a body or an app id is refused before anything is sent. */
    @Test
    public void incompleteNotificationRefused() {
        NotificationFormInfo noBody = new NotificationFormInfo();
        // A body with a null app id. The body-less case is listed first, so the codes array fills
        // in that order.
        NotificationFormInfo noApp = info("x", NotificationLevel.normal, 1L, null);
        noApp.getNotification().setAppId(null);
        String[] codes = new String[2];
        int i = 0;
        for (NotificationFormInfo bad : Arrays.asList(noBody, noApp)) {
            try {
                NotificationServiceHelper.sendNotification(Collections.singletonList("i10-u3"), bad);
                fail();
            } catch (KDException e) {
                codes[i++] = e.getErrorCode().getCode();
            }
        }
        assertEquals(Arrays.asList("NOTIFICATION_BODY_EMPTY", "NOTIFICATION_APPID_EMPTY"), Arrays.asList(codes));
        // Neither refused call pushed anything to i10-u3.
        assertTrue(PUSH.getUserMessages("i10-u3").isEmpty());
    }

    /** By session and language: only the listed sessions get it; clearing and ignoring push their own actions. */
    @Test
    public void sessionsClearAndIgnore() {
        Map<String, List<String>> sessions = new HashMap<>();
        sessions.put("i10-u4", Arrays.asList("i10-s1", "i10-s2"));
        NotificationFormInfo info = info("by session", NotificationLevel.normal, 4000L, null);
        // Sending by session pushes to i10-s1 and i10-s2 under user i10-u4, not to the user
        // itself, as the empty user list below shows.
        NotificationServiceHelper.sendNotificationByLang(sessions, info, "zh_CN");
        // a second one without an id of its own is kept beside the first, not in its place
        NotificationServiceHelper.sendNotificationByLang(sessions, info("later", NotificationLevel.normal, 4500L, null), "zh_CN");
        List<NotificationBody> s2 = lastPushed(PUSH.getSessionMessages("i10-s2"));
        assertEquals(Arrays.asList("later", "by session"), titles(s2));
        // With zh_CN, the ignore button's text is 忽略.
        assertEquals("忽略", s2.get(0).getButtonInfo().get(0).getText());
        assertTrue(PUSH.getUserMessages("i10-u4").isEmpty());
        try {
            // The by-language form checks the body in the same way and throws the same code.
            NotificationServiceHelper.sendNotificationByLang(sessions, new NotificationFormInfo(), "zh_CN");
            fail();
        } catch (KDException e) {
            assertEquals("NOTIFICATION_BODY_EMPTY", e.getErrorCode().getCode());
        }

        // The id is read back from the info sent first, which carries one after sending.
        String n4 = info.getNotification().getNotificationId();
        NotificationServiceHelper.sendClearNotification("i10-u4", Arrays.asList(n4), NotificationLevel.normal.getLevel());
        NotificationServiceHelper.sendIgnoreNotification("i10-u4", n4);
        List<Map<String, Object>> u4 = PUSH.getUserMessages("i10-u4");
        // Clear and ignore go to the user, so they are i10-u4's first two user messages. Clear
        // carries the id list and ignore carries the single id.
        assertEquals("clearNotification", u4.get(0).get("action"));
        assertEquals(Arrays.asList(n4), ((Map<?, ?>) u4.get(0).get("params")).get("notificationIds"));
        assertEquals("ignoreNotification", u4.get(1).get("action"));
        assertEquals(n4, ((Map<?, ?>) u4.get(1).get("params")).get("notificationId"));
    }
}
