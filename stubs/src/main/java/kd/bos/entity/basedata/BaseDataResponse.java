/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.basedata;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** Answer of a base-data control operation: overall success, message, and per data id a failure reason or a result. */
public class BaseDataResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean success = true;
    private String errorMsg;
    private final Map<Long, String> failInfo = new LinkedHashMap<>();
    private final Map<Long, Object> data = new LinkedHashMap<>();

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

    /** data id -> why the operation failed for it */
    public Map<Long, String> getFailInfo() {
        return failInfo;
    }

    /** data id -> what the operation made of it (e.g. the id of an individualised copy) */
    public Map<Long, Object> getData() {
        return data;
    }
}
