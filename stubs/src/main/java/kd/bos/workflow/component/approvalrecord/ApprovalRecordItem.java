/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.component.approvalrecord;

/** One line of an approval record. */
public class ApprovalRecordItem implements IApprovalRecordItem, java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private Long taskId;
    private Long userId;
    private String activityId;
    private String activityName;
    private String result;
    private String message;
    private java.util.Date time;
    private String type;

    public Long getTaskId() { return taskId; }
    public void setTaskId(Long taskId) { this.taskId = taskId; }
    public Long getUserId() { return userId; }
    public void setUserId(Long userId) { this.userId = userId; }
    public String getActivityId() { return activityId; }
    public void setActivityId(String activityId) { this.activityId = activityId; }
    public String getActivityName() { return activityName; }
    public void setActivityName(String activityName) { this.activityName = activityName; }
    public String getResult() { return result; }
    public void setResult(String result) { this.result = result; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public java.util.Date getTime() { return time; }
    public void setTime(java.util.Date time) { this.time = time; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
