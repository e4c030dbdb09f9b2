/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.basedata;

import java.io.Serializable;

/** Outcome of cancelling the assignment of one data object at one org. */
public class CancelAssignResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long dataId;
    private Long orgId;
    private boolean success;
    private String message;

    public CancelAssignResult(Long dataId, Long orgId, boolean success, String message) {
        this.dataId = dataId;
        this.orgId = orgId;
        this.success = success;
        this.message = message;
    }

    public Long getDataId() {
        return dataId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
