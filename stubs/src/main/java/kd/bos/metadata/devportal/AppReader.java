/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata.devportal;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Reads an app's metadata: the design from its record (bos_devportal_bizapp, field metadata), the runtime from
 * t_meta_appruntime, which MetadataDao.rebuildRuntimeAppMetaById writes.
 */
public class AppReader {

    /** Null when the app has no such metadata. */
    public static AppMetadata loadMeta(String id, boolean runtime) {
        String table = runtime ? "t_meta_appruntime" : "t_meta_bizapp";
        String data = DB.query(DBRoute.meta, "select fdata from " + table + " where fid = ?", new Object[] { id },
                rs -> rs.next() ? rs.getString(1) : null);
        return data == null || data.trim().isEmpty() ? null : (AppMetadata) new AppTemplate().getMetadata(data, null);
    }

    /** The id of the app with this number, or null. */
    public static String getAppIdByNumber(String number) {
        return DB.query(DBRoute.meta, "select fid from t_meta_bizapp where fnumber = ?", new Object[] { number },
                rs -> rs.next() ? rs.getString(1) : null);
    }
}
