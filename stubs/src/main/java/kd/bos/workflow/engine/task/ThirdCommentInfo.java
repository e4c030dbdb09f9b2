/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.engine.task;

public class ThirdCommentInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private String businessKey;
    private String relation;
    private Long userId;
    private String message;
    private java.util.Date time;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getBusinessKey() { return businessKey; }
    public void setBusinessKey(String businessKey) { this.businessKey = businessKey; }
    public String getRelation() { return relation; }
    public void setRelation(String relation) { this.relation = relation; }
    public Long getUserId() { return userId; }
    public void setUserId(Long userId) { this.userId = userId; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public java.util.Date getTime() { return time; }
    public void setTime(java.util.Date time) { this.time = time; }
}
