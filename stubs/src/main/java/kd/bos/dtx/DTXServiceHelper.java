/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dtx;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import kd.bos.dtx.util.Configuration;

/**
 * Branches of the distributed transaction the host has bound to the thread (begin), one per database route; with
 * none bound, or distributed transactions off, there is no branch.
 */
public class DTXServiceHelper {
    private static final ThreadLocal<String> CURRENT = new ThreadLocal<>();
    private static final Map<String, XidInfo> BRANCHES = new ConcurrentHashMap<>();

    /** The host starts (or resumes) a distributed transaction on this thread. */
    public static void begin(String xid) {
        CURRENT.set(xid);
    }

    public static void end() {
        CURRENT.remove();
    }

    public static XidInfo prepareXid(String dbKey) {
        String xid = CURRENT.get();
        if (xid == null || !Configuration.isEnable()) {
            return null;
        }
        return BRANCHES.computeIfAbsent(xid + "/" + dbKey, XidInfo::new);
    }

    public static void confirmXid(String dbKey, String operationResult) {
        XidInfo info = prepareXid(dbKey);
        if (info != null) {
            info.setState(1);
            info.setOperationResult(operationResult);
        }
    }
}
