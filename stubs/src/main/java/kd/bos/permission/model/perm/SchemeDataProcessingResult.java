/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.permission.model.perm;

import kd.bos.db.privacy.model.PrivacyDataModel;

import java.util.List;
import java.util.Map;

public class SchemeDataProcessingResult {
    private boolean success;
    private String msg;
    private Map<String, List<PrivacyDataModel>> data = new java.util.LinkedHashMap<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Map<String, List<PrivacyDataModel>> getData() {
        return data;
    }

    public void setData(Map<String, List<PrivacyDataModel>> data) {
        this.data = data;
    }
}
