/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.engine.process;

public class ProcessInstData implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private Long procDefId;
    private String businessKey;
    private String entityNumber;
    private Long starterId;
    private String currentNodeId;
    private java.util.Map<String, Object> variables = new java.util.LinkedHashMap<>();

    public Long getProcDefId() { return procDefId; }
    public void setProcDefId(Long procDefId) { this.procDefId = procDefId; }
    public String getBusinessKey() { return businessKey; }
    public void setBusinessKey(String businessKey) { this.businessKey = businessKey; }
    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public Long getStarterId() { return starterId; }
    public void setStarterId(Long starterId) { this.starterId = starterId; }
    public String getCurrentNodeId() { return currentNodeId; }
    public void setCurrentNodeId(String currentNodeId) { this.currentNodeId = currentNodeId; }
    public java.util.Map<String, Object> getVariables() { return variables; }
    public void setVariables(java.util.Map<String, Object> variables) { this.variables = variables; }
}
