/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.db.privacy.model;

/** One value of one field of one data row, to be encrypted or decrypted. */
public class PrivacyDataModel {
    private Object pkValue;
    private String field;
    private String value;

    public Object getPkValue() { return pkValue; }
    public void setPkValue(Object pkValue) { this.pkValue = pkValue; }
    public String getField() { return field; }
    public void setField(String field) { this.field = field; }
    public String getFieldName() { return field; }
    public void setFieldName(String fieldName) { this.field = fieldName; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
