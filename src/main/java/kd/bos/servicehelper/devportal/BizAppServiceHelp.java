package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Facts of one app of the developer portal, read from its record (bos_devportal_bizapp).
 */
public class BizAppServiceHelp {
    private static final String BOS_DEVPORTAL_BIZAPP = "bos_devportal_bizapp";

    private BizAppServiceHelp() {
    }

    /**
     * The app's number; null for a blank or unknown id.
     */
    public static String getAppNumByAppId(String appId) {
        return getAppField(appId, "number");
    }

    /**
     * The SVN path kept on the app's record; null for a blank or unknown id.
     */
    public static String getSVNPathByAppId(String appId) {
        return getAppField(appId, "svnpath");
    }

    /**
     * A blank id returns before any query, so it costs no query quota. Only the asked field is
     * selected. A missing record and a null field both give null.
     */
    private static String getAppField(String appId, String field) {
        if (StringUtils.isBlank(appId)) {
            return null;
        }
        // queryOne reads at most one row, so a duplicated id gives the first row read.
        DynamicObject app = QueryServiceHelper.queryOne(BOS_DEVPORTAL_BIZAPP, field,
                new QFilter[] { new QFilter("id", "=", appId) });
        return app == null ? null : app.getString(field);
    }
}
