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

    // Developer portal: app cache, app runtime, deploy files of apps, clouds, forms and scripts; see DevportalStore.

    public static String getAppCacheById(String appId, boolean runtime) {
        return DevportalStore.getAppCache(appId, runtime);
    }

    public static void putAppCache(String appId, String appXml, boolean runtime) {
        DevportalStore.putAppCache(appId, appXml, runtime);
    }

    public static void cleanAppCache(String appId, String masterId) {
        DevportalStore.cleanAppCache(appId, masterId);
    }

    public static void cleanAppCache(String appId, String masterId, String number) {
        DevportalStore.cleanAppCache(appId, masterId);
        DevportalStore.cleanAppCache(number, null);
    }

    public static void cleanAllPortalAppCache() {
        DevportalStore.cleanAllAppCache();
    }

    public static String getNumberById(String id) {
        return DevportalStore.getFormNumber(id);
    }

    public static void rebuildRuntimeAppMetaById(String appId) {
        DevportalStore.rebuildAppRuntime(appId);
    }

    public static java.util.List<kd.bos.metadata.deploy.DeployFile> getAppDeployFile(String appId) {
        return DevportalStore.getAppDeployFile(appId);
    }

    public static java.util.List<kd.bos.metadata.deploy.DeployFile> getCloudDeployFile(String cloudId) {
        return DevportalStore.getCloudDeployFile(cloudId);
    }

    public static java.util.List<String> deployAppMetadata(String content, String bizCloudId) {
        return DevportalStore.deployApp(content, bizCloudId);
    }

    public static java.util.List<kd.bos.metadata.deploy.DeployFile> getFormDeployFile(String formId) {
        return DevportalStore.getFormDeployFile(formId);
    }

    public static void deployMetadata(String content, String bizUnitId, String bizAppId) {
        DevportalStore.deployForm(content, bizUnitId, bizAppId);
    }

    public static void rebuildRuntimeMetaById(String formId) {
        DevportalStore.rebuildFormRuntime(formId);
    }

    public static java.util.List<kd.bos.metadata.deploy.DeployFile> getScriptDeployFile(String[] scriptIds) {
        return DevportalStore.getScriptDeployFile(scriptIds);
    }

    public static void deployScript(String content, String bizUnitId, String bizAppId) {
        DevportalStore.deployScript(content, bizUnitId, bizAppId);
    }

    // Metadata texts: the translations kept per metadata and language in the design table's TABLE_Term.

    /**
     * full false: the translations stored for the metadata in that language (an empty map when none are);
     * full true: every text of the metadata in that language, its stored translations laid over its own texts.
     */
    public static Map<String, String> loadMetaTermByLang(kd.bos.dataentity.metadata.IDataEntityType designerMetaType,
            String id, kd.bos.lang.Lang lang, boolean full) {
        String localeId = lang.toString();
        Map<String, String> result = new java.util.HashMap<>();
        if (!full) {
            Map<String, String> stored = MetadataReader.terms(designerMetaType.getAlias(), id).get(localeId);
            if (stored != null) {
                result.putAll(stored);
            }
            return result;
        }
        AbstractMetadata meta = (AbstractMetadata) new MetadataReader().readMeta(id, designerMetaType, false, false);
        for (Map.Entry<String, kd.bos.dataentity.entity.LocaleString> text : MetadataReader.texts(meta).entrySet()) {
            if (text.getValue().getItem(localeId) != null) {
                result.put(text.getKey(), text.getValue().getItem(localeId));
            }
        }
        return result;
    }
}
