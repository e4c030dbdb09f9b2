/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.AbstractMetadata;

/** Saves design-time metadata of one model type into the tables MetadataDao reads. */
public class MetadataWriter {
    private final String modelType;

    public MetadataWriter(String modelType) {
        this.modelType = modelType;
    }

    /**
     * Saves all the given metadata or none: each needs an id and a key (number) that no other id of its
     * category holds. Returns success and the saved ids, or success false and the message.
     * The stand-in keeps no runtime metadata, so rebuildRuntime changes nothing.
     */
    public Map<String, Object> save(Boolean rebuildRuntime, AbstractMetadata[] metas) {
        Map<String, Object> ret = new HashMap<>();
        for (AbstractMetadata meta : metas) {
            String error = check(meta);
            if (error != null) {
                ret.put("success", Boolean.FALSE);
                ret.put("message", error);
                return ret;
            }
        }
        List<String> ids = new ArrayList<>();
        for (AbstractMetadata meta : metas) {
            String table = MetadataDao.categoryOf(meta).getTable();
            DB.execute(DBRoute.meta, "delete from " + table + " where fid = ?", new Object[] { meta.getId() });
            DB.execute(DBRoute.meta, "insert into " + table
                    + " (fid, fnumber, fbizappid, fmodeltype, fisv, fdata) values (?, ?, ?, ?, ?, ?)",
                    new Object[] { meta.getId(), meta.getKey(), meta.getBizappId(), modelType, meta.getIsv(),
                            JSON.toJSONString(meta) });
            ids.add(meta.getId());
        }
        ret.put("success", Boolean.TRUE);
        ret.put("ids", ids);
        return ret;
    }

    private static String check(AbstractMetadata meta) {
        if (meta == null || isBlank(meta.getId()) || isBlank(meta.getKey())) {
            return "metadata needs an id and a number";
        }
        String table = MetadataDao.categoryOf(meta).getTable();
        String owner = DB.query(DBRoute.meta, "select fid from " + table + " where fnumber = ? and fid <> ?",
                new Object[] { meta.getKey(), meta.getId() }, rs -> rs.next() ? rs.getString(1) : null);
        return owner == null ? null : "number " + meta.getKey() + " is already used by " + owner;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
