/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.permission.model.perm.req.admin;

public class GetAdminChargeUserReq {
    private Long adminUserId;
    private boolean mustQueryAll;

    public Long getAdminUserId() {
        return adminUserId;
    }

    public void setAdminUserId(Long adminUserId) {
        this.adminUserId = adminUserId;
    }

    public boolean isMustQueryAll() {
        return mustQueryAll;
    }

    public void setMustQueryAll(boolean mustQueryAll) {
        this.mustQueryAll = mustQueryAll;
    }
}
