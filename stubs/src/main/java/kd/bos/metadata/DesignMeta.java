/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata;

/** The design-time record of one form: who made it, of which app, and its design data. */
public class DesignMeta {
    private String id;
    private String number;
    private String name;
    private String isv;
    private String devType;
    private String bizappId;
    private String data;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIsv() { return isv; }
    public void setIsv(String isv) { this.isv = isv; }
    public String getDevType() { return devType; }
    public void setDevType(String devType) { this.devType = devType; }
    public String getBizappId() { return bizappId; }
    public void setBizappId(String bizappId) { this.bizappId = bizappId; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
