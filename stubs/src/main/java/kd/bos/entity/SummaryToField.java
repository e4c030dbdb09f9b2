/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity;

/** Where an entry field's total goes: a header field, with a summary type. */
public class SummaryToField {
    private final int sumType;
    private final String fieldKey;

    public SummaryToField(int sumType, String fieldKey) {
        this.sumType = sumType;
        this.fieldKey = fieldKey;
    }

    public int getSumType() { return sumType; }
    public String getFieldKey() { return fieldKey; }
}
