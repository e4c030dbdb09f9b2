/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata.dao;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.devportal.AppLangItemBuilder;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.lang.LangItemBuilder;

/**
 * Reads designer metadata from the design table its type names (forms and entities as MetadataWriter keeps them,
 * apps as AppWriter does), with the translations of its TABLE_Term rows laid over its texts.
 */
public class MetadataReader {
    static final String APP_TABLE = "t_meta_bizapp";

    /** The stand-in keeps no metadata cache, so fromCache reads the table as well. */
    public Object readMeta(String id, IDataEntityType designerMetaType, boolean fromCache, boolean skipTerms) {
        String table = designerMetaType.getAlias();
        AbstractMetadata meta;
        if (APP_TABLE.equalsIgnoreCase(table)) {
            meta = AppReader.loadMeta(id, false);
            if (meta != null && meta.getModelType() == null) {
                meta.setModelType("BizAppModel");
            }
        } else {
            meta = readDesign(id, table);
        }
        if (meta == null) {
            throw new KDException(BosErrorCode.entityMetaDataNotExist, "no metadata " + id + " in " + table);
        }
        if (!skipTerms) {
            Map<String, LocaleString> texts = texts(meta);
            for (Map.Entry<String, Map<String, String>> term : terms(table, id).entrySet()) {
                for (Map.Entry<String, String> text : term.getValue().entrySet()) {
                    if (texts.containsKey(text.getKey())) {
                        texts.get(text.getKey()).setItem(term.getKey(), text.getValue());
                    }
                }
            }
        }
        return meta;
    }

    private static AbstractMetadata readDesign(String id, String table) {
        for (MetaCategory category : MetaCategory.values()) {
            if (category.getTable().equalsIgnoreCase(table)) {
                AbstractMetadata meta = MetadataDao.readMeta(id, category);
                if (meta != null && meta.getModelType() == null) {
                    meta.setModelType(DB.query(DBRoute.meta, "select fmodeltype from " + table + " where fid = ?",
                            new Object[] {id}, rs -> rs.next() ? rs.getString(1) : null));
                }
                return meta;
            }
        }
        throw new KDException(BosErrorCode.entityMetaDataNotExist, "no designer metadata is kept in " + table);
    }

    /** The metadata's texts by key, as the builder of its kind finds them. */
    static Map<String, LocaleString> texts(AbstractMetadata meta) {
        DomainModelBinder binder = new DomainModelBinder(DomainModelType.getDomainModelType(meta.getModelType(), false));
        LangItemBuilder builder = meta instanceof AppMetadata ? new AppLangItemBuilder(binder) : new LangItemBuilder(binder);
        builder.builderResouces(meta, null);
        return builder.getTexts();
    }

    /** The stored translations of one metadata: language -> (text key -> text). */
    static Map<String, Map<String, String>> terms(String table, String id) {
        return DB.query(DBRoute.meta, "select flocaleid, fdata from " + table + "_Term where fid = ?", new Object[] {id},
                rs -> {
                    Map<String, Map<String, String>> terms = new LinkedHashMap<>();
                    while (rs.next()) {
                        Map<String, String> data = new HashMap<>();
                        Map<?, ?> json = JSON.parseObject(rs.getString(2));
                        for (Map.Entry<?, ?> e : json.entrySet()) {
                            data.put(String.valueOf(e.getKey()), e.getValue() == null ? null : e.getValue().toString());
                        }
                        terms.put(rs.getString(1).trim(), data);
                    }
                    return terms;
                });
    }
}
