/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.api.model;

public class NodeMacro implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String nodeId;
    private String type;
    private String key;
    private String expression;

    public String getNodeId() { return nodeId; }
    public void setNodeId(String nodeId) { this.nodeId = nodeId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getExpression() { return expression; }
    public void setExpression(String expression) { this.expression = expression; }
}
