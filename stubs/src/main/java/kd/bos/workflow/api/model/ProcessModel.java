/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.api.model;

/** A process model (a workflow setting) as saved: what starts it and its nodes. */
public class ProcessModel implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private String number;
    private String name;
    private String entityNumber;
    private String operation;
    private String procType;
    private String triggerMode;
    private String appId;
    private Long categoryId;
    private String status;
    private kd.bos.workflow.engine.dynprocess.freeflow.WFProcess process;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public String getOperation() { return operation; }
    public void setOperation(String operation) { this.operation = operation; }
    public String getProcType() { return procType; }
    public void setProcType(String procType) { this.procType = procType; }
    public String getTriggerMode() { return triggerMode; }
    public void setTriggerMode(String triggerMode) { this.triggerMode = triggerMode; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public Long getCategoryId() { return categoryId; }
    public void setCategoryId(Long categoryId) { this.categoryId = categoryId; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public kd.bos.workflow.engine.dynprocess.freeflow.WFProcess getProcess() { return process; }
    public void setProcess(kd.bos.workflow.engine.dynprocess.freeflow.WFProcess process) { this.process = process; }
}
