/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.permission.model.perm.req.field;

import kd.bos.permission.api.FieldControlRules;

public class FieldControlRules2RuleReq {
    private FieldControlRules fieldControlRules;

    public FieldControlRules getFieldControlRules() {
        return fieldControlRules;
    }

    public void setFieldControlRules(FieldControlRules fieldControlRules) {
        this.fieldControlRules = fieldControlRules;
    }
}
