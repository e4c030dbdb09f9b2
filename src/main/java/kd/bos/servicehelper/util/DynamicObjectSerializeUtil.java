/*
 * Converts DynamicObject arrays to a JSON array text and back, walking the given type's properties
 * in order. serialize hands each object to toMap, which recurses into entry rows with the entry's
 * item type. Entry properties become arrays of nested maps, reference properties are written only
 * as their id under the reference-id property name, and every other property is written under its
 * own name. deserialize parses the array and rebuilds each element through fromMap, which mirrors
 * toMap. fromMap also marks every rebuilt object, entry rows included, as coming from the
 * database.
 */
package kd.bos.servicehelper.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.LinkedHashMap;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Writes objects of a type to JSON text and reads them back: simple values by property name, a reference by the pk
 * of the referenced object, an entry as a list of rows.
 */
public class DynamicObjectSerializeUtil {

    /**
     * Every element is cast to DynamicObject and written with the same type; an empty array yields
     * the text of an empty JSON array.
     */
    public static String serialize(Object[] dataEntities, DynamicObjectType type) {
        JSONArray list = new JSONArray();
        for (Object o : dataEntities) {
            list.add(toMap((DynamicObject) o, type));
        }
        return list.toJSONString();
    }

    /**
     * A LinkedHashMap keeps the keys in the type's property order, so the JSON fields follow the
     * metadata order.
     */
    private static Map<String, Object> toMap(DynamicObject obj, DynamicObjectType type) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                JSONArray rows = new JSONArray();
                // Rows are read under the collection property's own name, and each row is mapped
                // with the item type rather than the outer type.
                for (DynamicObject row : obj.getDynamicObjectCollection(p.getName())) {
                    rows.add(toMap(row, ((DynamicCollectionProperty) p).getItemType()));
                }
                map.put(p.getName(), rows);
            } else if (p instanceof DynamicComplexProperty) {
                // Only the referenced object's id is stored, keyed by the reference-id property
                // name rather than the property name, so the referenced object's own fields never
                // reach the JSON.
                map.put(((DynamicComplexProperty) p).getRefIdPropName(), obj.get(((DynamicComplexProperty) p).getRefIdPropName()));
            } else {
                map.put(p.getName(), obj.get(p.getName()));
            }
        }
        return map;
    }

    public static DynamicObject[] deserialize(String text, DynamicObjectType type) {
        JSONArray list = JSON.parseArray(text);
        DynamicObject[] result = new DynamicObject[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = fromMap(list.getJSONObject(i), type);
        }
        return result;
    }

    /**
     * The object starts from a new instance of the type, so any property the JSON leaves out keeps
     * the value a new object has.
     */
    private static DynamicObject fromMap(JSONObject map, DynamicObjectType type) {
        DynamicObject obj = new DynamicObject(type);
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(p.getName());
                JSONArray list = map.getJSONArray(p.getName());
                // A null list, when the JSON lacks the entry key, simply adds no rows.
                for (int i = 0; list != null && i < list.size(); i++) {
                    rows.add(fromMap(list.getJSONObject(i), ((DynamicCollectionProperty) p).getItemType()));
                }
            } else if (p instanceof DynamicComplexProperty) {
                String idName = ((DynamicComplexProperty) p).getRefIdPropName();
                // The raw JSON id is passed to DynamicObject.convert together with the referenced
                // type's primary-key property type, and the result is set under the reference-id
                // name, matching what toMap wrote.
                obj.set(idName, DynamicObject.convert(((DynamicComplexProperty) p).getComplexType().getPrimaryKey().getPropertyType(), map.get(idName)));
            } else if (map.containsKey(p.getName())) {
                Object v = map.get(p.getName());
                // A Date property is read through getDate because the parsed JSON value is not
                // itself a Date object.
                obj.set(p.getName(), p.getPropertyType() == java.util.Date.class ? map.getDate(p.getName()) : v);
            }
        }
        obj.getDataEntityState().setFromDatabase(true);
        return obj;
    }
}
