/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** A field that refers to base data: the referred entity's type. */
public interface IBasedataField {
    DynamicObjectType getComplexType();
}
