/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.permission.api;

import java.util.Set;

public class FieldControlRule {
    private Set<String> noReadFields = new java.util.LinkedHashSet<>();
    private Set<String> noWriteFields = new java.util.LinkedHashSet<>();

    public Set<String> getNoReadFields() {
        return noReadFields;
    }

    public void setNoReadFields(Set<String> noReadFields) {
        this.noReadFields = noReadFields;
    }

    public Set<String> getNoWriteFields() {
        return noWriteFields;
    }

    public void setNoWriteFields(Set<String> noWriteFields) {
        this.noWriteFields = noWriteFields;
    }
}
