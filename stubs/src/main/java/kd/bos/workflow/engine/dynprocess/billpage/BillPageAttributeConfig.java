/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.engine.dynprocess.billpage;

public class BillPageAttributeConfig implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private Long taskId;
    private String type;
    private java.util.Map<String, Object> attributes = new java.util.LinkedHashMap<>();

    public Long getTaskId() { return taskId; }
    public void setTaskId(Long taskId) { this.taskId = taskId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public java.util.Map<String, Object> getAttributes() { return attributes; }
    public void setAttributes(java.util.Map<String, Object> attributes) { this.attributes = attributes; }
}
