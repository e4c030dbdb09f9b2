/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.List;

/** A business role: common roles it bundles, the orgs it holds in, its own and its disabled function permissions. */
public class BizRoleInfo {
    private Long id;
    private String number;
    private String name;
    private List<CommonRole> commonRoles = new ArrayList<>();
    private List<BizRoleOrg> orgs = new ArrayList<>();
    private List<BizRolePerm> perms = new ArrayList<>();
    private List<BizRoleDisPerm> disPerms = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CommonRole> getCommonRoles() {
        return commonRoles;
    }

    public void setCommonRoles(List<CommonRole> commonRoles) {
        this.commonRoles = commonRoles;
    }

    public List<BizRoleOrg> getOrgs() {
        return orgs;
    }

    public void setOrgs(List<BizRoleOrg> orgs) {
        this.orgs = orgs;
    }

    public List<BizRolePerm> getPerms() {
        return perms;
    }

    public void setPerms(List<BizRolePerm> perms) {
        this.perms = perms;
    }

    public List<BizRoleDisPerm> getDisPerms() {
        return disPerms;
    }

    public void setDisPerms(List<BizRoleDisPerm> disPerms) {
        this.disPerms = disPerms;
    }

    /** A common role bundled in the business role. */
    public static class CommonRole {
        private final String roleId;

        public CommonRole(String roleId) {
            this.roleId = roleId;
        }

        public String getRoleId() {
            return roleId;
        }
    }

    /** An org the business role holds in, with or without its subordinates. */
    public static class BizRoleOrg {
        private final Long orgId;
        private final boolean includeSub;

        public BizRoleOrg(Long orgId, boolean includeSub) {
            this.orgId = orgId;
            this.includeSub = includeSub;
        }

        public Long getOrgId() {
            return orgId;
        }

        public boolean isIncludeSub() {
            return includeSub;
        }
    }

    /** A function permission (app, entity, permission item) of the business role. */
    public static class BizRolePerm {
        private final String appId;
        private final String entityNum;
        private final String permItemId;

        public BizRolePerm(String appId, String entityNum, String permItemId) {
            this.appId = appId;
            this.entityNum = entityNum;
            this.permItemId = permItemId;
        }

        public String getAppId() {
            return appId;
        }

        public String getEntityNum() {
            return entityNum;
        }

        public String getPermItemId() {
            return permItemId;
        }

        @Override
        public boolean equals(Object o) {
            return o != null && o.getClass() == getClass() && toString().equals(o.toString());
        }

        @Override
        public int hashCode() {
            return toString().hashCode();
        }

        @Override
        public String toString() {
            return appId + "|" + entityNum + "|" + permItemId;
        }
    }

    /** A function permission the business role takes away. */
    public static class BizRoleDisPerm extends BizRolePerm {
        public BizRoleDisPerm(String appId, String entityNum, String permItemId) {
            super(appId, entityNum, permItemId);
        }
    }
}
