/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;

/** A reference to another entity's object; the column holds the referenced pk. */
public class DynamicComplexProperty extends DynamicProperty {
    protected String refEntity;
    protected DynamicObjectType complexType;

    public DynamicComplexProperty() {
    }

    public DynamicComplexProperty(String name, String alias, String refEntity) {
        super(name, alias, DynamicObject.class);
        this.refEntity = refEntity;
    }

    public String getRefEntity() { return refEntity; }

    public String getRefIdPropName() { return name + "_id"; }

    /** The referenced entity's type, resolved on first use. */
    public DynamicObjectType getComplexType() {
        if (complexType == null) {
            complexType = kd.bos.entity.EntityMetadataCache.getDataEntityType(refEntity);
        }
        return complexType;
    }

    public DynamicObjectType getDynamicComplexPropertyType() {
        return getComplexType();
    }
}
