/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.engine.dynprocess;

/** Who is added to sign a task, and before ("before") or after ("after") it. */
public class AddSignInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String type;
    private java.util.List<Long> userIds = new java.util.ArrayList<>();
    private String opinion;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public java.util.List<Long> getUserIds() { return userIds; }
    public void setUserIds(java.util.List<Long> userIds) { this.userIds = userIds; }
    public String getOpinion() { return opinion; }
    public void setOpinion(String opinion) { this.opinion = opinion; }
}
