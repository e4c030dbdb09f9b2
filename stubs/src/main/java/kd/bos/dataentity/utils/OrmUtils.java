/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

/** The data type of a plain class: a designer metadata class's own type, else the entity of entities.txt named like the class (lower case), else a bare type. */
public class OrmUtils {
    public static IDataEntityType getDataEntityType(Class<?> type) {
        if (kd.bos.metadata.domainmodel.DesignMetaType.of(type) != null) {
            return kd.bos.metadata.domainmodel.DesignMetaType.of(type);
        }
        String name = type.getSimpleName().toLowerCase();
        if (EntityMetadataCache.exists(name)) {
            return EntityMetadataCache.getDataEntityType(name);
        }
        return new DynamicObjectType(type.getSimpleName());
    }
}
