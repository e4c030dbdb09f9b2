/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.license.api.bean;

/** Why a user could not be given or taken a licence group. */
public class LicenseError {
    private final Long userId;
    private final Long groupId;
    private final String msg;

    public LicenseError(Long userId, Long groupId, String msg) { this.userId = userId; this.groupId = groupId; this.msg = msg; }
    public Long getUserId() { return userId; }
    public Long getGroupId() { return groupId; }
    public String getMsg() { return msg; }
}
