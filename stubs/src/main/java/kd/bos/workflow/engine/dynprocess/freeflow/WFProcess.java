/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.engine.dynprocess.freeflow;

/** A process structure: its nodes in order. */
public class WFProcess implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String number;
    private String name;
    private String entityNumber;
    private java.util.List<WFFlowNode> nodes = new java.util.ArrayList<>();

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public java.util.List<WFFlowNode> getNodes() { return nodes; }
    public void setNodes(java.util.List<WFFlowNode> nodes) { this.nodes = nodes; }

    public WFProcess copy() {
        WFProcess p = new WFProcess();
        p.number = number;
        p.name = name;
        p.entityNumber = entityNumber;
        for (WFFlowNode n : nodes) {
            p.nodes.add(n.copy());
        }
        return p;
    }
}
