/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.api;

public class EnabledProcessInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private Long procDefId;
    private String number;
    private String name;
    private int version;
    private String entityNumber;
    private String operation;

    public Long getProcDefId() { return procDefId; }
    public void setProcDefId(Long procDefId) { this.procDefId = procDefId; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public String getOperation() { return operation; }
    public void setOperation(String operation) { this.operation = operation; }
}
