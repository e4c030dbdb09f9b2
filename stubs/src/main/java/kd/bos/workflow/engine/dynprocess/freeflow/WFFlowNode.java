/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.engine.dynprocess.freeflow;

/** A node of a process: its participants, macros and properties. */
public class WFFlowNode extends WFFlowElement implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String type = "UserTask";
    private java.util.List<Long> participants = new java.util.ArrayList<>();
    private java.util.List<kd.bos.workflow.api.model.NodeMacro> macros = new java.util.ArrayList<>();
    private java.util.Map<String, Object> props = new java.util.LinkedHashMap<>();

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public java.util.List<Long> getParticipants() { return participants; }
    public void setParticipants(java.util.List<Long> participants) { this.participants = participants; }
    public java.util.List<kd.bos.workflow.api.model.NodeMacro> getMacros() { return macros; }
    public void setMacros(java.util.List<kd.bos.workflow.api.model.NodeMacro> macros) { this.macros = macros; }
    public java.util.Map<String, Object> getProps() { return props; }
    public void setProps(java.util.Map<String, Object> props) { this.props = props; }

    public WFFlowNode() {
    }

    public WFFlowNode(String id, String name, Long... participants) {
        setId(id);
        setName(name);
        this.participants.addAll(java.util.Arrays.asList(participants));
    }

    /** A copy with its own lists, so an instance or a definition can change its nodes alone. */
    public WFFlowNode copy() {
        WFFlowNode n = new WFFlowNode();
        n.setId(getId());
        n.setName(getName());
        n.type = type;
        n.participants = new java.util.ArrayList<>(participants);
        n.macros = new java.util.ArrayList<>(macros);
        n.props = new java.util.LinkedHashMap<>(props);
        return n;
    }
}
