/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.devportal.api;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;

/** Clouds from bos_devportal_bizcloud; an app's cloud is its record's bizcloud, a form's is its app's. */
public class BizCloudServiceImpl implements BizCloudService {

    public DynamicObject getBizCloudByID(String cloudID) {
        return load(cloudID, "bos_devportal_bizcloud");
    }

    public DynamicObject getBizCloudByAppID(String appID) {
        DynamicObject app = load(appID, "bos_devportal_bizapp");
        return app == null ? null : app.getDynamicObject("bizcloud");
    }

    public DynamicObject getBizCloudByFormID(String formID) {
        DynamicObject form = load(formID, "bos_formmeta");
        return form == null ? null : getBizCloudByAppID(form.getString("bizappid"));
    }

    public DynamicObjectCollection getAllBizClouds() {
        return ORM.create().query("bos_devportal_bizcloud", "id,number,name,isv", null, "sequence,number");
    }

    private static DynamicObject load(String id, String entity) {
        return StringUtils.isBlank(id) ? null
                : BusinessDataReader.loadSingleOrNull(id, EntityMetadataCache.getDataEntityType(entity));
    }
}
