/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.engine.dynprocess.freeflow;

/** A process element: a node id and its name. */
public class WFFlowElement implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
