/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.workflow.api;

public class NodeTemplate implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String number;
    private String name;
    private String procType;
    private String type;
    private java.util.Map<String, Object> props = new java.util.LinkedHashMap<>();

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getProcType() { return procType; }
    public void setProcType(String procType) { this.procType = procType; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public java.util.Map<String, Object> getProps() { return props; }
    public void setProps(java.util.Map<String, Object> props) { this.props = props; }
}
