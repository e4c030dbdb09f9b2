/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.data;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.datamanager.DataEntityCacheManager;

/** Reads objects back from their tables; references are loaded when first read. */
public class BusinessDataReader {
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type, Boolean loadReferenceData) {
        return EntityRows.read(type, pks, true, 0, -1).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, IDataEntityType type) {
        return load(pks, (DynamicObjectType) type, Boolean.TRUE);
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        return single(EntityRows.read(type, new Object[] {pk}, true, 0, -1), pk, type);
    }

    /** Entry rows are paged: start rows skipped, at most limit kept. */
    public static DynamicObject loadSingle(Object pk, DynamicObjectType type, int start, int limit) {
        return single(EntityRows.read(type, new Object[] {pk}, true, start, limit), pk, type);
    }

    /** The header alone, entries left empty. */
    public static DynamicObject loadHead(Object pk, DynamicObjectType type) {
        return single(EntityRows.read(type, new Object[] {pk}, false, 0, -1), pk, type);
    }

    private static DynamicObject single(List<DynamicObject> list, Object pk, DynamicObjectType type) {
        if (list.isEmpty()) {
            throw new KDBizException("data " + pk + " of " + type.getName() + " does not exist, it may have been deleted.");
        }
        return list.get(0);
    }

    /** The object of the pk, or null when there is none (used for references). */
    public static DynamicObject loadSingleOrNull(Object pk, DynamicObjectType type) {
        List<DynamicObject> list = EntityRows.read(type, new Object[] {pk}, true, 0, -1);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Objects by pk through the type's cache; pks with no object are left out. */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type) {
        DataEntityCacheManager cache = new DataEntityCacheManager(type);
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        java.util.List<Object> missing = new java.util.ArrayList<>();
        for (Object pk : pks) {
            DynamicObject obj = cache.get(pk);
            if (obj != null) {
                result.put(pk, obj);
            } else {
                missing.add(pk);
            }
        }
        for (DynamicObject obj : EntityRows.read(type, missing.toArray(), true, 0, -1)) {
            cache.put(obj.getPkValue(), obj);
        }
        for (Object pk : missing) {
            DynamicObject obj = cache.get(pk);
            if (obj != null) {
                result.put(pk, obj);
            }
        }
        return result;
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entityName) {
        return loadFromCache(pks, kd.bos.entity.EntityMetadataCache.getDataEntityType(entityName));
    }

    /** Fills the references of the objects. */
    public static void loadRefence(Object[] dataEntities, IDataEntityType type) {
        for (Object o : dataEntities) {
            DynamicObject obj = (DynamicObject) o;
            for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
                if (p instanceof DynamicComplexProperty) {
                    obj.get(p.getName());
                }
            }
        }
    }

    /** As loadFromCache(pks, type); the stand-in always fills references. */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type, boolean loadReferenceData) {
        return loadFromCache(pks, type);
    }
}
