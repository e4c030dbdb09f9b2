/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.service.upgrade;

import java.io.Serializable;

/** Outcome of an upgrade/preset step: success, a log text and an error text. */
public class UpgradeResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean success;
    private String log;
    private String errorInfo;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
