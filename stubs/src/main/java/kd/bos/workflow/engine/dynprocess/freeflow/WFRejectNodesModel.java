/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFRejectNodesModel implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String nodeId;
    private String nodeName;

    public String getNodeId() { return nodeId; }
    public void setNodeId(String nodeId) { this.nodeId = nodeId; }
    public String getNodeName() { return nodeName; }
    public void setNodeName(String nodeName) { this.nodeName = nodeName; }
}
