/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata.devportal;

import java.util.HashMap;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.dao.MetadataDao;

/**
 * Saves an app's metadata into its record (bos_devportal_bizapp: the fields, and the whole metadata as text), then
 * rebuilds its runtime, and its master's for an extension app (type 2).
 */
public class AppWriter {

    public Map<String, Object> save(AppMetadata meta) {
        Map<String, Object> result = new HashMap<>();
        String other = StringUtils.isBlank(meta.getNumber()) ? null : AppReader.getAppIdByNumber(meta.getNumber());
        if (StringUtils.isBlank(meta.getId()) || StringUtils.isBlank(meta.getNumber())) {
            result.put("success", Boolean.FALSE);
            result.put("message", "an app needs an id and a number");
            return result;
        } else if (other != null && !other.equals(meta.getId())) {
            result.put("success", Boolean.FALSE);
            result.put("message", "the number " + meta.getNumber() + " is already used by app " + other);
            return result;
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType("bos_devportal_bizapp");
        DynamicObject row = BusinessDataReader.loadSingleOrNull(meta.getId(), type);
        if (row == null) {
            row = new DynamicObject(type);
            row.set("id", meta.getId());
        }
        AppElement app = meta.getAppElement();
        row.set("number", meta.getNumber());
        row.set("name", meta.getName());
        row.set("type", meta.getDevType());
        row.set("masterid", meta.getMasterId());
        row.set("parentid", meta.getParentId());
        row.set("inheritpath", meta.getInheritPath());
        row.set("bizcloud", meta.getBizCloudID());
        row.set("isv", meta.getIsv());
        row.set("industry", meta.getIndustryId());
        row.set("sequence", (int) app.getSeq());
        row.set("visible", app.getVisible());
        row.set("version", app.getVersion());
        row.set("deploystatus", app.getDeployStatus());
        row.set("description", app.getDescription());
        row.set("image", app.getImage());
        row.set("backimage", app.getBackImage());
        row.set("helpurl", app.getHelpURL());
        row.set("mainformtype", app.getMainFormType());
        row.set("mainformid", app.getMainFormID());
        row.set("mainformname", app.getMainFormName());
        row.set("homeurl", app.getHomeURL());
        row.set("dependency", app.getDependency());
        row.set("dependencyid", app.getDependencyID());
        row.set("dbroute", app.getDbRoute());
        row.set("openttype", app.getOpenType());
        row.set("alluserapp", app.getAllUserApp());
        row.set("label", app.getLabel());
        row.set("usertype", app.getUserType());
        row.set("refapp", app.getRefAppId());
        row.set("refappid", app.getRefAppId());
        row.set("orgfunc", app.getOrgFunc());
        row.set("simplenumber", app.getSimpleNumber());
        row.set("metadata", new AppTemplate().buildDiffXml(meta, null, false));
        BusinessDataWriter.save(type, new Object[] { row });
        MetadataDao.rebuildRuntimeAppMetaById(meta.getId());
        if ("2".equals(meta.getDevType()) && StringUtils.isNotBlank(meta.getMasterId())
                && !meta.getMasterId().equals(meta.getId())) {
            MetadataDao.rebuildRuntimeAppMetaById(meta.getMasterId());
        }
        result.put("success", Boolean.TRUE);
        result.put("message", "");
        result.put("id", meta.getId());
        return result;
    }
}
