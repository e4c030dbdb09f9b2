/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.flex;

import java.util.ArrayList;
import java.util.List;
import kd.bos.data.BusinessDataReader;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntireData;

/**
 * Flex data: each distinct combination of values of a flex type is kept once (table t_bd_flexdata) and known by its
 * id, so saving the same combination again gives the same id.
 */
public class FlexService {
    public static long save(MainEntityType flexEntityType, DynamicObject flexObject) {
        FlexEntireData data = new FlexEntireData();
        for (IDataEntityProperty p : flexEntityType.getProperties()) {
            if (p != flexEntityType.getPrimaryKey()) {
                Object v = flexObject.get(p.getName());
                data.setValue(p.getName(), v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
        }
        long id = saveFlexData(flexEntityType, data);
        flexObject.set(flexEntityType.getPrimaryKey().getName(), id);
        return id;
    }

    public static long saveFlexData(MainEntityType flexEntityType, FlexEntireData data) {
        return saveFlexData(flexEntityType.getName(), data);
    }

    public static List<Long> batchSaveFlexData(int flexTypeId, List<FlexEntireData> datas) {
        List<Long> ids = new ArrayList<>();
        for (FlexEntireData data : datas) {
            data.setFlexTypeId(flexTypeId);
            ids.add(saveFlexData("flextype" + flexTypeId, data));
        }
        return ids;
    }

    private static synchronized long saveFlexData(String flexEntity, FlexEntireData data) {
        String key = data.getValues().toString();
        Long id = DB.query(DBRoute.basedata, "select fid from t_bd_flexdata where fentity = ? and fvaluekey = ?",
                new Object[] {flexEntity, key}, rs -> rs.next() ? rs.getLong(1) : null);
        if (id == null) {
            id = DB.genGlobalLongId();
            DB.execute(DBRoute.basedata, "insert into t_bd_flexdata (fid, fentity, fflextypeid, fvaluekey) values (?, ?, ?, ?)",
                    new Object[] {id, flexEntity, data.getFlexTypeId(), key});
        }
        return id;
    }

    /** The flex properties a base-data object uses: the references held in its field (or entry) of that key. */
    public static List<Long> getBaseUseFlexProperties(String entityNumber, Object basePKVal, String flexPropertyKey) {
        List<Long> ids = new ArrayList<>();
        DynamicObject base = BusinessDataReader.loadSingleOrNull(basePKVal, EntityMetadataCache.getDataEntityType(entityNumber));
        Object v = base == null ? null : base.get(flexPropertyKey);
        if (v instanceof DynamicObject) {
            ids.add(((DynamicObject) v).getLong("id"));
        } else if (v instanceof List) {
            for (Object o : (List<?>) v) {
                DynamicObject row = (DynamicObject) o;
                for (IDataEntityProperty p : row.getDataEntityType().getProperties()) {
                    if (p instanceof DynamicComplexProperty && row.get(p.getName()) != null) {
                        ids.add(row.getDynamicObject(p.getName()).getLong("id"));
                    }
                }
            }
        }
        return ids;
    }
}
