/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.api.model;

public class ProcessTemplate implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private String number;
    private String name;
    private String appId;
    private String procType;
    private String entityNumber;
    private java.util.List<String> roleNumbers = new java.util.ArrayList<>();
    private kd.bos.workflow.engine.dynprocess.freeflow.WFProcess process;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getProcType() { return procType; }
    public void setProcType(String procType) { this.procType = procType; }
    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public java.util.List<String> getRoleNumbers() { return roleNumbers; }
    public void setRoleNumbers(java.util.List<String> roleNumbers) { this.roleNumbers = roleNumbers; }
    public kd.bos.workflow.engine.dynprocess.freeflow.WFProcess getProcess() { return process; }
    public void setProcess(kd.bos.workflow.engine.dynprocess.freeflow.WFProcess process) { this.process = process; }
}
