/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.basedata.role;

public class WorkflowRoleResult implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private boolean success;
    private int updated;
    private java.util.List<String> messages = new java.util.ArrayList<>();

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public int getUpdated() { return updated; }
    public void setUpdated(int updated) { this.updated = updated; }
    public java.util.List<String> getMessages() { return messages; }
    public void setMessages(java.util.List<String> messages) { this.messages = messages; }
}
