/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.engine.task;

public class BatchOperateResult implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private java.util.List<Long> successIds = new java.util.ArrayList<>();
    private java.util.Map<Long, String> failMessages = new java.util.LinkedHashMap<>();

    public java.util.List<Long> getSuccessIds() { return successIds; }
    public void setSuccessIds(java.util.List<Long> successIds) { this.successIds = successIds; }
    public java.util.Map<Long, String> getFailMessages() { return failMessages; }
    public void setFailMessages(java.util.Map<Long, String> failMessages) { this.failMessages = failMessages; }

    /** True when no item failed. */
    public boolean isSuccess() { return failMessages.isEmpty(); }
}
