/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.notification;

/** A notification with how it is shown: its body, how long it stays and its message type. */
public class NotificationFormInfo {
    private NotificationBody notification;
    private int duration;
    private String msgType;

    public NotificationBody getNotification() { return notification; }
    public void setNotification(NotificationBody notification) { this.notification = notification; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public String getMsgType() { return msgType; }
    public void setMsgType(String msgType) { this.msgType = msgType; }
}
