/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/** The type of a DynamicObject: its name, its table (alias) and its properties. */
public class DynamicObjectType implements IDataEntityType {
    protected String name;
    protected String alias;
    protected String extendName;
    protected String dbRouteKey = "sys";
    protected LocaleString displayName;
    protected DynamicObjectType parent;
    protected final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }
    public String getExtendName() { return extendName == null ? name : extendName; }
    public void setExtendName(String extendName) { this.extendName = extendName; }
    public String getDBRouteKey() { return dbRouteKey; }
    public void setDBRouteKey(String dbRouteKey) { this.dbRouteKey = dbRouteKey; }
    public LocaleString getDisplayName() { return displayName == null ? new LocaleString(name) : displayName; }
    public void setDisplayName(LocaleString displayName) { this.displayName = displayName; }
    public DynamicObjectType getParent() { return parent; }
    public void setParent(DynamicObjectType parent) { this.parent = parent; }
    public DataEntityPropertyCollection getProperties() { return properties; }

    public void registerProperty(DynamicProperty property) {
        property.setParent(this);
        properties.add(property);
    }

    public DynamicProperty addProperty(DynamicProperty property) {
        registerProperty(property);
        return property;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    public ISimpleProperty getPrimaryKey() {
        for (IDataEntityProperty p : properties) {
            if (p instanceof ISimpleProperty && ((ISimpleProperty) p).isPrimaryKey()) {
                return (ISimpleProperty) p;
            }
        }
        return null;
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }

    @Override
    public String toString() {
        return getName();
    }
}
