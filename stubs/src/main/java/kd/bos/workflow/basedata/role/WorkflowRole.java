/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.basedata.role;

public class WorkflowRole implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String number;
    private String name;
    private java.util.List<Long> userIds = new java.util.ArrayList<>();

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public java.util.List<Long> getUserIds() { return userIds; }
    public void setUserIds(java.util.List<Long> userIds) { this.userIds = userIds; }
}
