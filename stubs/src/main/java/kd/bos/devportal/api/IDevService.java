/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.devportal.api;

import java.util.Map;
import java.util.Set;

/** The IDE's checks: which apps a user may develop, and the form locks (bos_app_locking). */
public interface IDevService {
    Set<String> getPermissionAppByUser(Long userId);

    boolean isLockFormByNumber(String formNumber);

    Set<String> getAllLockForm();

    String getLockInfo(String formNumber);

    void deleteLock(String formNumber);

    Map<String, Object> verifyLock(String item, String bizNumber);

    boolean verifyPermission(String item, String bizAppId);

    boolean isOEMEnv();
}
