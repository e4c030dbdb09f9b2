/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BillTypeControlInfo;
import kd.bos.entity.EntityMetadataCache;

/** The control settings a form gives its fields before any bill type: optional, enabled, visible. */
public class FieldApInfoUtils {

    public static Map<String, BillTypeControlInfo> getFullControlInfos(String formId) {
        Map<String, BillTypeControlInfo> infos = new LinkedHashMap<>();
        collect(EntityMetadataCache.getDataEntityType(formId), infos);
        return infos;
    }

    /** A layout form over another: the original form's fields, then those the layout adds. */
    public static Map<String, BillTypeControlInfo> getFullControlInfos(String formId, String originalFormId) {
        Map<String, BillTypeControlInfo> infos = getFullControlInfos(originalFormId);
        if (!formId.equals(originalFormId) && EntityMetadataCache.exists(formId)) {
            collect(EntityMetadataCache.getDataEntityType(formId), infos);
        }
        return infos;
    }

    private static void collect(DynamicObjectType type, Map<String, BillTypeControlInfo> infos) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                collect(((DynamicCollectionProperty) p).getItemType(), infos);
            } else if (p != type.getPrimaryKey() && !"seq".equals(p.getName())) {
                infos.putIfAbsent(p.getName(), new BillTypeControlInfo(p.getName(), false, true, true));
            }
        }
    }
}
