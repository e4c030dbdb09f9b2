/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.devportal;

import kd.bos.dataentity.entity.LocaleString;

/** A function packet (business unit) of an app. */
public class AppFunctionPacketElement {
    private String id;
    private short seq;
    private LocaleString name;
    private String number;
    private LocaleString description;
    private String type;
    private String leaf;
    private String parentId;
    private String parentName;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public short getSeq() { return seq; }
    public void setSeq(short seq) { this.seq = seq; }
    public LocaleString getName() { return name; }
    public void setName(LocaleString name) { this.name = name; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public LocaleString getDescription() { return description; }
    public void setDescription(LocaleString description) { this.description = description; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getLeaf() { return leaf; }
    public void setLeaf(String leaf) { this.leaf = leaf; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public String getParentName() { return parentName; }
    public void setParentName(String parentName) { this.parentName = parentName; }
}
