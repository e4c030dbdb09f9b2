/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.engine.task;

public class BusinessKeyQueryParams implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String entityNumber;
    private java.util.List<Long> userIds = new java.util.ArrayList<>();
    private java.util.List<String> businessKeys = new java.util.ArrayList<>();

    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public java.util.List<Long> getUserIds() { return userIds; }
    public void setUserIds(java.util.List<Long> userIds) { this.userIds = userIds; }
    public java.util.List<String> getBusinessKeys() { return businessKeys; }
    public void setBusinessKeys(java.util.List<String> businessKeys) { this.businessKeys = businessKeys; }
}
