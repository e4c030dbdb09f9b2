/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.datamodel;

import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * The data model of a form: creates a new object of the entity with the default values its fields declare
 * ("default=" in entities.txt; a reference's default is the referenced pk, loaded through loadReferenceData).
 */
public abstract class AbstractFormDataModel {
    private final MainEntityType type;
    private DynamicObject dataEntity;
    private boolean initializing;

    public AbstractFormDataModel(String entityNumber, String pageId, Map<Class<?>, Object> services) {
        this.type = EntityMetadataCache.getDataEntityType(entityNumber);
    }

    public void beginInit() {
        initializing = true;
    }

    public void endInit() {
        initializing = false;
    }

    public boolean isInitializing() {
        return initializing;
    }

    public void createNewData() {
        dataEntity = new DynamicObject(type);
        for (IDataEntityProperty p : type.getProperties()) {
            String def = ((DynamicProperty) p).getDefValue();
            if (def == null || p instanceof DynamicCollectionProperty) {
                continue;
            }
            if (p instanceof kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty) {
                DynamicObjectType refType = ((kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty) p).getComplexType();
                Object pk = DynamicObject.convert(refType.getPrimaryKey().getPropertyType(), def);
                DynamicObject ref = loadReferenceData(refType, pk);
                dataEntity.set(p.getName(), ref);
            } else {
                dataEntity.set(p.getName(), def);
            }
        }
    }

    /** Entry rows that hold no value at all are removed. */
    public void clearNoDataRow() {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                dataEntity.getDynamicObjectCollection(p.getName()).removeIf(row -> row.getDataEntityState().getFromDatabase() == false
                        && isEmptyRow(row));
            }
        }
    }

    private static boolean isEmptyRow(DynamicObject row) {
        for (IDataEntityProperty p : row.getDataEntityType().getProperties()) {
            Object v = row.get(p.getName());
            if (!"seq".equals(p.getName()) && p != row.getDataEntityType().getPrimaryKey() && v != null && !"".equals(v)
                    && !(v instanceof Number && ((Number) v).doubleValue() == 0) && !Boolean.FALSE.equals(v)
                    && !(v instanceof java.util.Collection && ((java.util.Collection<?>) v).isEmpty())
                    && !(v instanceof java.util.Map && ((java.util.Map<?, ?>) v).isEmpty())) {
                return false;
            }
        }
        return true;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public abstract void fillReferenceData(Object[] dataEntities, IDataEntityType dataEntityType);

    protected abstract DynamicObject loadFromCache();

    public abstract void create();

    public abstract DynamicObject loadReferenceData(DynamicObjectType dt, Object pkValue);

    public abstract Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType dt, Object[] pkValues);

    public abstract Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType dt, List<QFilter> qFilters);
}
