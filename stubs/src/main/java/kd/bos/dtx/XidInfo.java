/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dtx;

/** A branch of a distributed transaction on one database: state 1 once confirmed, with its stored result. */
public class XidInfo {
    private final String xid;
    private int state;
    private String operationResult;

    public XidInfo(String xid) {
        this.xid = xid;
    }

    public String getXid() { return xid; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public String getOperationResult() { return operationResult; }
    public void setOperationResult(String operationResult) { this.operationResult = operationResult; }
}
