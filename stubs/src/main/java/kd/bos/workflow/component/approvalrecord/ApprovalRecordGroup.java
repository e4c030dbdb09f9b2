/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.component.approvalrecord;

/** The approval record lines of one node of a process instance. */
public class ApprovalRecordGroup implements IApprovalRecordGroup, java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private Long processInstanceId;
    private String activityId;
    private String activityName;
    private java.util.List<IApprovalRecordItem> children = new java.util.ArrayList<>();

    public Long getProcessInstanceId() { return processInstanceId; }
    public void setProcessInstanceId(Long processInstanceId) { this.processInstanceId = processInstanceId; }
    public String getActivityId() { return activityId; }
    public void setActivityId(String activityId) { this.activityId = activityId; }
    public String getActivityName() { return activityName; }
    public void setActivityName(String activityName) { this.activityName = activityName; }
    public java.util.List<IApprovalRecordItem> getChildren() { return children; }
    public void setChildren(java.util.List<IApprovalRecordItem> children) { this.children = children; }
}
