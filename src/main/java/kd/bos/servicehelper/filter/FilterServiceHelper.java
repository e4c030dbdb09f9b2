package kd.bos.servicehelper.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.list.query.SchemeQuery;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.user.UserService;
import kd.sdk.annotation.SdkPublic;

/**
 * 查询方案提供获取相关查询方案信息的Helper方法
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
@SdkPublic
public class FilterServiceHelper {
	
	// Static-only utility class; this constructor blocks instantiation.
	private FilterServiceHelper() {
		// 工具类，不允许实例化
	}

	/**
	 * 得到用户的查询方案
	 * 
	 * @param formid
	 *            表单标识
	 * @return
	 */
	public static List<FilterScheme> getSchemeList(String formid) {
		SchemeQuery schemeQuery = new SchemeQuery();
		// Bound to the current request's user, so a RequestContext must be present on the calling
		// thread.
		return schemeQuery.getScheme(formid, RequestContext.get().getUserId());
	}

	/**
	 * 得到预置的查询方案
	 * 
	 * @param formid
	 *            表单标识
	 * @return
	 */
	public static List<FilterScheme> getPreSchemeList(String formid) {
		SchemeQuery schemeQuery = new SchemeQuery();
		return schemeQuery.getPreScheme(formid);
	}

	/**
	 * 得到默认的查询方案
	 * 
	 * @param formid
	 *            表单标识
	 * @return
	 */
	public static FilterScheme getDefaultScheme(String formid) {
		SchemeQuery schemeQuery = new SchemeQuery();
		return schemeQuery.getDefaultScheme(formid, RequestContext.get().getUserId());
	}

	/**
	 * 得到查询方案
	 * 
	 * @param schemeId
	 *            查询方案标识
	 * @return
	 */
	public static FilterScheme getFilterSchemeById(String schemeId) {
		SchemeQuery schemeQuery = new SchemeQuery();
		return schemeQuery.getScheme(schemeId);
	}

	/**
	 * 根据查询方案得到相应的过滤条件
	 * 
	 * @param fs
	 *            查询方案
	 * @param entityTypeId
	 *            实体标识
	 * @param preFilter
	 *            预过滤条件
	 * @return
	 */
	public static QFilter getQFilterByFilterScheme(FilterScheme fs, String entityTypeId, QFilter preFilter) {
		return getQFilterByFilterScheme(fs, entityTypeId, preFilter, true);
	}

	/**
	 * 根据查询方案得到相应的过滤条件
	 * 
	 * @deprecated
	 * @param fs 查询方案
	 * @param entityTypeId 实体标识
	 * @param preFilter 预过滤条件
	 * @param isolationOrg 是否考虑隔离组织
	 * @return QFilter
	 * @see {@link FilterServiceHelper#getQFiltersByFilterScheme}
	 */
	@Deprecated
	public static QFilter getQFilterByFilterScheme(FilterScheme fs, String entityTypeId, QFilter preFilter,
			boolean isolationOrg) {
		// Passes an empty appId, matching the shorter count overloads.
		List<QFilter> qFilters = getQFiltersByFilterScheme(fs, entityTypeId, preFilter, isolationOrg, "");
		// The fold starts from null. An empty list, from a null scheme or an unknown entity type,
		// therefore makes this method return null.
		QFilter qFilterResult = null;
		for (QFilter qFilter : qFilters) {
			qFilterResult = FilterUtil.combineFilter(qFilterResult, qFilter);
		}
		return qFilterResult;
	}

	/**
	 * 根据查询方案得到相应的过滤条件
	 * 
	 * @param fs 查询方案
	 * @param entityTypeId 实体标识
	 * @param preFilter 预过滤条件
	 * @param isolationOrg 是否考虑隔离组织
	 * @param appId 应用标识
	 * @return List<QFilter>
	 * @see {@link PermissionFilterUtil#buildPermOrgFilter}
	 */ 
	@SuppressWarnings("unchecked")
	public static List<QFilter> getQFiltersByFilterScheme(FilterScheme fs, String entityTypeId, QFilter preFilter,
			boolean isolationOrg, String appId) {
		// Returns an empty list rather than null. getQFilterCount then counts with no conditions
		// at all, and preFilter and the organisation filter are dropped too.
		if (fs == null) {
			return new ArrayList<QFilter>();
		}
		MainEntityType dataType = EntityMetadataCache.getDataEntityType(entityTypeId);
		if (dataType == null) {
			return new ArrayList<QFilter>();
		}
		FilterCondition fc = new FilterCondition();
		FilterBuilder fb = new FilterBuilder(dataType, fc, true);
		fb.setTimeService(new TimeService());
		fb.setUserService(new UserService());
		// The scheme is a Base64-serialized list of maps. Every map needs non-empty FieldName and
		// Compare lists; a missing key throws NullPointerException.
		List<Map<String, List<Object>>> lstFilter = (List<Map<String, List<Object>>>) SerializationUtils
				.deSerializeFromBase64(fs.getScheme());
		for (Map<String, List<Object>> mapFilter : lstFilter) {
			// Only the first FieldName and Compare entries are used, while the whole Value list is
			// passed on.
			fb.addFilterField(mapFilter.get("FieldName").get(0).toString(), mapFilter.get("Compare").get(0).toString(),
					null, null, mapFilter.get("Value"), "");
		}
	
			// Must run after every field is added, because getQFilters and the main-org flags
			// below read its result.
			fb.buildFilter();
		
	
		List<QFilter> qFilters = fb.getQFilters();
		// preFilter is appended as given, so the list can hold a null entry.
		qFilters.add(preFilter);
		// 需要隔离组织时追加组织权限过滤
		if (isolationOrg) {
			// Built from flags set by buildFilter, so this step must stay after it.
			qFilters.add(PermissionFilterUtil.buildPermOrgFilter(dataType, fb.isContainMainOrg(), fb.isMainOrgNoLimit(),
					entityTypeId, appId));
		}
		return qFilters;
	}

	/**
	 * 根据查询方案返回数据条数
	 * 
	 * @param fs
	 *            查询方案
	 * @param formId
	 *            表单标识
	 * @param preFilter
	 *            预过滤条件
	 * @return int
	 */
	public static int getQFilterCount(FilterScheme fs, String formId, QFilter preFilter) {
		return getQFilterCount(fs, formId, preFilter, true);
	}

	/**
	 * 根据查询方案返回数据条数
	 * 
	 * @param fs 查询方案
	 * @param entityTypeId 表单标识
	 * @param preFilter 预过滤条件
	 * @param isolationOrg 是否考虑隔离组织
	 * @return  int
	 */
	public static int getQFilterCount(FilterScheme fs, String entityTypeId, QFilter preFilter, boolean isolationOrg) {
		return getQFilterCount(fs, entityTypeId, preFilter, isolationOrg, "");
	}

	/**
	 * 根据查询方案返回数据条数
	 * 
	 * @param fs 查询方案
	 * @param entityTypeId 表单标识
	 * @param preFilter 预过滤条件
	 * @param isolationOrg 是否考虑隔离组织
	 * @param appId 应用标识
	 * @return
	 */
	public static int getQFilterCount(FilterScheme fs, String entityTypeId, QFilter preFilter, boolean isolationOrg,
			String appId) {
		List<QFilter> qFilters = getQFiltersByFilterScheme(fs, entityTypeId, preFilter, isolationOrg, appId);
		// The helper's class name is the first count argument. The filters go in as an array, and
		// an empty array means every row is counted.
		return ORM.create().count(FilterServiceHelper.class.getName(), entityTypeId, qFilters.toArray(new QFilter[0]));
	}

	/**
	 * 根据查询方案返回数据条数
	 * 
	 * @param schemeId
	 *            查询方案标识
	 * @param entityTypeId
	 *            表单标识
	 * @param preFilter
	 *            预过滤条件
	 * @return
	 */
	public static int getQFilterCount(String schemeId, String entityTypeId, QFilter preFilter) {
		return getQFilterCount(schemeId, entityTypeId, preFilter, true);
	}

	/**
	 * 根据查询方案返回数据条数
	 * 
	 * @param schemeId
	 *            查询方案标识
	 * @param entityTypeId
	 *            表单标识
	 * @param preFilter
	 *            预过滤条件
	 * @param isolationOrg
	 *            是否考虑隔离组织
	 * @return
	 */
	public static int getQFilterCount(String schemeId, String entityTypeId, QFilter preFilter, boolean isolationOrg) {
		// If the id resolves to null, the count falls through to the unfiltered path described
		// above.
		FilterScheme fs = FilterServiceHelper.getFilterSchemeById(schemeId);
		return getQFilterCount(fs, entityTypeId, preFilter, isolationOrg);
	}

}
