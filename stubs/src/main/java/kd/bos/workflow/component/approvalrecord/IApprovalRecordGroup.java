/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.component.approvalrecord;

import java.util.List;

public interface IApprovalRecordGroup {
    Long getProcessInstanceId();
    String getActivityId();
    String getActivityName();
    List<IApprovalRecordItem> getChildren();
}
