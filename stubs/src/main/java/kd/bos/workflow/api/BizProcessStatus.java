/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.api;

public class BizProcessStatus implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String businessKey;
    private Long processInstanceId;
    private String currentNodeName;
    private String participantName;
    private java.util.List<Long> participantIds = new java.util.ArrayList<>();
    private String processStatus;

    public String getBusinessKey() { return businessKey; }
    public void setBusinessKey(String businessKey) { this.businessKey = businessKey; }
    public Long getProcessInstanceId() { return processInstanceId; }
    public void setProcessInstanceId(Long processInstanceId) { this.processInstanceId = processInstanceId; }
    public String getCurrentNodeName() { return currentNodeName; }
    public void setCurrentNodeName(String currentNodeName) { this.currentNodeName = currentNodeName; }
    public String getParticipantName() { return participantName; }
    public void setParticipantName(String participantName) { this.participantName = participantName; }
    public java.util.List<Long> getParticipantIds() { return participantIds; }
    public void setParticipantIds(java.util.List<Long> participantIds) { this.participantIds = participantIds; }
    public String getProcessStatus() { return processStatus; }
    public void setProcessStatus(String processStatus) { this.processStatus = processStatus; }
}
