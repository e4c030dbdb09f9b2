/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.engine.task;

public class AuditPointResult implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private Long taskId;
    private String point;
    private boolean passed;
    private String message;

    public Long getTaskId() { return taskId; }
    public void setTaskId(Long taskId) { this.taskId = taskId; }
    public String getPoint() { return point; }
    public void setPoint(String point) { this.point = point; }
    public boolean isPassed() { return passed; }
    public void setPassed(boolean passed) { this.passed = passed; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
