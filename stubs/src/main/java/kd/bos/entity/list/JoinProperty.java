/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.list;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;

/** A property of a query entity that joins another entity in; its complex type is the joined entity's. */
public class JoinProperty extends DynamicComplexProperty {
    public JoinProperty(String name, String joinEntity) {
        super(name, null, joinEntity);
    }
}
