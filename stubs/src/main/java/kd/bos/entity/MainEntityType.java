/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** The header type of an entity, as declared in the stand-in's entities.txt. */
public class MainEntityType extends EntityType {
    private String appId;
    private String saveOperation;
    private final Map<String, String> options = new LinkedHashMap<>();

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getSaveOperation() { return saveOperation; }
    public void setSaveOperation(String saveOperation) { this.saveOperation = saveOperation; }

    /** Other name=value options of the entity's line in entities.txt. */
    public Map<String, String> getOptions() { return options; }

    /** This type and every entry and sub-entry type under it, by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        collect(this, all);
        return all;
    }

    private static void collect(DynamicObjectType type, Map<String, EntityType> all) {
        all.put(type.getName(), (EntityType) type);
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                collect(((DynamicCollectionProperty) p).getItemType(), all);
            }
        }
    }

    /** A field by name: the header's, else the first entry or sub-entry field of that name. */
    @Override
    public IDataEntityProperty findProperty(String name) {
        for (EntityType type : getAllEntities().values()) {
            IDataEntityProperty p = type.getProperties().get(name);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /** The main org field (option mainorg= of entities.txt), or null when the entity has none. */
    public String getMainOrg() {
        return options.get("mainorg");
    }
}
