/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.engine.task;

/** An approval opinion on a task. */
public class Comment implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private Long taskId;
    private Long processInstanceId;
    private String businessKey;
    private Long userId;
    private String activityId;
    private String activityName;
    private String decisionType;
    private String message;
    private java.util.Date time;
    private String type = "audit";
    private java.util.List<kd.bos.workflow.component.approvalrecord.ApprovalAttachmentInfo> attachments = new java.util.ArrayList<>();

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Long getTaskId() { return taskId; }
    public void setTaskId(Long taskId) { this.taskId = taskId; }
    public Long getProcessInstanceId() { return processInstanceId; }
    public void setProcessInstanceId(Long processInstanceId) { this.processInstanceId = processInstanceId; }
    public String getBusinessKey() { return businessKey; }
    public void setBusinessKey(String businessKey) { this.businessKey = businessKey; }
    public Long getUserId() { return userId; }
    public void setUserId(Long userId) { this.userId = userId; }
    public String getActivityId() { return activityId; }
    public void setActivityId(String activityId) { this.activityId = activityId; }
    public String getActivityName() { return activityName; }
    public void setActivityName(String activityName) { this.activityName = activityName; }
    public String getDecisionType() { return decisionType; }
    public void setDecisionType(String decisionType) { this.decisionType = decisionType; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public java.util.Date getTime() { return time; }
    public void setTime(java.util.Date time) { this.time = time; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public java.util.List<kd.bos.workflow.component.approvalrecord.ApprovalAttachmentInfo> getAttachments() { return attachments; }
    public void setAttachments(java.util.List<kd.bos.workflow.component.approvalrecord.ApprovalAttachmentInfo> attachments) { this.attachments = attachments; }
}
