/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.engine.precomputor;

import java.util.List;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode;

public interface IPreComputorRecord {
    Long getProcessInstanceId();
    List<WFFlowNode> getNodes();
}
