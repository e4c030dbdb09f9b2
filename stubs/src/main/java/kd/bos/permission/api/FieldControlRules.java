/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.permission.api;

import java.util.Map;

public class FieldControlRules {
    private Map<Long, FieldControlRule> orgRules = new java.util.LinkedHashMap<>();

    public Map<Long, FieldControlRule> getOrgRules() {
        return orgRules;
    }

    public void setOrgRules(Map<Long, FieldControlRule> orgRules) {
        this.orgRules = orgRules;
    }
}
