/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.api.model;

public class ProcPublishResult implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private boolean success;
    private Long procDefId;
    private int version;
    private String message;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public Long getProcDefId() { return procDefId; }
    public void setProcDefId(Long procDefId) { this.procDefId = procDefId; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
