/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.notification;

import java.util.Date;
import java.util.List;

/** What a user's client shows for one notification. */
public class NotificationBody {
    private String notificationId;
    private String appId;
    private String tenantId;
    private String title;
    private String content;
    private int level = NotificationLevel.normal.getLevel();
    private Date createTime = new Date();
    private List<ButtonInfo> buttonInfo;

    public String getNotificationId() { return notificationId; }
    public void setNotificationId(String notificationId) { this.notificationId = notificationId; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getTenantId() { return tenantId; }
    public void setTenantId(String tenantId) { this.tenantId = tenantId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public Date getCreateTime() { return createTime; }
    public void setCreateTime(Date createTime) { this.createTime = createTime; }
    public List<ButtonInfo> getButtonInfo() { return buttonInfo; }
    public void setButtonInfo(List<ButtonInfo> buttonInfo) { this.buttonInfo = buttonInfo; }

    public static class ButtonInfo {
        private String key;
        private String text;

        public String getKey() { return key; }
        public void setKey(String key) { this.key = key; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
    }
}
