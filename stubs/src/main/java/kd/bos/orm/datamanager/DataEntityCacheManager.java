/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.orm.datamanager;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/** Per account and entity: objects by pk, and the pks found for a set of filters. Writes clear the entity's part. */
public class DataEntityCacheManager {
    private static final Map<String, Map<Object, DynamicObject>> OBJECTS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object[]>> PKS = new ConcurrentHashMap<>();
    private final String entityKey;
    private final String typeKey;

    public DataEntityCacheManager(DynamicObjectType type) {
        this.entityKey = RequestContext.get().getAccountId() + "." + type.getName().toLowerCase();
        this.typeKey = entityKey + "." + type.getExtendName();
    }

    public DataEntityCacheManager(String entityName) {
        this(kd.bos.entity.EntityMetadataCache.getDataEntityType(entityName));
    }

    public DynamicObject get(Object pk) {
        Map<Object, DynamicObject> m = OBJECTS.get(typeKey);
        return m == null ? null : m.get(String.valueOf(pk));
    }

    public void put(Object pk, DynamicObject obj) {
        OBJECTS.computeIfAbsent(typeKey, k -> new ConcurrentHashMap<>()).put(String.valueOf(pk), obj);
    }

    private static String key(QFilter[] filters) {
        return filters == null ? "null" : Arrays.toString(filters);
    }

    public Object[] getCachePks(QFilter[] filters) {
        Map<String, Object[]> m = PKS.get(typeKey);
        return m == null ? null : m.get(key(filters));
    }

    public void putCachePks(QFilter[] filters, Object[] pks) {
        PKS.computeIfAbsent(typeKey, k -> new ConcurrentHashMap<>()).put(key(filters), pks);
    }

    /** Clears everything cached for the entity, whatever sub-type it was read with. */
    public void removeByDt() {
        OBJECTS.keySet().removeIf(k -> k.startsWith(entityKey + "."));
        PKS.keySet().removeIf(k -> k.startsWith(entityKey + "."));
    }

    public void removeByPrimaryKey(Object... pks) {
        for (Map.Entry<String, Map<Object, DynamicObject>> e : OBJECTS.entrySet()) {
            if (e.getKey().startsWith(entityKey + ".")) {
                for (Object pk : pks) {
                    e.getValue().remove(String.valueOf(pk));
                }
            }
        }
        PKS.keySet().removeIf(k -> k.startsWith(entityKey + "."));
    }
}
