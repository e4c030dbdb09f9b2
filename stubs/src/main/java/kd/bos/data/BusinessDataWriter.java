/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.data;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DBStore;
import kd.bos.orm.datamanager.DataEntityCacheManager;

/** Writes objects into their tables (only the columns of the given type), in the open transaction if any. */
public class BusinessDataWriter {
    public static Object[] save(IDataEntityType type, Object[] dataEntities) {
        return save(type, dataEntities, OperateOption.create());
    }

    public static Object[] save(IDataEntityType type, Object[] dataEntities, OperateOption option) {
        write(type, dataEntities, true);
        return dataEntities;
    }

    /** Updates rows that exist; objects with no row are not inserted. */
    public static void update(IDataEntityType type, Object[] dataEntities) {
        update(type, dataEntities, OperateOption.create());
    }

    public static void update(IDataEntityType type, Object[] dataEntities, OperateOption option) {
        write(type, dataEntities, false);
    }

    private static void write(IDataEntityType type, Object[] dataEntities, boolean insertAllowed) {
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        DBStore.run(c -> {
            for (Object o : dataEntities) {
                EntityRows.write(c, (DynamicObjectType) type, (DynamicObject) o, null, null, insertAllowed);
            }
            return null;
        });
        clearDataEntityCache(type);
    }

    public static int delete(IDataEntityType type, Object[] pks) {
        int n = DBStore.run(c -> EntityRows.delete(c, (DynamicObjectType) type, pks));
        clearDataEntityCache(type);
        return n;
    }

    public static void clearDataEntityCache(IDataEntityType type) {
        new DataEntityCacheManager((DynamicObjectType) type).removeByDt();
    }
}
