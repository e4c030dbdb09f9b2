/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.component.approvalrecord;

import java.util.Date;

public interface IApprovalRecordItem {
    Long getTaskId();
    void setTaskId(Long taskId);
    Long getUserId();
    void setUserId(Long userId);
    String getActivityId();
    void setActivityId(String activityId);
    String getActivityName();
    void setActivityName(String activityName);
    String getResult();
    void setResult(String result);
    String getMessage();
    void setMessage(String message);
    Date getTime();
    void setTime(Date time);
    String getType();
    void setType(String type);
}
