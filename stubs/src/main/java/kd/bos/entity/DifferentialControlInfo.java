/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity;

/** One control property of a field whose value under a bill type differs from the form's own. */
public class DifferentialControlInfo {
    private String fieldKey;
    private String propertyName;
    private Object value;

    public DifferentialControlInfo() {
    }

    public DifferentialControlInfo(String fieldKey, String propertyName, Object value) {
        this.fieldKey = fieldKey;
        this.propertyName = propertyName;
        this.value = value;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return fieldKey + "." + propertyName + "=" + value;
    }
}
