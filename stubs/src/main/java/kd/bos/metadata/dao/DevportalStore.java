/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.metadata.devportal.AppTemplate;
import kd.bos.metadata.devportal.AppWriter;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * MetadataDao's part for the developer portal: the app cache, the app runtime (t_meta_appruntime and its texts and
 * menus), and the deploy files of apps (.app, .zh_CN.appx), clouds (.cld), forms (.dym, .zh_CN.dymx) and plug-in
 * scripts (.ks), written from and deployed back into their records.
 */
class DevportalStore {
    private static final Map<String, String> APP_CACHE = new ConcurrentHashMap<>();

    private DevportalStore() {
    }

    static String getAppCache(String appId, boolean runtime) {
        return APP_CACHE.get(appId + "|" + runtime);
    }

    static void putAppCache(String appId, String appXml, boolean runtime) {
        APP_CACHE.put(appId + "|" + runtime, appXml);
    }

    static void cleanAppCache(String appId, String masterId) {
        for (String id : new String[] { appId, masterId }) {
            APP_CACHE.remove(id + "|true");
            APP_CACHE.remove(id + "|false");
        }
    }

    static void cleanAllAppCache() {
        APP_CACHE.clear();
    }

    private static MainEntityType type(String entity) {
        return EntityMetadataCache.getDataEntityType(entity);
    }

    static String getFormNumber(String formId) {
        return DB.query(DBRoute.meta, "select fnumber from t_meta_formdesign where fid = ?", new Object[] { formId },
                rs -> rs.next() ? rs.getString(1) : null);
    }

    /**
     * Writes the app's runtime from its design, with the menus and packets of its extension apps (type 2 whose
     * master it is) laid over it. An app with no design loses its runtime.
     */
    static void rebuildAppRuntime(String appId) {
        AppMetadata meta = AppReader.loadMeta(appId, false);
        String oldNumber = DB.query(DBRoute.meta, "select fnumber from t_meta_appruntime where fid = ?",
                new Object[] { appId }, rs -> rs.next() ? rs.getString(1) : null);
        DB.execute(DBRoute.meta, "delete from t_meta_appruntime where fid = ?", new Object[] { appId });
        for (String number : new String[] { oldNumber, meta == null ? null : meta.getNumber() }) {
            DB.execute(DBRoute.meta, "delete from t_meta_appruntime_l where fappid = ?", new Object[] { number });
            DB.execute(DBRoute.meta, "delete from t_meta_menuruntime where fappid = ?", new Object[] { number });
        }
        cleanAppCache(appId, null);
        if (meta == null) {
            return;
        }
        List<String> extIds = DB.query(DBRoute.meta,
                "select fid from t_meta_bizapp where fmasterid = ? and fid <> ? and ftype = '2'",
                new Object[] { appId, appId }, rs -> {
                    List<String> ids = new ArrayList<>();
                    while (rs.next()) {
                        ids.add(rs.getString(1));
                    }
                    return ids;
                });
        for (String extId : extIds) {
            AppMetadata ext = AppReader.loadMeta(extId, false);
            overlay(meta.getAppMenus(), ext.getAppMenus());
            overlay(meta.getAppFunctionPackets(), ext.getAppFunctionPackets());
        }
        DB.execute(DBRoute.meta, "insert into t_meta_appruntime (fid, fnumber, fdata) values (?, ?, ?)",
                new Object[] { appId, meta.getNumber(), new AppTemplate().buildDiffXml(meta, null, false) });
        if (meta.getName() != null) {
            for (Map.Entry<String, String> name : meta.getName().entrySet()) {
                DB.execute(DBRoute.meta, "insert into t_meta_appruntime_l (fpkid, fappid, flocaleid, fname) values (?, ?, ?, ?)",
                        new Object[] { appId + "|" + name.getKey(), meta.getNumber(), name.getKey(), name.getValue() });
            }
        }
        for (AppMenuElement menu : meta.getAppMenus()) {
            DB.execute(DBRoute.meta, "insert into t_meta_menuruntime (fid, fappid, fnumber) values (?, ?, ?)",
                    new Object[] { appId + "|" + menu.getId(), meta.getNumber(), menu.getNumber() });
        }
    }

    private static <T> void overlay(List<T> base, List<T> ext) {
        for (T item : ext) {
            Object id = ((JSONObject) JSON.toJSON(item)).get("id");
            base.removeIf(b -> id != null && id.equals(((JSONObject) JSON.toJSON(b)).get("id")));
            base.add(item);
        }
    }

    static List<DeployFile> getAppDeployFile(String appId) {
        List<DeployFile> files = new ArrayList<>();
        AppMetadata meta = AppReader.loadMeta(appId, false);
        if (meta != null) {
            AppTemplate template = new AppTemplate();
            files.add(new DeployFile(meta.getNumber() + ".app", template.buildDiffXml(meta, null, false)));
            files.add(new DeployFile(meta.getNumber() + ".zh_CN.appx", template.buildLangXml(meta, "zh_CN")));
        }
        return files;
    }

    static List<DeployFile> getCloudDeployFile(String cloudId) {
        List<DeployFile> files = new ArrayList<>();
        DynamicObject cloud = BusinessDataReader.loadSingleOrNull(cloudId, type("bos_devportal_bizcloud"));
        if (cloud != null) {
            JSONObject json = new JSONObject();
            json.put("id", cloud.getPkValue());
            json.put("number", cloud.getString("number"));
            json.put("name", cloud.getLocaleString("name"));
            json.put("isv", cloud.getString("isv"));
            files.add(new DeployFile(cloud.getString("number") + ".cld", json.toJSONString()));
        }
        return files;
    }

    /**
     * Deploys an app's design (.app text; its cloud set to bizCloudId when one is given) or one language's texts
     * (.appx text, onto the app already there). Gives the id of the app deployed.
     */
    static List<String> deployApp(String content, String bizCloudId) {
        AppTemplate template = new AppTemplate();
        AppMetadata meta;
        if ("AppLang".equals(AppTemplate.rootName(content))) {
            String id = AppTemplate.rootId(content);
            meta = AppReader.loadMeta(id, false);
            if (meta == null) {
                throw new KDBizException("app " + id + " is not deployed, so its texts cannot be");
            }
            template.applyLangXml(meta, content);
        } else {
            meta = (AppMetadata) template.getMetadata(content, null);
            if (StringUtils.isNotBlank(bizCloudId)) {
                meta.setBizCloudID(bizCloudId);
            }
        }
        Map<String, Object> result = new AppWriter().save(meta);
        if (!Boolean.TRUE.equals(result.get("success"))) {
            throw new KDBizException(String.valueOf(result.get("message")));
        }
        return Collections.singletonList(meta.getId());
    }

    private static DcxmlSerializer serializer() {
        return new DcxmlSerializer(DeployMetadata.getDCBinder());
    }

    /** The form's design as NUMBER.dym and its name as NUMBER.zh_CN.dymx; none for an unknown form. */
    static List<DeployFile> getFormDeployFile(String formId) {
        List<DeployFile> files = new ArrayList<>();
        DynamicObject form = BusinessDataReader.loadSingleOrNull(formId, type("bos_formmeta"));
        if (form == null) {
            return files;
        }
        String number = form.getString("number");
        DeployMetadata deploy = new DeployMetadata();
        deploy.setId(formId);
        deploy.setMasterId(form.getString("masterid"));
        DesignMeta design = new DesignMeta();
        design.setId(formId);
        design.setNumber(number);
        design.setName(form.getString("name"));
        design.setIsv(form.getString("isv"));
        design.setDevType(form.getString("devtype"));
        design.setBizappId(form.getString("bizappid"));
        design.setData(form.getString("data"));
        deploy.getDesignMetas().add(design);
        files.add(new DeployFile(number + ".dym", serializer().serializeToString(deploy, null)));
        DeployMetadata lang = new DeployMetadata();
        lang.setId(formId);
        DesignMeta names = new DesignMeta();
        names.setId(formId);
        names.setName(form.getString("name"));
        lang.getDesignMetas().add(names);
        files.add(new DeployFile(number + ".zh_CN.dymx", serializer().serializeToString(lang, null)));
        return files;
    }

    /**
     * Writes each design record of a .dym or .dymx text into its form (what the text leaves out is kept), in the
     * given app, and links the form to the function packet.
     */
    static void deployForm(String content, String bizUnitId, String bizAppId) {
        DeployMetadata deploy = (DeployMetadata) serializer().deserializeFromString(content, null);
        MainEntityType type = type("bos_formmeta");
        for (DesignMeta design : deploy.getDesignMetas()) {
            String id = design.getId() != null ? design.getId() : deploy.getId();
            DynamicObject form = BusinessDataReader.loadSingleOrNull(id, type);
            if (form == null) {
                form = new DynamicObject(type);
                form.set("id", id);
            }
            setIfGiven(form, "number", design.getNumber());
            setIfGiven(form, "name", design.getName());
            setIfGiven(form, "isv", design.getIsv());
            setIfGiven(form, "devtype", design.getDevType());
            setIfGiven(form, "data", design.getData());
            setIfGiven(form, "masterid", deploy.getMasterId());
            setIfGiven(form, "bizappid", bizAppId);
            BusinessDataWriter.save(type, new Object[] { form });
            QFilter[] rel = new QFilter[] { new QFilter("form", "=", id) };
            if (StringUtils.isNotBlank(bizUnitId) && !ORM.create().exists("bos_devportal_unitrelform", rel)) {
                MainEntityType relType = type("bos_devportal_unitrelform");
                DynamicObject link = new DynamicObject(relType);
                link.set("bizapp", bizAppId);
                link.set("bizunit", bizUnitId);
                link.set("form", id);
                BusinessDataWriter.save(relType, new Object[] { link });
            }
        }
    }

    private static void setIfGiven(DynamicObject obj, String field, String value) {
        if (value != null) {
            obj.set(field, value);
        }
    }

    /** A form's runtime is built from its design: a form with none cannot be rebuilt. */
    static void rebuildFormRuntime(String formId) {
        // The check is all this stub does: it writes no runtime for the form and leaves existing
        // runtime records untouched. The platform, by contrast, builds the form's runtime metadata
        // from its design and stores it.
        if (formId == null || getFormNumber(formId) == null) {
            throw new KDBizException("form " + formId + " has no design metadata to build its runtime from");
        }
    }

    /** Each script as ID.ks (JSON of its record); unknown ids give no file. */
    static List<DeployFile> getScriptDeployFile(String[] scriptIds) {
        List<DeployFile> files = new ArrayList<>();
        MainEntityType type = type("ide_pluginscript");
        for (String id : scriptIds) {
            DynamicObject script = BusinessDataReader.loadSingleOrNull(id, type);
            if (script != null) {
                JSONObject json = new JSONObject(true);
                json.put("id", id);
                json.put("number", script.getString("number"));
                json.put("name", script.getString("name"));
                json.put("script", script.getString("script"));
                files.add(new DeployFile(id + ".ks", json.toJSONString()));
            }
        }
        return files;
    }

    static void deployScript(String content, String bizUnitId, String bizAppId) {
        JSONObject json = JSON.parseObject(content);
        MainEntityType type = type("ide_pluginscript");
        DynamicObject script = BusinessDataReader.loadSingleOrNull(json.getString("id"), type);
        if (script == null) {
            script = new DynamicObject(type);
            script.set("id", json.getString("id"));
        }
        script.set("number", json.getString("number"));
        script.set("name", json.getString("name"));
        script.set("script", json.getString("script"));
        script.set("bizunitid", bizUnitId);
        script.set("bizappid", bizAppId);
        BusinessDataWriter.save(type, new Object[] { script });
    }
}
