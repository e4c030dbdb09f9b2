/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.engine.msg;

public class ArchiveRouteIndexCondition implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String field;
    private Object value;

    public String getField() { return field; }
    public void setField(String field) { this.field = field; }
    public Object getValue() { return value; }
    public void setValue(Object value) { this.value = value; }
}
