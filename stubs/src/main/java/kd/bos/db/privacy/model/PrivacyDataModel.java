/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.db.privacy.model;

public class PrivacyDataModel {
    private String field;
    private String value;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
