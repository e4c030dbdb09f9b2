/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.api.model;

/** A published process definition: one version of a model. */
public class ProcessDefinitionInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private Long modelId;
    private String number;
    private String name;
    private String entityNumber;
    private String operation;
    private String procType;
    private String triggerMode;
    private String appId;
    private int version;
    private boolean enabled;
    private kd.bos.workflow.engine.dynprocess.freeflow.WFProcess process;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Long getModelId() { return modelId; }
    public void setModelId(Long modelId) { this.modelId = modelId; }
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
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public kd.bos.workflow.engine.dynprocess.freeflow.WFProcess getProcess() { return process; }
    public void setProcess(kd.bos.workflow.engine.dynprocess.freeflow.WFProcess process) { this.process = process; }
}
