/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;

/** A reference to a base-data entity. */
public class BasedataProp extends DynamicComplexProperty implements IBasedataField {
    public BasedataProp(String name, String alias, String refEntity) {
        super(name, alias, refEntity);
    }

    public String getBaseEntityId() {
        return refEntity;
    }
}
