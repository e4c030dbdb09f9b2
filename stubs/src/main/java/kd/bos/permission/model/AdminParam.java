/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.permission.model;

import java.util.List;

public class AdminParam {
    private Long userId;
    private String adminType;
    private List<Long> orgIds = new java.util.ArrayList<>();
    private boolean includeSub;
    private List<String> appIds = new java.util.ArrayList<>();
    private List<Long> extraUserIds = new java.util.ArrayList<>();

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getAdminType() {
        return adminType;
    }

    public void setAdminType(String adminType) {
        this.adminType = adminType;
    }

    public List<Long> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(List<Long> orgIds) {
        this.orgIds = orgIds;
    }

    public boolean isIncludeSub() {
        return includeSub;
    }

    public void setIncludeSub(boolean includeSub) {
        this.includeSub = includeSub;
    }

    public List<String> getAppIds() {
        return appIds;
    }

    public void setAppIds(List<String> appIds) {
        this.appIds = appIds;
    }

    public List<Long> getExtraUserIds() {
        return extraUserIds;
    }

    public void setExtraUserIds(List<Long> extraUserIds) {
        this.extraUserIds = extraUserIds;
    }
}
