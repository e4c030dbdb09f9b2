/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.permission.model.perm;

import java.util.Set;

public class LogDrInfo {
    private Set<Long> dataRuleIds = new java.util.LinkedHashSet<>();

    public Set<Long> getDataRuleIds() {
        return dataRuleIds;
    }

    public void setDataRuleIds(Set<Long> dataRuleIds) {
        this.dataRuleIds = dataRuleIds;
    }
}
