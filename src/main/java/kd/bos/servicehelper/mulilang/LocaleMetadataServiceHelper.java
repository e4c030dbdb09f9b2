/*
 * Reads the multilingual texts of a design metadata object, either for one language or filtered to
 * texts that contain given values, and writes per-language term overrides back to its _Term table.
 * Every read goes through the private list builder, which loads the metadata by id, builds its
 * language items and returns maps of item key to locale value. The public queries flatten those
 * maps into key-to-text maps for one locale id. applyTermRes merges new texts into the stored
 * ones, drops blank entries and entries equal to the parent's texts, replaces the stored row and
 * then rebuilds runtime metadata.
 */
package kd.bos.servicehelper.mulilang;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.lang.Lang;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.devportal.AppLangItemBuilder;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.DesignAppMeta;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.lang.LangItemBuilder;

public class LocaleMetadataServiceHelper {

	/**
	 * 获取国际化value集合
	 */
	private static List<Map<String, ILocaleValue<?>>> queryLocaleMetaRes(IDataEntityType designerMetaType, String id) {
		MetadataReader reader = new MetadataReader();
		// The metadata is read and its items rebuilt on every call, so each query, and each id in
		// a batch, costs one full read.
		AbstractMetadata meta = (AbstractMetadata) reader.readMeta(id, designerMetaType, false, false);
		DomainModelType domainModel = DomainModelType.getDomainModelType(meta.getModelType(), false);
		LangItemBuilder builder=null;
		// Application metadata gets its own builder type; any other metadata uses the plain
		// LangItemBuilder with the same domain-model binder.
		if (meta instanceof AppMetadata) {
			builder = new AppLangItemBuilder(new DomainModelBinder(domainModel));
		}else {
			builder = new LangItemBuilder(new DomainModelBinder(domainModel));
		}
		builder.builderResouces(meta, null);
		return builder.getLocaleItemValues();
	}

	public static Map<String, String> queryLocaleMetaRes(IDataEntityType designerMetaType, String id, Lang lang) {
		Map<String, String> result = new HashMap<String,String>();
		List<Map<String, ILocaleValue<?>>> allRes = queryLocaleMetaRes(designerMetaType, id);
		String localeId = lang.toString();
		// All rows are flattened into one map, so if two rows share a key the later row's text
		// wins; null locale values are skipped, and a blank text is stored as an empty string so
		// the key still appears.
		for(Map<String, ILocaleValue<?>> row : allRes) {
			for(Map.Entry<String, ILocaleValue<?>> data : row.entrySet()) {
				ILocaleValue<?> localeValue = data.getValue();
				if(null != localeValue) {
					result.put(data.getKey(), StringUtils.isBlank(localeValue.getItem(localeId))?"":localeValue.getItem(localeId).toString());
				}
			}
		}
		return result;
	}

	public static Map<String, String> queryMatchLocaleMetaRes(IDataEntityType designerMetaType, String id, String value, Lang lang){
		// The comparator acts as a predicate, not an ordering: it returns 1 when the item text
		// contains the value and 0 otherwise, and the caller keeps an entry only for results above
		// 0, e.g. text "Sales Order" with value "Order" gives 1.
		return queryLocaleMetaRes(designerMetaType, id, lang.toString(), value, new Comparator<String>() {
			@Override
			public int compare(String l1, String l2) {
				if (l1 == null && l2 == null) {
					return 1;
				} else if (l1 == null || l2 == null) {
					return 0;
				} else {
					return l1.contains(l2) ? 1 : 0;
				}
			}
		});
	}

	/**
	 * 批量查询术语
	 */
	public static Map<String, Map<String, String>> batchQueryMatchLocaleMetaRes(IDataEntityType designerMetaType,
																				List<String> ids, List<String> terms, Lang lang) {
		Map<String, Map<String, String>> result = new HashMap<>();
		// Ids are queried one at a time, and an id with no matching item is left out of the
		// result.
		for (String id : ids) {
			Map<String, String> subMap = queryMatchLocaleMetaRes(designerMetaType, id, terms, lang);
			if (subMap != null && subMap.size() > 0) {
				result.put(id, subMap);
			}
		}
		return result;
	}

	/**
	 * 查询单个元数据下的所有匹配的术语
	 */
	public static Map<String, String> queryMatchLocaleMetaRes(IDataEntityType designerMetaType, String id, List<String> values,
															  Lang lang) {
		return queryLocaleMetaRes(designerMetaType, id, lang.toString(), values, new Comparator<String>() {
			@Override
			public int compare(String l1, String l2) {
				if (l1 == null && l2 == null) {
					return 1;
				} else if (l1 == null || l2 == null) {
					return 0;
				} else {
					return l1.contains(l2) ? 1 : 0;
				}
			}
		});
	}

	private static Map<String, String> queryLocaleMetaRes(IDataEntityType designerMetaType, String id,
														  String localeId, List<String> matchValues, Comparator<String> func) {
		Map<String, String> result = new HashMap<String, String>();
		List<Map<String, ILocaleValue<?>>> allRes = queryLocaleMetaRes(designerMetaType, id);
		for (Map<String, ILocaleValue<?>> row : allRes) {
			for (Map.Entry<String, ILocaleValue<?>> data : row.entrySet()) {
				if(data.getValue()==null) {
					continue;
				}
				// The labeled block ends the term loop at the first match; the stored text is the
				// item's own text, so later matches would only rewrite it. With terms
				// ["Bill","Order"] and text "Order Bill", "Bill" matches and the loop stops.
				all:{
				for (String matchValue : matchValues) {
					if(func.compare(String.valueOf(data.getValue().getItem(localeId)), matchValue)>0) {
						result.put(data.getKey(), String.valueOf(data.getValue().getItem(localeId)));
						break all;
					}
				}
				}
			}
		}
		return result;
	}

	private static Map<String, String> queryLocaleMetaRes(IDataEntityType designerMetaType, String id,
														  String localeId, String matchValue, Comparator<String> func) {
		Map<String, String> result = new HashMap<String, String>();
		List<Map<String, ILocaleValue<?>>> allRes = queryLocaleMetaRes(designerMetaType, id);
		for (Map<String, ILocaleValue<?>> row : allRes) {
			for (Map.Entry<String, ILocaleValue<?>> data : row.entrySet()) {
				if(data.getValue()==null) {
					continue;
				}
				if(func.compare(String.valueOf(data.getValue().getItem(localeId)), matchValue)>0) {
					result.put(data.getKey(), String.valueOf(data.getValue().getItem(localeId)));
				}
			}
		}
		return result;
	}

	/**
	 * 计算差量的国际化
	 */
	private static void buildDiffRes(Map<String, String> parent, Map<String, String> currentData) {
		// A null or empty parent leaves currentData unchanged; otherwise each key whose text
		// equals the parent's is removed, so parent {a:X, b:Y} and current {a:X, b:Z, c:W} leave
		// {b:Z, c:W}.
		if (null == parent || null == currentData || parent.isEmpty())
			return;
		for (Map.Entry<String, String> row : parent.entrySet()) {
			if (StringUtils.equals(row.getValue(), currentData.get(row.getKey()))) {
				currentData.remove(row.getKey());
			}
		}
	}

	/**
	 * 插入Term
	 */
	public static void applyTermRes(IDataEntityType designerMetaType, String id,
			String localeId, Map<String,String> resMap){
		//value为空的key先记录下来，后面清除
		List<String> restoreKeys = new ArrayList<String>();
		// A blank value in resMap means the key's stored text is to be dropped rather than set.
		for(Map.Entry<String,String> row : resMap.entrySet()){
			if(StringUtils.isBlank(row.getValue())){
				restoreKeys.add(row.getKey());
			}
		}
		Map<String,String> data = new HashMap<String,String>();
		MetadataReader reader = new MetadataReader();
		AbstractMetadata meta = (AbstractMetadata)reader.readMeta(id, designerMetaType, false, false);
		String parentId = meta.getParentId();
		Map<String,String> parentRes = null;
		// Without a parent id, parentRes stays null and buildDiffRes skips the diff.
		if(StringUtils.isNotBlank(parentId)){
			parentRes = MetadataDao.loadMetaTermByLang(designerMetaType, parentId, Lang.from(localeId), true);
		}
		//加载最新国际化
		data = MetadataDao.loadMetaTermByLang(designerMetaType, id, Lang.from(localeId), false);
		//加上新应用的国际化
		data.putAll(resMap);
		//还原处理
		restoreRes(data,restoreKeys);
		//获取差异部分
		buildDiffRes(parentRes, data);
		DcBinder binder = new DcBinder() {

			@Override
			public IDataEntityType tryBindToType(String typeName, Map<String, String> properties) {
				return OrmUtils.getDataEntityType(Map.class);
			}

		};
		binder.setLCId(localeId);
		//删除该元数据在该语言下已有的国际化
		String deleteSql = "delete from "+designerMetaType.getAlias()+"_Term where fid = ? and flocaleid = ?";
		SqlParameter[] parameters = new SqlParameter[]{
				new SqlParameter(":fid", Types.NVARCHAR,id),
				new SqlParameter(":flocaleid", Types.NVARCHAR,localeId)
		};
		SqlBuilder sbBuilder = new SqlBuilder();
		sbBuilder.append(deleteSql, parameters);
		DB.execute(DBRoute.meta, sbBuilder);
		//保存国际化
		String pkId = DB.genStringId(designerMetaType.getAlias()+"_Term");
		String strSQL = "INSERT INTO "+designerMetaType.getAlias()+"_Term(FPKID,FID,FDATA,FLOCALEID) VALUES (?, ?, ?,?)  ";
		// FDATA holds the whole merged map as JSON, so the row carries every override for this
		// locale, not only the ones just applied.
		SqlParameter[] params = new SqlParameter[]{
				new SqlParameter(":fpkid",Types.NCHAR,pkId),
				new SqlParameter(":fid",Types.NCHAR,id),
				new SqlParameter(":fdata",Types.NCLOB,SerializationUtils.toJsonString(data)),
				new SqlParameter(":flocaleid",Types.NCHAR,localeId)
		};
		DB.execute(DBRoute.meta, strSQL, params);
		// A fresh instance of the designer type picks what to rebuild: application metadata also
		// clears the portal app cache, form and entity metadata are rebuilt by id, and any other
		// type triggers no rebuild.
		Object type = designerMetaType.createInstance();
		if (type instanceof DesignAppMeta) {
			MetadataDao.rebuildRuntimeAppMetaById(id);
			MetadataDao.cleanAllPortalAppCache();
		} else if (type instanceof DesignFormMeta) {
			MetadataDao.rebuildRuntimeMetaById(id);
		} else if (type instanceof DesignEntityMeta) {
			MetadataDao.rebuildRuntimeMetaById(id);
		}

	}
	
	/**
	 * Runs after the merge, so a key sent blank ends with no stored text: stored {k1:Old, k3:T}
	 * plus resMap {k1:"", k2:New} gives {k2:New, k3:T}.
	 */
	private static void restoreRes(Map<String,String> resData,List<String> restoreKeys){
		if(null == restoreKeys || restoreKeys.isEmpty()) return;
		for(String key : restoreKeys){
			resData.remove(key);
		}
	}

}
