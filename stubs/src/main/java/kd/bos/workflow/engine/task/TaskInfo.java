/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.engine.task;

/** A task of a process instance: its node, its participants and who handled it. */
public class TaskInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private Long processInstanceId;
    private String businessKey;
    private String entityNumber;
    private String activityId;
    private String name;
    private String subject;
    private String category = "audit";
    private java.util.List<Long> participants = new java.util.ArrayList<>();
    private Long handlerId;
    private Long ownerId;
    private Long transferredTo;
    private Long parentTaskId;
    private boolean active = true;
    private boolean suspended;
    private java.util.Date createDate;
    private java.util.Date endTime;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Long getProcessInstanceId() { return processInstanceId; }
    public void setProcessInstanceId(Long processInstanceId) { this.processInstanceId = processInstanceId; }
    public String getBusinessKey() { return businessKey; }
    public void setBusinessKey(String businessKey) { this.businessKey = businessKey; }
    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public String getActivityId() { return activityId; }
    public void setActivityId(String activityId) { this.activityId = activityId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public java.util.List<Long> getParticipants() { return participants; }
    public void setParticipants(java.util.List<Long> participants) { this.participants = participants; }
    public Long getHandlerId() { return handlerId; }
    public void setHandlerId(Long handlerId) { this.handlerId = handlerId; }
    public Long getOwnerId() { return ownerId; }
    public void setOwnerId(Long ownerId) { this.ownerId = ownerId; }
    public Long getTransferredTo() { return transferredTo; }
    public void setTransferredTo(Long transferredTo) { this.transferredTo = transferredTo; }
    public Long getParentTaskId() { return parentTaskId; }
    public void setParentTaskId(Long parentTaskId) { this.parentTaskId = parentTaskId; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public boolean isSuspended() { return suspended; }
    public void setSuspended(boolean suspended) { this.suspended = suspended; }
    public java.util.Date getCreateDate() { return createDate; }
    public void setCreateDate(java.util.Date createDate) { this.createDate = createDate; }
    public java.util.Date getEndTime() { return endTime; }
    public void setEndTime(java.util.Date endTime) { this.endTime = endTime; }
}
