/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata.dao;

import java.util.EnumMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

/** Reads design-time metadata back from the tables MetadataWriter writes (one table a category, JSON in fdata). */
public class MetadataDao {

    static final Map<MetaCategory, Class<? extends AbstractMetadata>> TYPES = new EnumMap<>(MetaCategory.class);

    static {
        TYPES.put(MetaCategory.Form, FormMetadata.class);
        TYPES.put(MetaCategory.Entity, EntityMetadata.class);
    }

    private MetadataDao() {
    }

    /** The category a metadata object is kept under. */
    static MetaCategory categoryOf(AbstractMetadata meta) {
        for (Map.Entry<MetaCategory, Class<? extends AbstractMetadata>> e : TYPES.entrySet()) {
            if (e.getValue().isInstance(meta)) {
                return e.getKey();
            }
        }
        throw new IllegalArgumentException("no metadata category for " + meta.getClass().getName());
    }

    /** The metadata saved under this id and category, or null when none is. */
    public static AbstractMetadata readMeta(String id, MetaCategory category) {
        String data = DB.query(DBRoute.meta, "select fdata from " + category.getTable() + " where fid = ?",
                new Object[] { id }, rs -> rs.next() ? rs.getString(1) : null);
        return data == null ? null : JSON.parseObject(data, TYPES.get(category));
    }
}
