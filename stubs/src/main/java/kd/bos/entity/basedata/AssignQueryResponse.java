/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.basedata;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** Answer of an assignment query: per data id, whether it is assigned to the asked org. */
public class AssignQueryResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean success = true;
    private String errorMsg;
    private final Map<Long, Boolean> assigned = new LinkedHashMap<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Map<Long, Boolean> getAssigned() {
        return assigned;
    }
}
