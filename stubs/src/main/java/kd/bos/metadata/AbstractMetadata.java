/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata;

import kd.bos.dataentity.entity.LocaleString;

/** Design-time metadata of one form or entity, as kept by MetadataWriter. */
public abstract class AbstractMetadata {
    private String id;
    private String key;
    private LocaleString name;
    private String bizappId;
    private String isv;
    private String envRegion;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public LocaleString getName() { return name; }
    public void setName(LocaleString name) { this.name = name; }
    public String getBizappId() { return bizappId; }
    public void setBizappId(String bizappId) { this.bizappId = bizappId; }
    public String getIsv() { return isv; }
    public void setIsv(String isv) { this.isv = isv; }
    public String getEnvRegion() { return envRegion; }
    public void setEnvRegion(String envRegion) { this.envRegion = envRegion; }

    // Metadata texts: the domain model the design is read under, and the metadata it extends.
    private String modelType;
    private String parentId;

    public String getModelType() { return modelType; }
    public void setModelType(String modelType) { this.modelType = modelType; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
}
