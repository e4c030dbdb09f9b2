/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.property;

import java.math.BigDecimal;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.SummaryToField;

/** A decimal field; an entry field may roll its total up to a header field, and a field may name its currency or unit. */
public class DecimalProp extends DynamicSimpleProperty {
    private SummaryToField summaryToField;
    private String controlPropName;

    public DecimalProp(String name, String alias) {
        super(name, alias, BigDecimal.class);
    }

    public SummaryToField getSummaryToField() { return summaryToField; }
    public void setSummaryToField(SummaryToField summaryToField) { this.summaryToField = summaryToField; }
    public String getControlPropName() { return controlPropName; }
    public void setControlPropName(String controlPropName) { this.controlPropName = controlPropName; }
}
