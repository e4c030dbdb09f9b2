/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.engine.precomputor;

/** The nodes a process instance still has to pass, with their participants. */
public class PreComputorRecord implements IPreComputorRecord, java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private Long processInstanceId;
    private java.util.List<kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode> nodes = new java.util.ArrayList<>();

    public Long getProcessInstanceId() { return processInstanceId; }
    public void setProcessInstanceId(Long processInstanceId) { this.processInstanceId = processInstanceId; }
    public java.util.List<kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode> getNodes() { return nodes; }
    public void setNodes(java.util.List<kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode> nodes) { this.nodes = nodes; }
}
