/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.org.model;

/** One org to change: its id, the new parent, the view type (duty) it is changed in, and the outcome. */
public class OrgParam {
    private long id;
    private long parentId;
    private String duty;
    private boolean success;
    private String msg;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getParentId() { return parentId; }
    public void setParentId(long parentId) { this.parentId = parentId; }
    public String getDuty() { return duty; }
    public void setDuty(String duty) { this.duty = duty; }
    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
}
