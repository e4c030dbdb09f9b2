/*
 * Provides static and instance helpers for base data: exchange rates, work calendars,
 * measurement-unit conversion, accounting-system lookups and filters for controlled assistant
 * data. Most public methods fetch the IBaseDataService remote on every call and forward their
 * arguments unchanged. The local logic is in three groups. Exchange rates are read through ORM
 * queries with a direct-then-indirect fallback. Work calendars are built by climbing superior orgs
 * and laying personal entries over a shared calendar. Unit conversions merge generic and
 * material-specific ratios, mirror them, search chains, cache results in ThreadCache and may save
 * a found ratio back as a material multi-unit row.
 */
package kd.bos.servicehelper.basedata;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.basedata.cache.BaseDataCtrlCache;
import kd.bos.basedata.query.BasedataGroupManager;
import kd.bos.cache.CacheLoader;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.basedata.AssignQueryResponse;
import kd.bos.entity.basedata.BaseDataResponse;
import kd.bos.entity.basedata.CancelAssignResult;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.IBaseDataService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.sdk.annotation.SdkService;

/**
 * The class mixes static and instance methods. The work-calendar, tree and stub methods need an
 * instance, which is why checkWorkCalendarDateType creates one with new before calling
 * getWorkCalendar(Long).
 */
@KSObject
@SdkService(name = "基础数据服务")
public class BaseDataServiceHelper
{
	private static final String MEASUREUNITID = "measureunitid";
	private static final String MATERIALID = "materialid";
	private static final String BD_MULTIMEASUREUNIT = "bd_multimeasureunit";
	private static final String CONVERT_TYPE = "converttype";
	private static final String DESMUID = "desmuid";
	private static final String SRCMUID = "srcmuid";
	private static final String DENOMINATOR = "denominator";
	private static final String BD_MATERIAL = "bd_material";
	private static final String NUMERATOR = "numerator";
	/**
	 * Key used inside the in-memory conversion maps built by getConv and its helpers. CONVERT_TYPE
	 * ("converttype") is instead the property name on the entities, so the two must not be
	 * swapped.
	 */
	private static final String CONVERT_TYPE_KEY = "convertType";
	private static final String BASEUNIT = "baseunit";
	/**
	 * Name of the converttype SQL parameter. The three SQL helpers pass it alongside positional ?
	 * placeholders.
	 */
	private static final String FCONVERT_TYPE = ":fconverttype";
	private static final String PRECISION = "precision";
	private static final String BD_CTRLASSISTDATATYPE = "bd_ctrlassistdatatype";
	/**
	 * Middle part of the ThreadCache key built in getMUConv. The tenant code goes before it, and
	 * the material and unit ids go after it.
	 */
	private static final String THREAD_CACHE_KEY_UNIT_CONV = "bd_unit_convert_rate";
	private static Log logger = LogFactory.getLog(BaseDataServiceHelper.class);
	private static final String EXCHANGE_RATE = "exchangeRate";
	private static final String QUOTE_TYPE = "quoteType";
	/**
	 * The entity ids below are passed to ORM and query helpers. The strategy codes are plain
	 * strings compared elsewhere, and this file does not read them apart from the ones noted.
	 */
	public static final String defaultctrlstrategy_entityID = "bd_bddefctrlstrtgy";
	public static final String bdctrlstrtgy_entityID = "bd_bdctrlstrtgy";
	public static final String org_entityID = "bos_org";
	public static final String orgBiz_entityID = "bos_org_biz";
	public static final String managestrategy_createOrg = "2";
	public static final String managestrategy_cu = "1";
	public static final String ctrltype_assign = "D";
	public static final String ctrltype_share = "S";
	public static final String ctrlstrategy_cu_assign = "1";
	public static final String ctrlstrategy_cu_free_assign = "2";
	public static final String ctrlstrategy_ou_assign = "3";
	public static final String ctrlstrategy_ou_free_assign = "4";
	public static final String ctrlstrategy_global_share = "5";
	public static final String ctrlstrategy_cu_share = "6";
	public static final String ctrlstrategy_private = "7";
	public static final String baseDataUseRegSuffix = "UseReg";
	public static final String baseDataExcSuffix = "Exc";
	public static final String baseDataUseRangeSuffix = "_U";
	public static final String entityID_exchangeRate = "bd_exrate_tree";
	public static final String entityID_workCalendar = "bd_workcalendar";
	public static final String entityID_entityoporgview = "bd_entityoporgview";
	public static final String entityID_entitymeta = "bos_entitymeta";
	public static final String entityID_basedataview = "bd_basedataview";
	public static final String bos_user_entityID = "bos_user";
	private static final String ENTITY_BD_MEASURE_UNIT = "bd_measureunits";
	/**
	 * Selects the excval column in the five-argument getExchangeRate.
	 */
	public static final String ExRate_CONVERT_MODE_DIRECT = "1";
	/**
	 * Selects the indirectexrate column. The four-argument overload pairs this mode with swapped
	 * currency ids.
	 */
	public static final String ExRate_CONVERT_MODE_INDIRECT = "2";
	public static final String BD_ACCOUNTINGSYS = "bd_accountingsys";
	public static final String BD_ACCOUNTINGSYS_BASE = "bd_accountingsys_base";
	public static final String BD_ACCOUNTINGSYSVIEWSCH = "bd_accountingsysviewsch";
	public static final String DATA_STATUS = "status";
	public static final String DATA_STATUS_A = "A";
	public static final String DATA_STATUS_B = "B";
	public static final String DATA_STATUS_C = "C";
	public static final String ENTITYID_ORG_STRUCTURE = "bos_org_structure";
	/**
	 * Values of the target unit's precisionaccount field, which the BigDecimal getDesmuCount maps
	 * to RoundingMode.UP and DOWN. Any other value keeps HALF_UP.
	 */
	private static final String PRECISION_MODE_UP = "3";
	private static final String PRECISION_MODE_DOWN = "2";
	/**
	 * Datetype codes matched by checkWorkCalendarDateType. Workday is "1", half rest day "2", the
	 * value isWeekendDay checks is "3", and the value isRestDay checks is "4".
	 */
	private static final String DATETYPE_WORKDAY = "1";
	private static final String DATETYPE_HALFRESTDAY = "2";
	private static final String DATETYPE_HOLIDAY = "3";
	private static final String DATETYPE_RESTDAY = "4";

	/**
     * 获取基础数据扩展远程接口实例
     * 
     * @return
     */
	private static IBaseDataService getService()
	{
		// The service is looked up on every call and never stored, so each delegate below gets a
		// fresh reference from ServiceFactory.
		return ServiceFactory.getService(IBaseDataService.class);
	}

	/**
	 * 
	 * @param exchangeTableID
	 *            汇率表ID
	 * @param sourceCurrencyID
	 *            原币币种ID
	 * @param targetCurrencyID
	 *            目标币币种ID
	 * @param date
	 *            有效日期
	 * @return 汇率
	 */
	public static BigDecimal getExchangeRate(Long exchangeTableID, Long sourceCurrencyID, Long targetCurrencyID, Date date)
	{
		// Tries the direct rate for source to target first. Only when it is null or numerically
		// zero does the call swap the currencies and read the indirect column.
		BigDecimal exchangeRate = null;

		// 获取直接汇率
		exchangeRate = getExchangeRate(exchangeTableID, sourceCurrencyID, targetCurrencyID, ExRate_CONVERT_MODE_DIRECT, date);
		// compareTo is used instead of equals, so a stored 0.00 counts as zero even though its
		// scale differs from BigDecimal.ZERO.
		if (exchangeRate == null || exchangeRate.compareTo(BigDecimal.ZERO) == 0) {
			// 直接汇率为空或为0时，获取间接汇率
			exchangeRate = getExchangeRate(exchangeTableID, targetCurrencyID, sourceCurrencyID, ExRate_CONVERT_MODE_INDIRECT, date);
		}

		// Still null when neither the direct nor the swapped query finds a row.
		return exchangeRate;

	}

	/**
	 * @param exchangeTableID
	 *            汇率表ID
	 * @param sourceCurrencyID
	 *            原币币种ID
	 * @param targetCurrencyID
	 *            目标币币种ID
	 * @param convertMode
	 *            1:直接汇率; 2:间接汇率
	 * @param date
	 *            有效日期
	 * @return 汇率
	 */
	public static BigDecimal getExchangeRate(Long exchangeTableID, Long sourceCurrencyID, Long targetCurrencyID, String convertMode, Date date)
	{
		BigDecimal exchangeRate = null;
		// Builds an AND of exact-match filters on table, source currency, target currency and
		// enable flag. The date limits are added after it.
		ORM orm = ORM.create();
		List<QFilter> filterList = new ArrayList<QFilter>();
		filterList.add(new QFilter("exctable", "=", exchangeTableID));
		filterList.add(new QFilter("orgcur", "=", sourceCurrencyID));
		filterList.add(new QFilter("cur", "=", targetCurrencyID));
		filterList.add(new QFilter("enable", "=", "1"));
		// With a null date there is no effectivity limit, so the newest enabled row of any effect
		// date is used.
		if (date != null) {
			filterList.add(new QFilter("effectdate", "<=", date));
		}
		// 如果开启了汇率有效期，则新增一个有效期过滤
		if (date != null && ExchangeRateService.isEnableExchangeRateExpiryDate(exchangeTableID)) {
			filterList.add(new QFilter("expirydate", ">=", date));
		}

		String selectFields = "id,excval,indirectexrate";
		String orderBys = "effectdate desc";

		// Sorting on effectdate descending with a limit of 1 picks the most recent row whose
		// effect date is on or before the requested date.
		List<DynamicObject> list = orm.query(BaseDataServiceHelper.entityID_exchangeRate, selectFields, filterList.toArray(new QFilter[0]), orderBys, 1);
		if (list != null && !list.isEmpty()) {
			DynamicObject exchangeRateInfo = list.get(0);

			// A string switch, so a null convertMode throws NullPointerException. Any value other
			// than "1" or "2" falls to default and returns null.
			switch (convertMode) {
			case ExRate_CONVERT_MODE_DIRECT:

				// 直接汇率
				exchangeRate = exchangeRateInfo.getBigDecimal("excval");

				break;
			case ExRate_CONVERT_MODE_INDIRECT:

				// 间接汇率
				exchangeRate = exchangeRateInfo.getBigDecimal("indirectexrate");

				break;
			default:

				break;
			}
		}

		return exchangeRate;
	}

	/**
	 * 获取汇率
	 * 直接标价法与间接标价法两种情况，对于汇率表下的同一组币别，只能有一种报价方式
	 * 
	 * @param originalCurrency
	 *            原币
	 * @param targetCurrency
	 *            本位币
	 * @param exchangeRateType
	 *            汇率表id
	 * @param conversionDate
	 *            汇率日期
	 * @param quoteType
	 *            报价方式：true-直接标价法，false-间接标价法
	 * @return 汇率
	 */
	public static BigDecimal getExchangeRateByQuoteType(Long originalCurrency, Long targetCurrency, Long exchangeRateType, Date conversionDate,
			boolean quoteType)
	{
	    // Pure delegation. Which quote direction to use is left to the caller through the boolean.
	    return ExchangeRateService.getExchangeRateByQuoteType(originalCurrency, targetCurrency, exchangeRateType, conversionDate, quoteType);
	}

	/**
	 * 获取汇率及报价方式
	 * 
	 * @param originalCurrency
	 *            原币
	 * @param targetCurrency
	 *            本位币
	 * @param exchangeRateType
	 *            汇率表id
	 * @param conversionDate
	 *            汇率日期
	 * @return 汇率及报价方式
	 */
	public static Map<String, Object> getExchangeRateMap(Long originalCurrency, Long targetCurrency, Long exchangeRateType, Date conversionDate)
	{
		// Returns the quote direction and the rate together under the keys "quoteType" and
		// "exchangeRate", so callers know how to apply the rate.
		Map<String, Object> map = new HashMap<>(4);
		// 通过参数开启取两种汇率优先
		boolean quoteType = ExchangeRateService.getRateConversionConfig(originalCurrency, targetCurrency, conversionDate);
		map.put(QUOTE_TYPE, quoteType);
		BigDecimal rate = ExchangeRateService.getExchangeRateByQuoteType(originalCurrency, targetCurrency, exchangeRateType, conversionDate, quoteType);
		map.put(EXCHANGE_RATE, rate);
		return map;
	}

	/**
	 * 获取汇率优先
	 * 
	 * @param originalCurrency
	 *            原币
	 * @param targetCurrency
	 *            本位币
	 * @param conversionDate
	 *            汇率日期
	 * @return true-直接标价法，false-间接标价法
	 */
	public static boolean getRateConversionConfig(Long originalCurrency, Long targetCurrency, Date conversionDate)
	{
	    return ExchangeRateService.getRateConversionConfig(originalCurrency, targetCurrency, conversionDate);
	}

	/**
	 * 判断汇率表是否可以维护汇率
	 * 
	 * @param exRateTableId
	 *            汇率表ID
	 * @return
	 */
	public static boolean canModifyExchangeRate(Long exRateTableId)
	{
		return ExchangeRateService.canModifyExchangeRate(exRateTableId);
	}

	/**
	 * 是否开启了间接汇率基础设置
	 * 
	 * @return
	 */
	public static boolean isEnableIndirectRateConversion()
	{
		return ExchangeRateService.isEnableIndirectRateConversion();
	}

	// ************************树形组件相关**************************
	public IOperationResult deleteFormGroup(Object[] ids, GroupProp prop)
	{

		// A new manager is created on every call, so no state is kept between group deletions or
		// tree moves.
		BasedataGroupManager manager = new BasedataGroupManager();
		return manager.deleteFormGroup(ids, prop);
	}

	public boolean treeNodeUpdate(Object currentId, Object newParentId, GroupProp prop)
	{
		BasedataGroupManager manager = new BasedataGroupManager();
		return manager.treeNodeUpdate(currentId, newParentId, prop);
	}

	// ************************工作日历相关**************************
	/**
	 * 依据组织获取工作日历
	 * 
	 * @param orgId
	 * @return
	 */
	public DynamicObject getWorkCalendar(Long orgId)
	{
		// No date range, so the whole calendar is returned. The accumulator map and list are fresh
		// because getWorkCalendarByOrg fills them while it recurses.
		DynamicObject workCalendar = getWorkCalendarByOrg(orgId, false, null,
				new HashMap<String, String>(), new LinkedList<DynamicObject>(), null,
				null);

		return workCalendar;
	}

	/**
	 * 根据组织到一段时间的工作日历
	 * 
	 * @param orgId
	 * @param startDate
	 * @param endDate
	 * @param dateTypeSet
	 *            保留的日期类型，为空时全部保留
	 * @return 按日期排序的工作日历
	 */
	public static DynamicObject getWorkCalendar(Long orgId, Date startDate, Date endDate, Set<String> dateTypeSet)
	{
		// Same recursive lookup as the instance overload. The range limits both which calendars
		// match and which entries are kept.
		DynamicObject workCalendar = getWorkCalendarByOrg(orgId, false, null,
				new HashMap<String, String>(), new LinkedList<DynamicObject>(), startDate,
				endDate);
		if (workCalendar != null) {
			DynamicObjectCollection dateentry = workCalendar.getDynamicObjectCollection("dateentry");
			if (dateentry != null && !dateentry.isEmpty()) {
				Iterator<DynamicObject> iterator = dateentry.iterator();
				while (iterator.hasNext()) {
					DynamicObject object = iterator.next();
					String datetype = object.getString("datetype");
					// A null set keeps every entry. Otherwise only entries whose datetype is in
					// the set survive.
					if (dateTypeSet == null || dateTypeSet.contains(datetype)) {
						continue;
					}

					// 删除指定日期类型之外的工作类型类型
					iterator.remove();
				}

				// Sorting is needed because the merged calendar lists personal entries first and
				// shared entries after them, so after the merge it is not in date order.
				sortCalendar(dateentry);
			}
		}

		return workCalendar;
	}

	/**
	 * Sorts in place by workdate timestamp, ascending.
	 */
	private static void sortCalendar(DynamicObjectCollection workCalendar)
	{
		if (workCalendar != null && workCalendar.size() != 0) {
			workCalendar.sort((o1, o2) -> {
				long t1 = o1.getDate("workdate").getTime();
				long t2 = o2.getDate("workdate").getTime();

				return Long.compare(t1, t2);
			});
		}
	}

	/**
	 * @param orgId
	 * @param haveWork
	 * @param workCalendar
	 * @param dateMap
	 * @param personalCalendar
	 * @param start
	 * @param end
	 * @return
	 */
	private static DynamicObject getWorkCalendarByOrg(Long orgId, boolean haveWork,
			DynamicObject workCalendar, Map<String, String> dateMap,
			List<DynamicObject> personalCalendar, Date start, Date end)
	{
		// 获取所有组织共享工作日历
		QFilter orgIdFilter = new QFilter("createorg", "=", orgId);
		// The date filter is added only when both bounds are present. It limits the calendar
		// headers that match to those with an entry in range, and filterCalendarDate then trims
		// the entries themselves.
		if (start != null && end != null) {
			// 添加上日历时间过滤
			QFilter startDateFilter = new QFilter("dateentry.workdate", ">=", start);
			QFilter endDateFilter = new QFilter("dateentry.workdate", "<=", end);
			orgIdFilter.and(startDateFilter).and(endDateFilter);
		}

		// The shared calendar (isindividuation 0) is loaded only while none has been found.
		// haveWork travels through the recursion, so the nearest org that has one wins and shared
		// calendars of higher orgs are ignored.
		if (!haveWork) {
			QFilter workFilter = new QFilter("isindividuation", "=", "0");
			QFilter filters[] = {orgIdFilter, workFilter};
			workCalendar = BusinessDataServiceHelper.loadSingle(entityID_workCalendar, filters);
			if (workCalendar != null) {
				filterCalendarDate(workCalendar, start, end);
				haveWork = true;
			}
		}

		// 获取当前组织个人工作日历
		QFilter personalFilter = new QFilter("isindividuation", "=", "1");
		QFilter filters[] = {orgIdFilter, personalFilter};
		DynamicObject personalWorkCalendar = BusinessDataServiceHelper.loadSingle(entityID_workCalendar, filters);
		if (personalWorkCalendar != null) {
			filterCalendarDate(personalWorkCalendar, start, end);
			// Dates are compared by their day string, so two entries with different times on the
			// same day are treated as one day.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			DynamicObjectCollection dateentry = personalWorkCalendar.getDynamicObjectCollection("dateentry");
			for (DynamicObject date : dateentry) {

				String dateKey = df.format(date.getDate("workdate"));

				// 优先取子级
				if (!dateMap.containsKey(dateKey)) {
					// Only the first entry seen for a day is kept. Because the recursion starts at
					// the requested org, a child's personal entry overrides a parent's entry for
					// the same day.
					dateMap.put(dateKey, date.getString("datetype"));
					personalCalendar.add(date);
				}
			}
		}

		// 获取上级组织所有工作日历
		List<Long> superiorOrgs = OrgUnitServiceHelper.getSuperiorOrgs("01", orgId);
		if (superiorOrgs != null && superiorOrgs.size() > 0) {
			// Each level returns the recursive call's result, so the merge below runs only once,
			// at the topmost org with no superior.
			return getWorkCalendarByOrg(superiorOrgs.get(0), haveWork, workCalendar,
					dateMap, personalCalendar, start, end);
		}

		// 是否有共享工作日历
		if (haveWork == false) {
			// No shared calendar was found anywhere on the chain. workCalendar is still null, so
			// null is returned and the collected personal entries are discarded.
			return workCalendar;
		}

		// No personal entries were collected, so the shared calendar is returned as loaded (and
		// already range-trimmed).
		if (personalCalendar.size() == 0) {
			return workCalendar;
		}

		// 组装提前设置的组织日历和个人工作日历
		DynamicObjectCollection newWorkCalendar = new DynamicObjectCollection();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		for (DynamicObject date : personalCalendar) {
			newWorkCalendar.add(date);
		}
		DynamicObjectCollection orgCalendar = workCalendar.getDynamicObjectCollection("dateentry");
		for (DynamicObject date : orgCalendar) {
			String dateKey = df.format(date.getDate("workdate"));
			if (!dateMap.containsKey(dateKey)) {
				newWorkCalendar.add(date);
			}
		}
		// Replaces the entry collection on the loaded shared calendar object, so the returned
		// object mixes entries from several calendars.
		workCalendar.set("dateentry", newWorkCalendar);
		return workCalendar;
	}

	/**
	 * Removes entries outside start..end. Both ends are inclusive, and each workdate is compared
	 * as a full timestamp.
	 */
	private static void filterCalendarDate(DynamicObject calendar, Date start,
			Date end)
	{
		// Without both bounds, no trimming is done.
		if (start == null || end == null) {
			return;
		}

		DynamicObjectCollection dateentry = calendar.getDynamicObjectCollection("dateentry");
		if (dateentry == null || dateentry.size() == 0) {
			return;
		}

		Iterator<DynamicObject> iterator = dateentry.iterator();
		while (iterator.hasNext()) {
			DynamicObject object = iterator.next();
			Date date = object.getDate("workdate");
			// Example: with start and end both at midnight of one day, only an entry stamped
			// exactly at that midnight survives.
			if (date.compareTo(start) >= 0 && date.compareTo(end) <= 0) {
				continue;
			}

			iterator.remove();
		}
	}

	/**
	 * 批量获取组织工作日历
	 * 
	 * @param orgIds
	 * @return
	 */
	public Map<Long, DynamicObject> getWorkCalendarBatch(List<Long> orgIds)
	{
		// Runs one full recursive lookup per org with fresh accumulators. If an id repeats, the
		// later result replaces the earlier one in the map.
		Map<Long, DynamicObject> workCalendarMap = new HashMap<Long, DynamicObject>(orgIds.size());
		for (Long id : orgIds) {
			workCalendarMap.put(id, getWorkCalendarByOrg(id, false, null,
					new HashMap<String, String>(), new LinkedList<DynamicObject>(),
					null, null));
		}

		return workCalendarMap;
	}

	/**
	 * 获取对应组织的工作日历 为compitition部门对应的工作日历为准
	 * 
	 * @param orgId
	 * @param startDate
	 * @param endDate
	 * @return 工作日历
	 */
	public DynamicObject getWorkCalendar(Long orgId, Date startDate, Date endDate)
	{
		DynamicObject workCalendar = null;
		// Clones before changing the time fields so the caller's Date objects are left alone.
		// Hours, minutes and seconds are set to zero in the default time zone, which makes
		// whole-day bounds line up with calendar entries stored at midnight.
		startDate = (Date) startDate.clone();
		startDate.setHours(0);
		startDate.setMinutes(0);
		startDate.setSeconds(0);
		endDate = (Date) endDate.clone();
		endDate.setHours(0);
		endDate.setMinutes(0);
		endDate.setSeconds(0);

		// Passes the normalized bounds so both the header filter and filterCalendarDate compare
		// against midnight values.
		workCalendar = getWorkCalendarByOrg(orgId, false, null,
				new HashMap<String, String>(), new LinkedList<DynamicObject>(), startDate,
				endDate);

		return workCalendar;
	}

	/**
	 * 根据基础数据的待校验组织属性字段标识获取映射的基础数据字段标识，待校验组织属性字段标识就是在其它普通字段上选择的基础数据类型字段属性，其映射的基础数据字段标识则是本身的基础数据类型字段属性
	 * 
	 * @param entityType
	 *            基础数据标识
	 * @param operationKey
	 *            操作标识
	 * @return 基础数据字段的标识
	 */
	public static String getVerifyOrgPropertyName(String entityType, String operationKey)
	{
		// From here, most methods follow one pattern: fetch the service, forward the arguments and
		// return whatever comes back, with no local checks.
		IBaseDataService service = getService();
		return service.getVerifyOrgPropertyName(entityType, operationKey);
	}

	/**
	 * 用于取得基础数据表下，创建组织Filter
	 * 
	 * @param entityID
	 *            需要控制的基础数据id
	 * @param orgID
	 *            组织ID
	 * @return Filter
	 */
	public QFilter getBaseDataCreaterOrgFilter(String entityID, Long orgID)
	{
		// 创建组织字段
		return getBaseDataProFilter(entityID, orgID, "createorg");
	}

	/**
	 * 用于传递一个基础数据的实体，生成一个是否在集合里的QFilter
	 * 
	 * @param entityID
	 * @param orgID
	 * @return 再集合表里，则补入，否则不入
	 */
	public static QFilter getBaseDataIdInFilter(String entityID, Long orgID)
	{
		IBaseDataService service = getService();
		return service.getBaseDataIdInFilter(entityID, orgID);
	}

	/**
	 * 用于取得用户有权访问的组织，生成一个检索基础数据的Filter，没有将count等于0的去掉
	 * 
	 * @param entityID
	 * @param orgID
	 *            当前组织
	 * @return Filter
	 */
	public static QFilter getBaseDataFilter(String entityID, Long orgID)
	{
		IBaseDataService service = getService();
		return service.getBaseDataFilter(entityID, orgID);
	}

	/**
	 * 创建基础数据下拉过滤器<br>
	 * 1.当前组织核准的记录<br>
	 * 2.分配的记录
	 * 
	 * @param entityId
	 *            基础数据ID
	 * @param currUserOrgID
	 *            当前用户所属组织ID
	 * @param customFilter
	 *            额外自定义过滤器
	 * @return 基础数据下拉过滤器
	 */
	public static QFilter getLookUpListFilter(String entityId, Long currUserOrgID, QFilter customFilter)
	{
		IBaseDataService service = getService();
		return service.getLookUpListFilter(entityId, currUserOrgID, customFilter);
	}

	/**
	 * 用于取得用户组织列表的组织的检索基础数据的Filter，没有将count等于0的去掉
	 * 
	 * @param entityID
	 * @param userOrgList
	 *            所要查询的基础数据组织相关列表
	 * @param isRemoveDup
	 *            是否将重复的组织过滤掉
	 * @return Filter
	 */
	public static QFilter getBaseDataFilter(String entityID, List<Long> userOrgList, boolean isRemoveDup)
	{
		IBaseDataService service = getService();
		return service.getBaseDataFilter(entityID, userOrgList, isRemoveDup);
	}

	/**
	 * 【刷新缓存】刷新基础数据缓存中基础数据的使用组织集合
	 * 
	 * @param entityId
	 *            基础数据ID
	 * @param orgIDList
	 *            组织ID列表
	 */
	public static void refreshBaseDataUseRange(String entityId, List<Long> orgIDList)
	{
		IBaseDataService service = getService();
		service.refreshBaseDataUseRange(entityId, orgIDList);
	}

	/**
	 * 用于取得创建组织的组织，生成一个检索基础数据的Filter，没有将count等于0的去掉
	 * 
	 * @param entityID
	 * @param orgID
	 *            组织ID
	 * @param property
	 *            获取什么属性的数据，可以是分配组织属性或者创建组织属性
	 * @return Filter
	 */
	public static QFilter getBaseDataProFilter(String entityID, Long orgID, String property)
	{
		IBaseDataService service = getService();
		return service.getBaseDataProFilter(entityID, orgID, property);
	}

	/**
	 * 获取基础资料所有已使用组织
	 * 
	 * @param entityType
	 *            基础资料EntityId
	 * @return 基础资料所有已使用组织
	 */
	public static DynamicObjectCollection getAllUseOrg(String entityType)
	{
		IBaseDataService service = getService();
		return service.getAllUseOrg(entityType);
	}

	/**
	 * 用于取授权表的字段名
	 * 
	 * @return String 字段名
	 */
	protected String getDataBaseFieldName()
	{
		// Fixed column name, independent of any entity. The same holds for getUsingOrgFieldName
		// below.
		String dataBaseFieldName = "FDataID";

		return dataBaseFieldName;
	}

	/**
	 * 用于取可用组织表的字段名
	 * 
	 * @return String 字段名
	 */
	protected String getUsingOrgFieldName()
	{
		String usingOrgFieldName = "fuseorgid";

		return usingOrgFieldName;
	}

	/**
	 * 用于通过数据ID，取得授权表名称
	 * 
	 * @param entityID 数据ID
	 * 
	 * @return String 表名
	 */
	protected static String getDataBaseUsingTableName(String entityID)
	{
		String dataBaseUsingTableName = "T_BD_MaterialPurchasUse";

		return dataBaseUsingTableName;
	}

	/**
	 * 
	 * @param entityID 业务数据entityID
	 * @param dataIDs 业务记录列表
	 * @param orgList 被分配组织列表
	 * @return Map
	 * -------Key：基础数据Id
	 * -------Value：分配组织列表
	 */
	@Deprecated
	public static Map<Long, List<Long>> batchAssign(String entityID, List<Long> dataIDs, List<Long> orgList)
	{
        IBaseDataService service = getService();
        // The service returns, for each data id, a map keyed by target org id with a string value.
        Map<Long, Map<Long, String>> map = service.batchAssign(entityID, dataIDs, orgList);
        Map<Long, List<Long>> newMap = new HashMap<Long, List<Long>>(map.size());
        for (Map.Entry<Long, Map<Long, String>> entry : map.entrySet()) {
            // Only the org key set is kept. The string values are dropped, so every org in the
            // inner map becomes a list entry whatever its value was.
            Set<Long> set = entry.getValue().keySet();
            List<Long> orgIds = new ArrayList<Long>(set);
            newMap.put(entry.getKey(), orgIds);
        }
		return newMap;
	}

    /**
	 *
	 * 
	 * @param entityID 业务数据entityID
	 * @param currentOrgId 分配组织
	 * @param dataIDs 业务记录列表
	 * @param orgList 被分配组织列表
	 * @return Map
	 * -------Key：基础数据Id
	 * -------Value：分配组织列表
	 */
	@Deprecated
	public static Map<Long, List<Long>> batchAssign(String entityID, Long currentOrgId, List<Long> dataIDs, List<Long> orgList)
	{
        IBaseDataService service = getService();
        // Same flattening as the overload without an org id. Only the service call changes, adding
        // the assigning org.
        Map<Long, Map<Long, String>> map = service.batchAssign(entityID, currentOrgId, dataIDs, orgList);
        Map<Long, List<Long>> newMap = new HashMap<Long, List<Long>>(map.size());
        for (Map.Entry<Long, Map<Long, String>> entry : map.entrySet()) {
            Set<Long> set = entry.getValue().keySet();
            List<Long> orgIds = new ArrayList<Long>(set);
            newMap.put(entry.getKey(), orgIds);
        }
        return newMap;
	}

    /**
     * 基础数据批量分配
     * @param entityID 基础数据类型
     * @param dataIDs 基础数据Id
     * @param orgList 分配组织
     * @return 分配结果(分配组织为Key，若分配失败，Value为失败原因多语key)(基础数据Id为Key)
     */
    public static Map<Long, Map<Long, String>> batchAssignWithDetail(String entityID, List<Long> dataIDs,
        List<Long> orgList){
        IBaseDataService service = getService();
        // Unlike the deprecated batchAssign overloads, this returns the service's nested map
        // unchanged, so the per-org strings are kept.
        return service.batchAssign(entityID, dataIDs, orgList);
    }
    
    /**
     * 基础数据批量分配
     * @param entityID 基础数据类型
     * @return 分配结果(分配组织为Key，若分配失败，Value为失败原因多语key)(基础数据Id为Key)
     */
    public static Map<Long, Map<Long, String>> batchAssignWithDetail(String entityID, Long currentOrgId,
        List<Long> dataIDs, List<Long> orgList){
        IBaseDataService service = getService();
        return service.batchAssign(entityID, currentOrgId, dataIDs, orgList);
    }

	@Deprecated
	public void batchUnAssign(String entityID, Long[] dataID, Long[] orgID)
	{
		// 暂时不提供该方法
	}

	public static void handleDisable(String entityID, DynamicObject[] objs)
	{
		IBaseDataService service = getService();
		// The array is forwarded as-is. Whether an empty array does anything is decided by the
		// service.
		service.handleDisable(entityID, objs);
	}

	public static boolean handleEnable(String entityID, DynamicObject[] objs)
	{
		IBaseDataService service = getService();
		// The boolean comes straight from the service.
		return service.handleEnable(entityID, objs);
	}

	/**
	 * 获取分配受益范围 【系统保留方法，不对外开放】
	 * @param dataInfo
	 * @param orgID
	 * @param creatorID
	 * @return
	 */
	public static List<Long> getAssignUseOrgSet(DynamicObject dataInfo, Long orgID, Long creatorID)
	{
		IBaseDataService service = getService();
		return service.getAssignUseOrgSet(dataInfo, orgID, creatorID);
	}

	/**
	 * 基础数据分配(非核准状态)后调用该方法，后台引用逻辑中如果要手工调用该方法，则某些场景下会无法触发其他引用的插件，导致业务数据异常: 例如：
	 * 基础资料的核准前(以及自引控制中拥有独享策略值的操作的引用时机)如果引用由业务单据发起，则该场景下可以手工调用本方法 基础资料的分配后（分配成功后）则不应该手工调用本方法
	 * 
	 * @param dataInfo
	 *            分配的数据主键信息
	 * @param orgID
	 *            组织ID
	 * @param createorgId
	 *            创建组织ID
	 * @return 无返回
	 */
	public static void baseDataAssignHandler(DynamicObject dataInfo, Long orgID, Long createorgId)
	{
		IBaseDataService service = getService();
		// Forwards the assignment event. The Javadoc warns that calling this by hand at the wrong
		// stage can skip other reference plugins.
		service.baseDataAssignHandler(dataInfo, orgID, createorgId);
	}

	/**
	 * 基础数据新增后调用该方法，后台引用逻辑中如果要手工调用该方法，则某些场景下会无法触发其他引用的插件，导致业务数据异常
	 * 
	 * @param dataInfo
	 *            新增的数据主键信息
	 * @return
	 */
	public static void baseDataAddnewHandler(DynamicObject dataInfo, Long createOrgID)
	{
		IBaseDataService service = getService();
		service.baseDataAddnewHandler(dataInfo, createOrgID);
	}

	public static void baseDataAddnewHandler(DynamicObject[] objs)
	{
		IBaseDataService service = getService();
		// Array form of the add-new handler, with no create org argument.
		service.baseDataAddnewHandler(objs);
	}

	/**
	 * 基础数据新增组织后调用该方法，后台引用逻辑中如果要手工调用该方法，则某些场景下会无法触发其他引用的插件，导致业务数据异常
	 * 
	 * @param dataInfo
	 *            新增组织的数据主键信息
	 * @return 无
	 */
	public static void baseDataOrgChangeHandler(DynamicObject dataInfo)
	{
		IBaseDataService service = getService();
		service.baseDataOrgChangeHandler(dataInfo);
	}

	/**
	 * 基础数据提交后调用该方法，后台引用逻辑中如果要手工调用该方法，则某些场景下会无法触发其他引用的插件，导致业务数据异常
	 * 
	 * @param dataInfo
	 *            提交的数据主键信息
	 * @return 不返回任何内容
	 */
	public static void baseDataSubmitHandler(DynamicObject dataInfo, Long createOrgID)
	{
		IBaseDataService service = getService();
		service.baseDataSubmitHandler(dataInfo, createOrgID);
	}

	public static void baseDataSubmitHandler(DynamicObject[] datas)
	{
		IBaseDataService service = getService();
		// Array form of the submit handler.
		service.baseDataSubmitHandler(datas);
	}

	/**
	 * 基础数据核准后调用该方法，后台引用逻辑中如果要手工调用该方法，则某些场景下会无法触发其他引用的插件，导致业务数据异常
	 * 
	 * @param dataInfo
	 *            核准的数据主键信息
	 * @return 不返回任何内容
	 */
	public static void baseDataAuditHandler(DynamicObject dataInfo, Long createOrgID)
	{
		IBaseDataService service = getService();
		service.baseDataAuditHandler(dataInfo, createOrgID);
	}

	public static void baseDataAuditHandler(DynamicObject[] datas)
	{
		IBaseDataService service = getService();
		// Array form of the audit handler.
		service.baseDataAuditHandler(datas);
	}

	/**
	 * 【系统保留方法，不对外开放】基础数据切换控制策略时调用该方法，后台引用逻辑中如果要手工调用该方法，则某些场景下会无法触发其他引用的插件，导致业务数据异常
	 * 
	 * @param dataInfo
	 *            切换控制策略的数据
	 * @return 不返回任何内容
	 */
	public static void baseDataCtrlChangeHandler(DynamicObject dataInfo)
	{
		IBaseDataService service = getService();
		service.baseDataCtrlChangeHandler(dataInfo);
	}

	public static void baseDataCtrlChangeHandler(List<DynamicObject> dataInfoList)
	{
		IBaseDataService service = getService();
		// List form of the control-strategy change handler.
		service.baseDataCtrlChangeHandler(dataInfoList);
	}

	/**
	 * 【系统保留方法，不对外开放】清除基础资料缓存数据
	 * 
	 * @param dataInfo
	 * @return 不返回任何内容
	 */
	public static void clearCache(DynamicObject dataInfo)
	{
		IBaseDataService service = getService();
		service.clearCache(dataInfo);
	}

	public static void clearCache(DynamicObject[] datas)
	{
		IBaseDataService service = getService();
		// Array form of cache clearing.
		service.clearCache(datas);
	}

    /**
	 * 获取默认的控制策略定义 【系统保留方法，不对外开放】
	 * 
	 * @param entityID
	 * @return
	 */
	public static DynamicObject getDefaultCtrlStrtgy(String entityID)
	{
		IBaseDataService service = getService();
		return service.getDefaultCtrlStrtgy(entityID);
	}

	/**
	 * 获取基础资料控制策略list视图实体标识
	 * 
	 * @param entityID
	 * @return
	 */
	public static DynamicObject getCtrlview(String entityID)
	{
		IBaseDataService service = getService();
		return service.getCtrlview(entityID);
	}

	/**
	 * 【系统保留方法，不对外开放】
	 * 
	 * @param dataInfos
	 */
	public static void baseDataDeleteHandler(DynamicObject[] dataInfos)
	{
		IBaseDataService service = getService();
		service.baseDataDeleteHandler(dataInfos);
	}

	/**
	 * 【系统保留方法，不对外开放】
	 * 
	 * @param dataInfo
	 */
	public static void baseDataDeleteHandler(DynamicObject dataInfo, Long orgID)
	{
		IBaseDataService service = getService();
		// Single-object delete handler, which also takes the org id.
		service.baseDataDeleteHandler(dataInfo, orgID);
	}

	/**
	 * 【系统保留方法，不对外开放】组织新增后，处理基础资料授权数据
	 * 
	 * @param orgId
	 */
	public static void orgAddnewHandler(Long orgId)
	{
		IBaseDataService service = getService();
		service.orgAddnewHandler(orgId);
	}

	/**
	 * 【系统保留方法，不对外开放】组织新增后，按组织视图处理基础资料授权数据
	 * 
	 * @param orgViewId
	 * @param orgs
	 */
	public static void orgAddnewHandler(Long orgViewId, List<Long> orgs)
	{
		IBaseDataService service = getService();
		// Org-view form of the new-org handler. The view id and org list go to the service
		// together.
		service.orgAddnewHandler(orgViewId, orgs);
	}

	/**
	 * 【系统保留方法，不对外开放】基础数据切换管理组织后处理
	 * 
	 * @param dataInfo
	 */
	public static void handleManageOrg(DynamicObject dataInfo)
	{
		IBaseDataService service = getService();
		service.handleManageOrg(dataInfo);
	}

	/**
	 * 【系统保留方法，不对外开放】获取基础数据的控制策略
	 * 
	 * @param dataInfo
	 * @return 控制策略信息
	 */
	public static DynamicObject getCtrlStrtgy(DynamicObject dataInfo)
	{
		IBaseDataService service = getService();
		return service.getCtrlStrtgy(dataInfo);
	}

	/**
	 * 根据组织获取工作日历版本
	 * 
	 * @param orgId
	 * @return
	 */
	public String getWorkCalendarVersion(Long orgId)
	{
		return null;
	}

	/**
	 * 判断在指定组织工作日历下指定日期的指定工作日期类型是否匹配
	 * 
	 * @param orgId
	 *            组织ID
	 * @param dateType
	 *            工作日期类型
	 * @param date
	 *            指定日期
	 * @return boolean true为匹配，false为不匹配
	 */
	public static boolean checkWorkCalendarDateType(Long orgId, Date date, String dateType)
	{
		// Any null org, null date or empty type gives false without touching the calendar.
		if (null == orgId || null == date || StringUtils.isEmpty(dateType)) {
			return false;
		}

		BaseDataServiceHelper baseDataServiceHelper = new BaseDataServiceHelper();
		// Uses the full merged calendar with no date range, so personal overrides from the org
		// chain are already applied.
		DynamicObject workCalendar = baseDataServiceHelper.getWorkCalendar(orgId);
		if (workCalendar == null) {
			return false;
		}

		// Maps each day string to its datetype. If two entries share a day, the later one in the
		// collection wins.
		Map<String, String> dateMap = new HashMap<>();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		DynamicObjectCollection dateentry = workCalendar.getDynamicObjectCollection("dateentry");
		if (null != dateentry && dateentry.size() > 0) {
			for (DynamicObject obj : dateentry) {
				dateMap.put(df.format(obj.getDate("workdate")), obj.getString("datetype"));
			}
		}

		// Compares at day level. A day with no entry gives a null lookup and therefore false.
		// Example: dateType "1" and an entry of type "1" on that day give true.
		return dateType.equals(dateMap.get(df.format(date)));
	}

	/**
	 * 判断在指定组织工作日历下指定日期是否工作日</br>
	 * 
	 * @param orgId
	 *            组织ID
	 * @param checkDate
	 *            指定日期
	 * @return boolean true为工作日，false为不是
	 */
	public static boolean isWorkDay(Long orgId, Date checkDate)
	{
		// Workday check using code "1".
		return checkWorkCalendarDateType(orgId, checkDate, DATETYPE_WORKDAY);
	}

	/**
	 * 判断在指定组织工作日历下指定日期是否周末（假期）</br>
	 * 
	 * @param orgId
	 *            组织ID
	 * @param checkDate
	 *            指定日期
	 * @return boolean true为周末（假期），false为不是(工作日或休息日)
	 */
	public static boolean isRestDay(Long orgId, Date checkDate)
	{
		// Uses code "4".
		return checkWorkCalendarDateType(orgId, checkDate, DATETYPE_RESTDAY);
	}

	/**
	 * 判断在指定组织工作日历下指定日期是否休息日</br>
	 * 
	 * @param orgId
	 *            组织ID
	 * @param checkDate
	 *            指定日期
	 * @return boolean true为休息日，false为不是
	 */
	public static boolean isWeekendDay(Long orgId, Date checkDate)
	{
		// Uses code "3".
		return checkWorkCalendarDateType(orgId, checkDate, DATETYPE_HOLIDAY);
	}

	/**
	 * 判断在指定组织工作日历下指定日期是否休半天日</br>
	 * 
	 * @param orgId
	 *            组织ID
	 * @param checkDate
	 *            指定日期
	 * @return boolean true为休半天日，false为不是
	 */
	public static boolean isHalfWorkDay(Long orgId, Date checkDate)
	{
		// Uses code "2".
		return checkWorkCalendarDateType(orgId, checkDate, DATETYPE_HALFRESTDAY);
	}

	/**
	 * 计算在时间段内的假期天数
	 * @param orgID 组织ID
	 * @param start 起始时间
	 * @param end 结束时间
	 * @return 假期天数
	 */
	public int getCalHolidays(Long orgID, Date start, Date end) {
		return 0;
	}

	/**
	 * 计算在时间段内的休息日天数
	 * @param orgID 组织ID
	 * @param start 起始时间
	 * @param end 结束时间
	 * @return 休息天数
	 */
	public int getCalRestDays(Long orgID, Date start, Date end) {
		return 0;
	}

	/**
	 * 计算在时间段内的工作日天数
	 * @param orgID 组织ID
	 * @param start 起始时间
	 * @param end 结束时间
	 * @return 工作日天数
	 */
	public int getCalWorkDays(Long orgID, Date start, Date end) {
		return 0;
	}

	/**
	 * 判断在指定组织工作日历下指定日期是否休半天日
	 * @param orgID 组织ID
	 * @param date 指定日期
	 * @return 是否为半天假期
	 */
	public Boolean isHalfHolidays(Long orgID, Date date) {
		return null;
	}

	/**
	 * 【系统保留方法，不对外开放】获取基础数据的删除校验信息
	 * 
	 * @param dataInfo
	 * @return 删除校验信息
	 */
	public static boolean handleModify(DynamicObject dataInfo)
	{
		IBaseDataService service = getService();
		// Returns the service's boolean unchanged.
		return service.handleModify(dataInfo);
	}

	/**
	 * 【系统保留方法，不对外开放】保存自引控制策略异常历史数据
	 * 
	 * @param dataObj
	 *            基础资料修改后数据
	 * @param pkValue
	 *            主数据主键
	 * @param orgId
	 *            主数据所属组织
	 * @param exceptionList
	 *            所有历史异常数据(除被修改者本身)
	 */
	public static void saveBaseDataExc(DynamicObject dataObj, Long pkValue, Long orgId,
			List<Long> exceptionList)
	{
		IBaseDataService service = getService();
		// The exception list is passed by reference, so the service receives the caller's own
		// list.
		service.saveBaseDataExc(dataObj, pkValue, orgId, exceptionList);
	}

	/**
	 * 【系统保留方法，不对外开放】获取指定组织的分配可用组织,不包含已分配组织
	 * 
	 * @param OrgID
	 *            基础数据主组织
	 * @param ctrlType
	 *            控制类型
	 * @param orgViewId
	 *            组织视图ID
	 * @return OrgID集合
	 */
	public static List<Long> getAssignDesOrgs(Long OrgID, String ctrlType, Long orgViewId)
	{
		IBaseDataService service = getService();
		// The control type and org view id are passed as received.
		return service.getAssignDesOrgs(OrgID, ctrlType, orgViewId);
	}

	/**
	 * 获取指定实体创建组织列表,不分权限
	 * 
	 * @param entityID
	 *            实体标识
	 * @param appid
	 *            应用ID
	 * @return OrgID集合
	 */
	public static List<Long> getCreateOrgList(String entityID, String appid)
	{
		IBaseDataService service = getService();
		return service.getCreateOrgList(entityID, appid);
	}

	/**
	 * 获取指定实体创建组织列表,不分权限
	 * 
	 * @param entityID
	 *            实体标识
	 * @return OrgID集合
	 */
	public static List<Long> getCreateOrgList(String entityID)
	{
		IBaseDataService service = getService();
		// Overload without an app id. The service decides what that means.
		return service.getCreateOrgList(entityID);
	}

	/**
	 * 获取指定实体拥有在途数据的创建组织列表(指定实体是否开启与业务单据控制，即:当指定存货档案没有在途单据时，无论是否开启和业务单据控制均返回 当指定存货档案有在途单据时不区分业务，只要有一张单据未结束都会返回主数据的创建组织)
	 * 
	 * @param entityID
	 *            实体标识
	 * @return OrgID集合
	 */
	public static List<Long> getBdCtrlOrgs(String entityID)
	{
		IBaseDataService service = getService();
		return service.getBdCtrlOrgs(entityID);
	}

	/**
	 * 获取自引用的管控策略
	 * 
	 * @param entityID
	 *            基础数据EntityID
	 * @param orgid
	 *            基础数据创建组织
	 * 
	 * @return 自引用的管控策略
	 */
	public static String getBdCtrlStrgy(String entityID, String orgid)
	{
		IBaseDataService service = getService();
		return service.getBdCtrlStrgy(entityID, orgid);
	}

	/**
	 * 批量获取自引用的管控策略
	 * 
	 * @param entityID
	 *            基础数据EntityID
	 * @param orgids
	 *            基础数据创建组织集合
	 * 
	 * @return 自引用的管控策略
	 */
	public static Map<String, String> getBdCtrlStrgyBatch(String entityID,
			List<Long> orgids)
	{
		IBaseDataService service = getService();
		// Batch form of getBdCtrlStrgy. The returned map comes straight from the service.
		return service.getBdCtrlStrgyBatch(entityID, orgids);
	}

	/**
	 * 获取基础数据的USE FUNCTION
	 * 
	 * @param entityID
	 *            基础数据EntityID
	 * 
	 * @return 使用组织业务视图
	 */
	public static String getUseOrgFunc(String entityID)
	{
		IBaseDataService service = getService();
		return service.getUseOrgFunc(entityID);
	}

	/**
	 * 获取基础数据的控制策略
	 * 
	 * @param entityID
	 *            基础数据EntityID
	 * 
	 * @return 控制策略list视图schema
	 */
	public static String getCtrlStgyViewSchema(String entityID)
	{
		IBaseDataService service = getService();
		return service.getCtrlStgyViewSchema(entityID);
	}

	/**
	 * 校验重复
	 * 
	 * @param entityType
	 *            EntityID + number + name
	 * @param orgID
	 *            组织
	 * @param dataID
	 *            数据ID
	 * @return 是否为重复数据
	 */
	public static Boolean chectDuplicate(String entityType, Map<String, String> chectProperties, Long orgID, Long dataID)
	{
		IBaseDataService service = getService();
		// The property map is forwarded unchanged. The boolean (possibly null) comes from the
		// service.
		return service.chectDuplicate(entityType, chectProperties, orgID, dataID);
	}

	/**
	 * 校验重复,返回重复的number和name
	 * 
	 * @param entityType
	 *            EntityID + number + name
	 * @param orgID
	 *            组织
	 * @param numberList
	 *            number集合
	 * @return 是否为重复数据
	 */
	public static Boolean chectDuplicate(String entityType, Long orgID, List numberList)
	{
		IBaseDataService service = getService();
		return service.chectDuplicate(entityType, orgID, numberList);
	}

	/**
	 * 获取物料计量单位
	 * 
	 * @param materialId
	 *            物料ID
	 * @param muId
	 *            计量单位ID
	 * @return 计量单位
	 */
	public static DynamicObject getMaterialMU(Long materialId, Long muId)
	{
		DynamicObject mu = null;
		// Both material id and unit id must match. queryOne returns a single row with all fields,
		// or null when there is none.
		QFilter[] filters = { new QFilter(MATERIALID, "=", materialId), new QFilter(MEASUREUNITID, "=", muId) };
		mu = QueryServiceHelper.queryOne(BD_MULTIMEASUREUNIT, "*", filters);
		return mu;
	}

	/**
	 * 获取物料特定计量单位的折算方式
	 * 
	 * @param materialId
	 *            物料ID
	 * @param muId
	 *            计量单位ID
	 * @return 折算方式
	 */
	public static String getMaterialMUConvertType(Long materialId, Long muId)
	{
		String convertType = null;
		DynamicObject mu = getMaterialMU(materialId, muId);
		// A missing multi-unit row yields a null convert type.
		if (mu != null)
			convertType = mu.getString(CONVERT_TYPE);

		return convertType;
	}

	/**
	 * 获取辅助计量单位
	 * 
	 * @param materialId
	 *            物料ID
	 * @param srcmuId
	 *            基准计量单位ID
	 * @param convertType
	 *            换算方式
	 * @return 辅助计量单位
	 */
	public static List<Long> getAssistMUListResult(Long materialId, Long srcmuId, String convertType)
	{
		// Accepts only null, "" or the codes "1" and "2". Any other value logs and returns an
		// empty list, which does not even contain srcmuId.
		if (!"".equals(convertType) && !(null == convertType) && !"1".equals(convertType) && !"2".equals(convertType))
		{
			logger.info("换算类型参数异常!");
			return new ArrayList<>(1);
		}
		// 1通过通用换算查出所有单位换算出出来的集合
		List<Map<String, Long>> allUnitList = getUnitList(convertType);
		// 2通过物料单位换算出换算集合
		List<Map<String, Long>> multiUnitList = getMultiUnitList(materialId, convertType);
		// 3 根据物料换算获取的换算集合镜像 去所有换算获取换算镜像和镜像集合
		List<Map<String, Long>> allUnitMirroredList = mirroredCopy(allUnitList);
		// Mirrored copies are appended so each generic conversion can be walked in both
		// directions.
		allUnitList.addAll(allUnitMirroredList);
		// 4 根据所有换算集合镜像集合镜像 获取辅助计量单位
		List<Map<String, Long>> multiUnitMirroredList = mirroredCopy(multiUnitList);
		allUnitList.addAll(multiUnitMirroredList);
		// Collects each material unit, its base unit and everything reachable from those units and
		// from srcmuId by chaining conversions. Example: with generic A to B and B to C and no
		// material rows, srcmuId A yields B, C and then A through the mirrored B to A.
		List<Long> assistMUListResult = getAssistMUList(srcmuId, allUnitList, multiUnitList);
		//防止误删srcmuId的情况
		if (!assistMUListResult.contains(srcmuId))
		{
			// Guarantees the result contains srcmuId, even when no conversion touches it.
			assistMUListResult.add(srcmuId);
		}
		return assistMUListResult;
	}

	/**
	 * Swaps source and destination ids and numerator and denominator. Other keys are not copied.
	 */
	private static List<Map<String, Long>> mirroredCopy(List<Map<String, Long>> allUnitList)
	{
		List<Map<String, Long>> allUnitMirroredList = new ArrayList<>(allUnitList.size());
		Map<String, Long> newMap = null;
		for (Map<String, Long> map : allUnitList)
		{
			newMap = new HashMap<>();
			newMap.put(DESMUID, map.get(SRCMUID));
			newMap.put(SRCMUID, map.get(DESMUID));
			newMap.put(NUMERATOR, map.get(DENOMINATOR));
			newMap.put(DENOMINATOR, map.get(NUMERATOR));
			allUnitMirroredList.add(newMap);
		}
		return allUnitMirroredList;
	}

	/**
	 * Reads generic conversion rows of one convert type straight from the database, bypassing the
	 * caches used by getConv.
	 */
	private static List<Map<String, Long>> getUnitList(String convertType)
	{
		// 按换算类型查询通用计量单位换算
		List<Map<String, Long>> unitList = new ArrayList<>(16);
		StringBuilder sql = null;
		StringBuffer sqlWhere;
		StringBuffer convertTypeSql = new StringBuffer(" u.fconverttype=? ");
		sqlWhere = convertTypeSql;
		// The single parameter matches the one ? placeholder in the WHERE clause.
		SqlParameter param = new SqlParameter(FCONVERT_TYPE, 12, convertType);
		SqlParameter[] params = { param };

		sql = new StringBuilder("select fdesmuid as desmuid,fsrcmuid as srcmuid,fnumerator as numerator,").append("fdenominator as denominator from t_bd_measureunitconv u where ").append(sqlWhere);
		unitList = DB.query(DBRoute.basedata, sql.toString(), params, new ResultSetHandler<List<Map<String, Long>>>()
		{
			@Override
			public List<Map<String, Long>> handle(ResultSet rs) throws SQLException
			{
				List<Map<String, Long>> searchList = new ArrayList<>(16);
				Map<String, Long> map = null;
				// getLong returns 0 for SQL NULL, so missing ids or ratios appear as 0, not null.
				while (rs.next())
				{
					map = new HashMap<>(4);
					map.put(DESMUID, rs.getLong(DESMUID));
					map.put(SRCMUID, rs.getLong(SRCMUID));
					map.put(NUMERATOR, rs.getLong(NUMERATOR));
					map.put(DENOMINATOR, rs.getLong(DENOMINATOR));
					searchList.add(map);
				}
				return searchList;
			}

		});
		return unitList;
	}
	/**
	 * Reads a material's multi-unit rows together with the material's base unit.
	 */
	private static List<Map<String, Long>> getMultiUnitList(Long materialId, String convertType)
	{
		List<Map<String, Long>> multiUnitList = new ArrayList<>(16);
		StringBuilder sql = null;
		StringBuffer sqlWhere;
		StringBuffer convertTypeSql = new StringBuffer(" u.fconverttype=? ");
		StringBuffer materialSql = new StringBuffer(" and m.fid=? ");
		sqlWhere = convertTypeSql;
		// The clause order is converttype and then material id. The parameter array must keep that
		// same order because the placeholders are positional.
		sqlWhere.append(materialSql);
		SqlParameter paramA = new SqlParameter(FCONVERT_TYPE, 12, convertType);
		SqlParameter paramB = new SqlParameter(":fid", 12, materialId);
		SqlParameter[] params = { paramA, paramB };

		sql = new StringBuilder(" select m.fbaseunit as baseunit , u.fmeasureunitid as measureunitid ,").append(" u.fdenominator as denominator, u.fnumerator as numerator ").append(" from t_bd_multimeasureunit u left join t_bd_material m on u.fmaterialid = m.fid")
				.append(" where ").append(sqlWhere);
		multiUnitList = DB.query(DBRoute.basedata, sql.toString(), params, new ResultSetHandler<List<Map<String, Long>>>()
		{
			@Override
			public List<Map<String, Long>> handle(ResultSet rs) throws SQLException
			{
				List<Map<String, Long>> searchList = new ArrayList<>(16);
				while (rs.next())
				{
					Map<String, Long> map = new HashMap<>(4);
					// These maps use the keys baseunit and measureunitid, not srcmuid and desmuid
					// like the generic rows.
					map.put(BASEUNIT, rs.getLong(BASEUNIT));
					map.put(MEASUREUNITID, rs.getLong(MEASUREUNITID));
					map.put(NUMERATOR, rs.getLong(NUMERATOR));
					map.put(DENOMINATOR, rs.getLong(DENOMINATOR));
					searchList.add(map);
				}
				return searchList;
			}

		});
		return multiUnitList;
	}

	/**
	 * 获取辅助计量单位
	 * 
	 * @param materialId
	 *            物料ID
	 * @param srcmuId
	 *            基准计量单位ID
	 * @param convertType
	 *            换算方式
	 * @param isAllAssistUnit
	 *            是否获取全部辅助计量单位
	 * @return 辅助计量单位
	 */
	public static List<Long> getAssistMUListResult(Long materialId, Long srcmuId, String convertType, Boolean isAllAssistUnit)
	{
		// The flag is unboxed, so a null Boolean throws NullPointerException.
		if (isAllAssistUnit)
		{
			return getAssistMUListResult(materialId, srcmuId, convertType);
		}

		// Without the all-units flag, only the material's own multi-unit units plus srcmuId are
		// returned, with no chaining through generic conversions.
		return getOnlyMaterialUnitList(materialId, srcmuId, convertType);
	}

	/**
	 * 获取物料单位转换列表,不获取通用计量单位转换
	 * 
	 * @param materialId
	 *            物料ID
	 * @param srcmuId
	 *            基准计量单位ID
	 * @param convertType
	 *            换算方式
	 * @return 计量单位转换列表
	 */
	private static List<Long> getOnlyMaterialUnitList(Long materialId, Long srcmuId, String convertType)
	{
		SqlParameter materialIdParam = new SqlParameter(":fid", 12, materialId);
		SqlParameter convertTypeParam = new SqlParameter(FCONVERT_TYPE, 12, convertType);
		// Here the material id comes first because the SQL places m.fid = ? before the converttype
		// placeholder.
		SqlParameter[] materalUnitParams = { materialIdParam, convertTypeParam };

		StringBuilder sql = new StringBuilder(" select u.fmeasureunitid as unitId ").append(" from t_bd_multimeasureunit u left join t_bd_material m on u.fmaterialid = m.fid ").append(" where m.fid = ? and u.fconverttype= ? ");
		List<Long> materialUnitList = DB.query(DBRoute.basedata, sql.toString(), materalUnitParams, resultSet -> {
			// A mutable LinkedList, so srcmuId can be appended afterwards.
			List<Long> unitIds = new LinkedList<>();
			while (resultSet.next())
			{
				Long unitId = resultSet.getLong("unitId");
				unitIds.add(unitId);
			}

			return unitIds;
		});

		// Adds the base unit requested by the caller when the material rows do not list it.
		if (!materialUnitList.contains(srcmuId))
		{
			materialUnitList.add(srcmuId);
		}

		return materialUnitList;
	}

	/**
	 * 获取辅助计量单位
	 * 
	 * @param srcmuid
	 * @param allUnitList
	 *            所有换算集合
	 * @param multiUnitList
	 *            物料换算集合
	 * @return 辅助计量单位
	 */
	private static List<Long> getAssistMUList(Long srcmuid, List<Map<String, Long>> allUnitList, List<Map<String, Long>> multiUnitList)
	{
		// Uses a set so a unit reached along several paths appears once.
		Set<Long> resultList = new HashSet<>(16);
		for (Map<String, Long> map : multiUnitList)
		{
			Long measureunitid = map.get(MEASUREUNITID);
			Long baseunit = map.get(BASEUNIT);
			// The forward search starts from each material unit, and then the unit itself and its
			// base unit are added.
			resultList = getUnitForWardRec(measureunitid, allUnitList, resultList);
			resultList.add(measureunitid);
			resultList.add(baseunit);
		}
		// Finally adds everything reachable from the requested source unit.
		resultList = getUnitForWardRec(srcmuid, allUnitList, resultList);
		// Wrapping in LinkedHashSet does not restore insertion order. The list follows the
		// HashSet's iteration order.
		return new ArrayList<>(new LinkedHashSet<>(resultList));
	}

	/**
	 * Depth-first search over conversion rows. It recurses only when Set.add reports a new unit,
	 * so cycles such as A to B to A stop, and depth is bounded by the number of distinct units.
	 */
	private static Set<Long> getUnitForWardRec(Long srcId, List<Map<String, Long>> allUnitList, Set<Long> resultList)
	{
		for (Map<String, Long> map : allUnitList)
		{
			Long desmuid = map.get(DESMUID);
			Long srcmuid = map.get(SRCMUID);
			// 只有新加入结果集的单位才继续递归，避免循环换算导致死循环
			if (null != srcmuid && null != srcId && srcmuid.equals(srcId) && resultList.add(desmuid))
			{
				getUnitForWardRec(desmuid, allUnitList, resultList);
			}
		}
		return resultList;
	}

	/**
	 * 获取计量单位换算集合
	 *
	 */
	public static DynamicObject[] getMUConv(List<Map<String, Long>> params)
	{
		// A null or empty list gives null. Otherwise the result array matches the input by
		// position, and entries with no conversion are null.
		if (params == null || params.size() == 0)
		{
			return null;
		}
		DynamicObject[] unitconv = new DynamicObject[params.size()];
		int i = 0;
		for (Map<String, Long> param : params)
		{
			// Each map must use the keys "materialId", "srcmuid" and "desmuid". Missing keys
			// become null arguments.
			Long materialId = param.get("materialId");
			Long srcmuid = param.get("srcmuid");
			Long desmuid = param.get("desmuid");
			unitconv[i] = getMUConv(materialId, srcmuid, desmuid);
			i++;
		}
		return unitconv;
	}

	/**
	 * 获取计量单位换算
	 * 
	 * @param materialId
	 *            物料ID
	 * @param srcmuid
	 *            基准计量单位ID
	 * @param desmuid
	 *            目标计量单位ID
	 * @return 计量单位换算
	 */
	public static DynamicObject getMUConv(Long materialId, Long srcmuid, Long desmuid)
	{
		// Identical units produce a fresh 1:1 conversion object. It is not cached, and the
		// material id plays no part.
		if (srcmuid != null && desmuid != null && srcmuid.equals(desmuid))
		{
			DynamicObject measureunitconv = BusinessDataServiceHelper.newDynamicObject("bd_measureunitconv");
			measureunitconv.set(SRCMUID, srcmuid);
			measureunitconv.set(DESMUID, desmuid);
			measureunitconv.set(CONVERT_TYPE, 1);
			measureunitconv.set(NUMERATOR, 1);
			measureunitconv.set(DENOMINATOR, 1);
			return measureunitconv;
		} else if (null == srcmuid)
		{
			// Reached only when the ids differ, so a single null id fails fast before any cache or
			// database access.
			throw new NullPointerException();
		} else if (null == desmuid)
		{
			throw new NullPointerException();
		}
		// The key combines tenant code, prefix, material and both unit ids, so the same material
		// and direction under the same tenant reuse one cached result.
		String threadCacheKey = String.format("%s_%s_%s_%s_%s", RequestContext.get().getTenantCode(), THREAD_CACHE_KEY_UNIT_CONV, materialId, srcmuid, desmuid);
		DynamicObject cacheUnitConv = ThreadCache.get(threadCacheKey, new CacheLoader<DynamicObject>()
		{
			@Override
			public DynamicObject load()
			{
				Map<String, Long> map = getConv(materialId, srcmuid, desmuid);
				if (null == map)
				{
					// A miss is stored as the NullUnitConv marker instead of null, and is turned
					// back into null before returning.
					return new NullUnitConv();
				} else
				{
					DynamicObject unitconv = BusinessDataServiceHelper.newDynamicObject(BD_MULTIMEASUREUNIT);
					unitconv.set(MATERIALID, materialId);
					unitconv.set(CONVERT_TYPE, map.get(CONVERT_TYPE_KEY));
					Long srcId = map.get(SRCMUID);
					Long desId = map.get(DESMUID);
					// Reduces the ratio by its greatest common divisor. Example: 12/8 has GCD 4
					// and becomes 3/2. If both are 0 the GCD is 0 and the division throws
					// ArithmeticException.
					long maxComDiv = getMaxComDiv(map.get(NUMERATOR), map.get(DENOMINATOR));
					long lDenominator = map.get(DENOMINATOR) / maxComDiv;
					long lNumerator = map.get(NUMERATOR) / maxComDiv;
					// Going through a string to int throws NumberFormatException when a reduced
					// value is outside int range.
					int numerator = Integer.parseInt(String.valueOf(lNumerator));
					int denominator = Integer.parseInt(String.valueOf(lDenominator));
					// -1 is the material id that getConv treats as "generic conversions only", so
					// no material lookup is made for it.
					if (materialId != -1)
					{
						String selectProps = BASEUNIT;
						DynamicObject material = BusinessDataServiceHelper.loadSingleFromCache(materialId, BD_MATERIAL, selectProps);
						if (null != material)
						{
							unitconv.set("integerfield", 0);
							// The measure unit is set to whichever end is not the material's base
							// unit. If neither end is the base unit, it stays unset.
							if (srcmuid == ((DynamicObject) material.get(BASEUNIT)).getLong("id"))
							{
								unitconv.set(MEASUREUNITID, desId);
							} else if (desmuid == ((DynamicObject) material.get(BASEUNIT)).getLong("id"))
							{
								unitconv.set(MEASUREUNITID, srcId);
							}
						}
					}
					// The reduced ratio is stored whether or not a material was found.
					unitconv.set(NUMERATOR, numerator);
					unitconv.set(DENOMINATOR, denominator);
					return unitconv;
				}
			}

		});
		if (cacheUnitConv instanceof NullUnitConv)
		{
			return null;
		} else
		{
			return cacheUnitConv;
		}
	}

	/**
	 * 获取转换目标计量单位
	 * 
	 * @param materialId
	 *            物料ID
	 * @param srcMUid
	 *            基准计量单位ID
	 *
	 * @return 目标计量单位列表
	 */
	public static List<Long> getDescMU(Long materialId, Long srcMUid)
	{
		return null;
	}

	/**
	 * 获取计量单位换算
	 * 
	 * @param materialId
	 *            物料ID
	 * @param srcmuid
	 *            基准计量单位ID
	 * @param desmuid
	 *            目标计量单位ID
	 * @return 计量单位换算集合
	 */
	private static Map<String, Long> getConv(Long materialId, Long srcmuid, Long desmuid)
	{
		List<Map<String, Long>> resultList = null;
		Map<String, Long> resultMap = null;
		// The -1 path searches only the generic table, with mirrors, directly or through chains.
		if (materialId == -1)
		{
			resultList = getAllMeasureUnitConvFromCache();
			if (null == resultList)
			{
				throw new NullPointerException();
			}
			// 全量单位换算不需要添加额外条目
			resultList = combindResultList(resultList, null);
			if (resultList.size() > 0)
			{
				resultMap = getConvRec(srcmuid, desmuid, resultList);
			}
		} else
		{
			// Material rows are each expressed as measure unit to base unit, so a direct match or
			// a reversed match is checked here first.
			resultList = getMultiMeasureUnitConvFromCache(materialId);
			if (resultList.size() > 0)
			{
				// 存的物料换算集合(存在镜像关系)
				for (Map<String, Long> map : resultList)
				{
					if (srcmuid.equals(map.get(SRCMUID)) && desmuid.equals(map.get(DESMUID)))
					{
						resultMap = map;
						break;
					} else if (srcmuid.equals(map.get(DESMUID)) && desmuid.equals(map.get(SRCMUID)))
					{
						// A reversed match swaps the ids and the ratio. Example: a row M to B at
						// 3/1 answers a request for B to M as 1/3.
						resultMap = new HashMap<>(5);
						resultMap.put(DESMUID, map.get(SRCMUID));
						resultMap.put(SRCMUID, map.get(DESMUID));
						resultMap.put(NUMERATOR, map.get(DENOMINATOR));
						resultMap.put(DENOMINATOR, map.get(NUMERATOR));
						resultMap.put(CONVERT_TYPE_KEY, map.get(CONVERT_TYPE_KEY));
						break;
					}
				}
			}
			// 未查到则去查通用换算,并要包含物料的换算
			if (null == resultMap)
			{
				// When the material rows have no match, the search falls back to generic rows
				// merged with the material rows and their mirrors, so chains can cross both kinds.
				List<Map<String, Long>> multiResultList = resultList;
				resultList = getAllMeasureUnitConvFromCache();
				// getAllMeasureUnitConvFromCache builds a new list on each call, and
				// combindResultList appends to that list, so no shared list is modified.
				resultList = combindResultList(resultList, multiResultList);
				if (resultList.size() > 0)
				{
					resultMap = getConvRec(srcmuid, desmuid, resultList);
				}
				if (null == resultMap)
				{
					// 没查询到不报错只返回空
				} else
				{
					// 查询到则更新到物料计量单位
					try
					{
						// A ratio found by the fallback is reduced and saved as a multi-unit row
						// for the material.
						long maxComDiv = getMaxComDiv(resultMap.get(NUMERATOR), resultMap.get(DENOMINATOR));
						long lNumerator = resultMap.get(NUMERATOR) / maxComDiv;
						long lDenominator = resultMap.get(DENOMINATOR) / maxComDiv;
						int numerator = Integer.parseInt(String.valueOf(lNumerator));
						int denominator = Integer.parseInt(String.valueOf(lDenominator));
						Long convertType = resultMap.get(CONVERT_TYPE_KEY);
						// Runs in its own transaction scope.
						addMultiMaterial(materialId, srcmuid, desmuid, numerator, denominator, convertType);
					} catch (Exception ex)
					{
						// Any failure while reducing or saving is logged with the raw ratio and
						// ids, then rethrown as KDBizException with a generic message. The caller
						// sees no conversion result.
						String err = String.format(ResManager.loadKDString("转换异常 numerator:%1$s,denominator:%2$s,convertType:%3$d,materialId:%4$d,srcmuid:%5$d,desmuid:%6$d",
								"BaseDataServiceHelper_2", "bos-servicehelper", new Object[0]), resultMap.get(NUMERATOR).toString(), resultMap.get(DENOMINATOR).toString(),
								resultMap.get(CONVERT_TYPE_KEY), materialId, srcmuid, desmuid);
						logger.error(err);
						String msg = ResManager.loadKDString("计量单位转换异常。", "BaseDataServiceHelper_0", "bos-servicehelper", new Object[0]);
						throw new KDBizException(new ErrorCode("", msg));
					}
				}
			}
		}
		return resultMap;
	}

	/**
	 * 添加物料计量单位
	 * 
	 * @param materialId
	 *            物料id
	 * @param srcmuid
	 *            基准计量单位ID
	 * @param desmuid
	 *            目标计量单位ID
	 * @param numerator
	 *            分子
	 * @param denominator
	 *            分母
	 */
	private static void addMultiMaterial(Long materialId, Long srcmuid, Long desmuid, int numerator, int denominator, Long convertType)
	{
		// 独立事务
		try (TXHandle h = TX.requiresNew())
		{

			DynamicObject multimeasureunit = BusinessDataServiceHelper.newDynamicObject(BD_MULTIMEASUREUNIT);
			multimeasureunit.set(MATERIALID, materialId);
			// Only positive material ids are handled, so the -1 generic marker never creates a
			// row.
			if (null != multimeasureunit.get(MATERIALID) && materialId > 0)
			{
				String selectMatProps = BASEUNIT;
				DynamicObject material = BusinessDataServiceHelper.loadSingleFromCache(materialId, BD_MATERIAL, selectMatProps);
				if (null != material)
				{
					Long baseUnitId = ((DynamicObject) material.get(BASEUNIT)).getLong("id");
					
					// Saved rows always go from measure unit to base unit. When the source is the
					// base unit, the destination becomes the measure unit and the ratio is
					// inverted, matching how getMultiMeasureUnitConvFromCache reads rows back.
					if (desmuid.equals(baseUnitId))
					{
						multimeasureunit.set(MEASUREUNITID, srcmuid);
						multimeasureunit.set(NUMERATOR, numerator);
						multimeasureunit.set(DENOMINATOR, denominator);
						multimeasureunit.set(CONVERT_TYPE, convertType);
					} else if (srcmuid.equals(baseUnitId))
					{
						multimeasureunit.set(MEASUREUNITID, desmuid);
						multimeasureunit.set(NUMERATOR, denominator);
						multimeasureunit.set(DENOMINATOR, numerator);
						multimeasureunit.set(CONVERT_TYPE, convertType);
					}
					// If neither end is the material's base unit, nothing is saved.
					if (null != multimeasureunit.get(MEASUREUNITID))
					{
						// Copies the precision of the unit master onto the new row before saving.
						DynamicObject measureunits = BusinessDataServiceHelper.loadSingleFromCache(((DynamicObject) multimeasureunit.get(MEASUREUNITID)).getPkValue(), ENTITY_BD_MEASURE_UNIT);
						Object precision = measureunits.get(PRECISION);   
						multimeasureunit.set(PRECISION,precision);
						SaveServiceHelper.save(new DynamicObject[]
						{ multimeasureunit });
					}
				}
			}
		}

	}

	/**
	 * 合并查询结果,通用计量转换和多单位换算进行拼接
	 * 
	 * @param resultList
	 *            通用计量单位转换结果
	 * @param multiResultList
	 *            多单位单位换算结果
	 * @return 合并后结果
	 */
	private static List<Map<String, Long>> combindResultList(List<Map<String, Long>> resultList, List<Map<String, Long>> multiResultList)
	{
		// 如果多单位换算也查到，那么也存进去，并且做个镜像的结果存进list
		if (null != multiResultList && multiResultList.size() > 0)
		{
			// Material rows are appended to the list passed in, which is modified in place and
			// returned.
			resultList.addAll(multiResultList);
		}
		// Every row, including the appended material rows, gets a mirror. Example: A to B at 3/1
		// adds B to A at 1/3.
		List<Map<String, Long>> mirroList = new ArrayList<>(resultList.size());
		Map<String, Long> mirroMap = null;
		// 计算出所有源目标对调,分子分母对调的结果，加入到list中
		for (Map<String, Long> map : resultList)
		{
			mirroMap = new HashMap<>(5);
			mirroMap.put(SRCMUID, map.get(DESMUID));
			mirroMap.put(DESMUID, map.get(SRCMUID));
			mirroMap.put(NUMERATOR, map.get(DENOMINATOR));
			mirroMap.put(DENOMINATOR, map.get(NUMERATOR));
			mirroMap.put(CONVERT_TYPE_KEY, map.get(CONVERT_TYPE_KEY));
			mirroList.add(mirroMap);
		}
		resultList.addAll(mirroList);
		return resultList;
	}

	/**
	 * 从集合里找出srcmuid和desmuid的转换关系,很可能会出现计量单位没关联的情况
	 * 
	 * @param srcmuid
	 *            基准计量单位ID
	 * @param desmuid
	 *            目标计量单位ID
	 * @param resultList
	 *            转换结果
	 * @return 计量单位转换map
	 */
	private static Map<String, Long> getConvRec(Long srcmuid, Long desmuid, List<Map<String, Long>> resultList)
	{
		// Direct or reversed single-row matches are tried before the more expensive chain search.
		Map<String, Long> resultMap = null;
		// 第一步先从结果Map中找是否有符合的，有的话立即返回
		for (Map<String, Long> map : resultList)
		{
			// A direct or reversed match is taken before any chained search. In a reversed match
			// the numerator and denominator swap together with the source and destination IDs.
			if (srcmuid.equals(map.get(SRCMUID)) && desmuid.equals(map.get(DESMUID)))
			{
				resultMap = map;
				break;
			} else if (srcmuid.equals(map.get(DESMUID)) && desmuid.equals(map.get(SRCMUID)))
			{
				resultMap = new HashMap<>(5);
				resultMap.put(DESMUID, map.get(SRCMUID));
				resultMap.put(SRCMUID, map.get(DESMUID));
				resultMap.put(NUMERATOR, map.get(DENOMINATOR));
				resultMap.put(DENOMINATOR, map.get(NUMERATOR));
				resultMap.put(CONVERT_TYPE_KEY, map.get(CONVERT_TYPE_KEY));
				break;
			}
		}
		// 如果查到直接返回
		if (null != resultMap)
		{
			return resultMap;
		}
		// 第二步 如果没找到，那么需要通过中间转化找到符合的结果
		Long old_numerator = 1L;
		Long old_denominator = 1L;
		Long old_convertType = 1L;
		// key: srcmuid-desmuid, value: numerator,denominator,convertType
		Map<String, Long[]> allConv = new HashMap<>();
		// 1递归录入所有换算关系，存到map中
		allConv = indirectConv(srcmuid, resultList, old_numerator, old_denominator, old_convertType, allConv, srcmuid);
		// 2根据传入参数获取Conv
		Long[] conv = allConv.get(srcmuid + "-" + desmuid);
		if (null != conv)
		{
			// The chained convert type is that of the last row on the path.
			resultMap = new HashMap<>(5);
			resultMap.put(DESMUID, desmuid);
			resultMap.put(SRCMUID, srcmuid);
			resultMap.put(NUMERATOR, conv[0]);
			resultMap.put(DENOMINATOR, conv[1]);
			resultMap.put(CONVERT_TYPE_KEY, conv[2]);
		}
		return resultMap;
	}

	/**
	 * 递归获取所有计量单位换算关系
	 * 
	 * @param srcmuid
	 *            当前基准计量单位ID
	 * @param resultList
	 *            所有转换结果集
	 * @param old_numerator
	 *            上次递归的分子
	 * @param old_denominator
	 *            上次递归的分母
	 * @param oLdConvertType
	 *            上次递归的换算类型
	 * @param allConv
	 *            已录入的换算关系
	 * @param initSrcId
	 *            最初的基准计量单位ID
	 * @return 所有换算关系
	 */
	private static Map<String, Long[]> indirectConv(Long srcmuid, List<Map<String, Long>> resultList, Long old_numerator, Long old_denominator, Long oLdConvertType, Map<String, Long[]> allConv, Long initSrcId)
	{
		Long[] conv = null;
		for (Map<String, Long> map : resultList)
		{
			Long srcId = map.get(SRCMUID);
			Long desId = map.get(DESMUID);
			// A destination already recorded for the starting unit is skipped. That both ends the
			// recursion on cycles and keeps the first path found in list order.
			if (srcmuid.equals(srcId) && !allConv.containsKey(initSrcId + "-" + desId))
			{
				Long numerator = map.get(NUMERATOR);
				Long denominator = map.get(DENOMINATOR);
				Long convertType = map.get(CONVERT_TYPE_KEY);
				// Products are not reduced here. getConv and the cache loader divide by the GCD
				// afterwards.
				numerator = old_numerator * numerator;
				denominator = old_denominator * denominator;
				// The array order is numerator, denominator, convertType, and getConvRec reads it
				// in that order.
				conv = new Long[]
				{ numerator, denominator, convertType };
				allConv.put(initSrcId + "-" + desId, conv);
				indirectConv(desId, resultList, numerator, denominator, convertType, allConv, initSrcId);
			}
		}
		return allConv;
	}

	/**
	 * 获取所有计量单位转换
	 * 
	 * @return 所有计量单位转换
	 */
	private static List<Map<String, Long>> getAllMeasureUnitConvFromCache()
	{
		List<Map<String, Long>> resultList = new ArrayList<>(16);
		// 保存所有查询结果的list
		String selectProperties = "srcmuid,desmuid,numerator,denominator,converttype";
		// A null filter loads every row of the generic conversion entity.
		Map<Object, DynamicObject> resultMap = BusinessDataServiceHelper.loadFromCache("bd_measureunitconv", selectProperties, null);
		// 转换出的Map
		if (resultMap.size() > 0)
		{
			Map<String, Long> map = null;
			for (DynamicObject obj : resultMap.values())
			{
				map = new HashMap<>(5);
				// Ids are taken from the referenced unit objects' primary keys and cast to Long.
				Long srcmuid = (Long) (((DynamicObject) obj.get(SRCMUID)).getPkValue());
				Long desmuid = (Long) (((DynamicObject) obj.get(DESMUID)).getPkValue());
				Long numerator = obj.getLong(NUMERATOR);
				Long denominator = obj.getLong(DENOMINATOR);
				Long convertType = obj.getLong(CONVERT_TYPE);
				map.put(SRCMUID, srcmuid);
				map.put(DESMUID, desmuid);
				map.put(NUMERATOR, numerator);
				map.put(DENOMINATOR, denominator);
				map.put(CONVERT_TYPE_KEY, convertType);
				resultList.add(map);
			}
		}
		return resultList;
	}

	/**
	 * 获取多单位换算
	 * 
	 * @param materialId
	 *            物料ID
	 * @return 多单位换算
	 */
	private static List<Map<String, Long>> getMultiMeasureUnitConvFromCache(Long materialId)
	{
		List<Map<String, Long>> resultList = new ArrayList<>(16);
		// 保存所有查询结果的list
		String selectProperties = "baseunit,measureunitid,numerator,denominator,converttype";
		QFilter filter = new QFilter(MATERIALID, "=", materialId);
		QFilter[] filters = { filter };
		Map<Object, DynamicObject> resultMap = BusinessDataServiceHelper.loadFromCache(BD_MULTIMEASUREUNIT, selectProperties, filters);
		String selectMatProps = BASEUNIT;
		// Without the material record, the base unit is unknown, so an empty list is returned even
		// when multi-unit rows exist.
		DynamicObject material = BusinessDataServiceHelper.loadSingleFromCache(materialId, BD_MATERIAL, selectMatProps);
		// 转换出的Map
		if (resultMap.size() > 0 && null != material)
		{
			Map<String, Long> map = null;
			Long baseunit = (Long) ((DynamicObject) material.get(BASEUNIT)).getPkValue();
			for (DynamicObject obj : resultMap.values())
			{
				map = new HashMap<>(5);
				// 物料计量单位换算到基本单位
				Long srcmuid = (Long) (((DynamicObject) obj.get(MEASUREUNITID)).getPkValue());
				// Every multi-unit row becomes a measure unit to base unit conversion.
				Long desmuid = baseunit;
				Long numerator = obj.getLong(NUMERATOR);
				Long denominator = obj.getLong(DENOMINATOR);
				Long convertType = obj.getLong(CONVERT_TYPE);
				map.put(SRCMUID, srcmuid);
				map.put(DESMUID, desmuid);
				map.put(NUMERATOR, numerator);
				map.put(DENOMINATOR, denominator);
				map.put(CONVERT_TYPE_KEY, convertType);
				resultList.add(map);
			}
		}
		return resultList;
	}

	/**
	 * 根据计量单位换算,换算另一个单位的数量
	 * 
	 * @param materialId
	 *            物料ID
	 * @param srcmuid
	 *            基准计量单位ID
	 * @param srcmuCount
	 *            基准计量单位数量
	 * @param desmuid
	 *            目标计量单位ID
	 * @return 目标计量单位数量
	 */
	public static double getDesmuCount(Long materialId, Long srcmuid, double srcmuCount, Long desmuid)
	{
		// -1 is the return value for no conversion or a zero denominator, instead of dividing.
		double desmuCount = -1;
		DynamicObject muConv = getMUConv(materialId, srcmuid, desmuid);
		// A missing conversion or a zero denominator returns -1 instead of dividing.
		if (muConv == null || muConv.getLong(DENOMINATOR) == 0)
		{
			return desmuCount;
		}
		// The result is count times numerator divided by denominator. Example: 5 with 3/2 gives
		// 7.5.
		desmuCount = (srcmuCount * muConv.getInt(NUMERATOR)) / muConv.getInt(DENOMINATOR);
		return desmuCount;
	}

	/**
	 * 获取计量单位与另一个计量单位换算
	 *
	 */
	public static BigDecimal getDesmuCount(Long materialId, Long srcmuid, BigDecimal srcmuCount, Long desmuid)
	{
		DynamicObject muConv = getMUConv(materialId, srcmuid, desmuid);
		// A missing conversion or a zero denominator gives 0 here, unlike the -1 returned by the
		// double overload.
		if (null == muConv || 0 == muConv.getLong(DENOMINATOR))
        {
            return BigDecimal.valueOf(0);
        }
		BigDecimal numerator = BigDecimal.valueOf(muConv.getInt(NUMERATOR));
        BigDecimal denominator = BigDecimal.valueOf(muConv.getInt(DENOMINATOR));
        RoundingMode roundingMode = RoundingMode.HALF_UP;
		// Target id 0 skips the unit lookup and divides at scale 10 with HALF_UP.
		if (0L == desmuid)
        {
		    return srcmuCount.multiply(numerator).divide(denominator, 10, roundingMode);
        }
		QFilter filter = new QFilter("id", "=", desmuid);
		// 获取目标计量单位精度和精度模式
		DynamicObject targetUnit = BusinessDataServiceHelper.loadSingleFromCache(ENTITY_BD_MEASURE_UNIT,
				"precision,precisionaccount", filter.toArray());
		String precisionAccount = targetUnit.getString("precisionaccount");
		if (PRECISION_MODE_UP.equals(precisionAccount)) {
			roundingMode = RoundingMode.UP;
		} else if (PRECISION_MODE_DOWN.equals(precisionAccount)) {
			roundingMode = RoundingMode.DOWN;
		}
		int precision = targetUnit.getInt(PRECISION);

		// 获取物料计量单位精度
		if (FmtInfoUtils.applyMaterialPrecision()) {
			QFilter materialFilter = new QFilter(MATERIALID, "=", materialId);
			materialFilter.and(MEASUREUNITID, "=", desmuid);
			DynamicObject measureUnit = BusinessDataServiceHelper.loadSingleFromCache(BD_MULTIMEASUREUNIT, PRECISION, materialFilter.toArray());
			if (null != measureUnit) {
				precision = measureUnit.getInt(PRECISION);
			}
		}
		// Example: 10 times 1/3 at precision 2 gives 3.33 under HALF_UP or DOWN, and 3.34 under
		// UP.
		return srcmuCount.multiply(numerator).divide(denominator, precision, roundingMode);
	}

	/**
	 * 辗转相除法，取两数的最大公约数
	 * 
	 * @param num1
	 *            分子
	 * @param num2
	 *            分母
	 * @return 最大公约数
	 */
	public static long getMaxComDiv(long num1, long num2)
	{
		// Euclid's algorithm. Example: (12, 8) becomes (8, 4), then (4, 0), and returns 4. A zero
		// second argument returns the first as is, and (0, 0) returns 0.
		long remaind = 0;
		while (num2 != 0)
		{
			remaind = num1 % num2;
			num1 = num2;
			num2 = remaind;
		}

		return num1;
	}

	/**
	 * 辗转相除法，取两数的最大公约数
	 * 
	 * @param num1
	 *            分子
	 * @param num2
	 *            分母
	 * @return 最大公约数
	 */
	public static int getMaxComDiv(int num1, int num2)
	{
		// Same algorithm for int. With negative inputs the result can be negative, because Java's
		// % takes the sign of the dividend.
		int remaind = 0;
		while (num2 != 0)
		{
			remaind = num1 % num2;
			num1 = num2;
			num2 = remaind;
		}
		return num1;
	}

	/**
	 * 判断对应的组织id是否已经被分配过了当前基础资料
	 * 
	 * @param dataid
	 *            基础资料ID
	 * @param entityNumber
	 *            基础资料实体标识
	 * @param orgid
	 *            分配组织ID
	 * @return 当前基础资料在此组织是否已经被分配过
	 */
	public static boolean isAssignData(String entityNumber, Object dataid, Long orgid)
	{
		IBaseDataService service = getService();
		return service.isAlreadyAssign(entityNumber, dataid, orgid);
	}

	/**
	 * 判断基础数据是否为分配数据
	 * 
	 * @param entityNumber
	 *            实体标识
	 * @param dataid
	 *            数据ID
	 * @return 分配数据返回true，非分配数据返回false
	 */
	public static boolean isHasAssignData(String entityNumber, Object dataid)
	{
		IBaseDataService service = getService();
		return service.isHasAssignData(entityNumber, dataid);
	}

	/**
	 * 获取基础数据
	 * 
	 * @param entityID
	 *            基础数据实体标识
	 * @param orgID
	 *            使用组织ID
	 * @param number
	 *            基础数据编码
	 * @param selectFields
	 *            查询后的结果字段
	 * @return DynamicObject
	 */
	@Deprecated
	public static DynamicObject getBaseData(String entityID, Long orgID, String number, String selectFields)
	{
		IBaseDataService service = getService();
		return service.getBaseData(entityID, orgID, number, selectFields);
	}

	/**
	 * 查询基础数据
	 * 
	 * @param entityID
	 *            基础数据实体标识
	 * @param orgID
	 *            使用组织ID
	 * @param filter
	 *            过滤条件
	 * @param selectFields
	 *            查询后的结果字段
	 * @return 基础数据集合
	 */
	public static DynamicObjectCollection queryBaseData(String entityID, Long orgID, QFilter filter, String selectFields)
	{
		IBaseDataService service = getService();
		return service.queryBaseData(entityID, orgID, filter, selectFields);
	}

	/**
	 * 从缓存中查询基础数据
	 * 
	 * @param entityID
	 *            基础数据实体标识
	 * @param orgID
	 *            使用组织ID
	 * @param qFilter
	 *            过滤条件
	 * @param selectFields
	 *            查询后的结果字段
	 * @return 基础数据集合
	 */
	public static Map<Object, DynamicObject> queryBaseDataFromCache(String entityID, Long orgID, QFilter qFilter, String selectFields)
	{
		IBaseDataService service = getService();
		return service.queryBaseDataFromCache(entityID, orgID, qFilter, selectFields);
	}

	/**
	 * 根据组织获取基础数据控制插件实例
	 * 
	 * @param entityType
	 *            基础数据标识
	 * @return 基础数据控制插件实例
	 */
	public static IBaseDataCtrlPlugin getBaseDataCtrlPlugin(String entityType)
	{
		IBaseDataCtrlPlugin baseDataCtrlPlugin = null;
		// The cache holds either a class name or the marker "DATA_LOADED". The marker means the
		// default strategy was already checked and had no plugin, which avoids repeating the
		// query.
		String baseDataCtrlPluginStr = BaseDataCtrlCache.getBaseDataCtrlPlugin(entityType);
		if (!StringUtils.isEmpty(baseDataCtrlPluginStr)) {
			if ("DATA_LOADED".equals(baseDataCtrlPluginStr)) {
				return null;
			}

			try {
				// A new plugin instance is created on every call. If loading or instantiation
				// fails, the error is logged and null is returned, while the cached class name
				// stays in place.
				baseDataCtrlPlugin = (IBaseDataCtrlPlugin) Class.forName(baseDataCtrlPluginStr).newInstance();
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				logger.error(e.getMessage(), e);
			}

			return baseDataCtrlPlugin;
		}

		QFilter[] qf = new QFilter[1];
		qf[0] = new QFilter("basedataid", "=", entityType);
		String selectPro = "plugin";
		// Only the first default-strategy row is examined, and it must have a non-empty plugin
		// value.
		DynamicObjectCollection defStrgyCol = QueryServiceHelper.query(defaultctrlstrategy_entityID, selectPro, qf);
		if (defStrgyCol != null && defStrgyCol.size() > 0 && !StringUtils.isEmpty(defStrgyCol.get(0).getString("plugin"))) {
			baseDataCtrlPluginStr = defStrgyCol.get(0).getString("plugin");
			BaseDataCtrlCache.updateBaseDataCtrlPlugin(entityType, baseDataCtrlPluginStr);
			try {
				baseDataCtrlPlugin = (IBaseDataCtrlPlugin) Class.forName(baseDataCtrlPluginStr).newInstance();
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				logger.error(e.getMessage(), e);
			}

			return baseDataCtrlPlugin;
		}
         
		// Caches the marker so later calls for this entity return null without querying.
		baseDataCtrlPluginStr = "DATA_LOADED";
		BaseDataCtrlCache.updateBaseDataCtrlPlugin(entityType, baseDataCtrlPluginStr);
		return null;
	}

	/**
	 * 通过核算组织获取会计体系基础信息
     *
	 */
	public static DynamicObjectCollection getAccountingSysBaseInfo(Long[] orgIds)
	{
		String selectFields = "id,basecurrrency,exratetable,baseacctorg";
		// Matches any of the given accounting orgs, sorted by id.
		QFilter orgqf = new QFilter("baseacctorg", "in", orgIds);
		return QueryServiceHelper.query(BD_ACCOUNTINGSYS_BASE, selectFields, orgqf.toArray(), "id");
	}

	/**
	 * 获取核算组织的所属会计体系的业务组织
	 *
	 */
	public static DynamicObjectCollection getAccountingSysBizOrg(Long acctSysId,Long[] acctorgs)
	{
		String selectFields = "id,bizorgentry.bizorg bizorg,bizorgentry.bizacctorg bizacctorg";
		QFilter acctQf = new QFilter("id", "=", acctSysId);
		// Limits to one accounting system and to entries whose bizacctorg is in the given array.
		QFilter orgqf = new QFilter("bizorgentry.bizacctorg", "in", acctorgs);
		return QueryServiceHelper.query(BD_ACCOUNTINGSYS, selectFields, new QFilter[] { acctQf, orgqf }, "id");
	}

	/**
	 * 获取所属会计体系的业务组织所对应的核算组织
	 *
	 */
	public static DynamicObjectCollection getAccountingSysAcctOrg(Long acctSysId,Long[] bizacctorgs)
	{
		String selectFields = "id,bizorgentry.bizorg bizorg,bizorgentry.bizacctorg bizacctorg";
		QFilter acctQf = new QFilter("id", "=", acctSysId);
		// Here the given array filters on the entry's bizorg column, not bizacctorg.
		QFilter orgqf = new QFilter("bizorgentry.bizorg", "in", bizacctorgs);
		return QueryServiceHelper.query(BD_ACCOUNTINGSYS, selectFields, new QFilter[] { acctQf, orgqf }, "id");
	}

	/**
	 * 用于获取会计体系的视图
	 *
	 */
	public static Map<String, String> getAccountingSysView(Long acctSysId)
	{
		String selectFields = "id,viewentry.id viewid";
		QFilter acctQf = new QFilter("id", "=", acctSysId);
		DynamicObjectCollection bizColl = QueryServiceHelper.query(BD_ACCOUNTINGSYS, selectFields, new QFilter[] { acctQf }, "id");
		Map<String, String> viewIds = new HashMap<>();
		if (bizColl != null) {
			Set<String> viewSet = new HashSet<>();
			// Collects the distinct view ids from the system's view entries.
			bizColl.forEach(v -> viewSet.add(v.getString("viewid")));
			// 返回视图
			DynamicObjectCollection viewColl = QueryServiceHelper.query(BD_ACCOUNTINGSYSVIEWSCH, "id,ismainview", new QFilter("id", "in", viewSet).toArray(),
					"id");
			if (viewColl != null) {
				viewColl.forEach(v -> {
					// Maps each view id to its ismainview value as a string.
					String s = viewIds.put(v.getString("id"), v.getString("ismainview"));
				});
				return viewIds;
			}
		}
		return viewIds;
	}

	/**
	 * 根据核算组织ID获取核算体系币别和汇率表
     *
	 */
	public static Map<String, Long> getBaseAccountingInfo(Long accountOrgID)
	{
		// Org id 0 gives an empty map. The Long is unboxed here, so null throws.
		if (accountOrgID == 0) {
			return new HashMap<>(0);
		}
		// 根据核算组织ID获取账簿
		Map<String, Long> baseAccountingInfo = getBaseAccountingInfo(Collections.singletonList(accountOrgID));
		if (baseAccountingInfo.isEmpty()) {
			// 若未找到，则从所有上级核算组织中查找账簿
			List<Long> parentOrgIds = OrgUnitServiceHelper.getAllSuperiorOrgs("10", accountOrgID.longValue());
			baseAccountingInfo = getBaseAccountingInfo(parentOrgIds);
		}
		return baseAccountingInfo;
	}

	private static Map<String, Long> getBaseAccountingInfo(List<Long> accountingOrgIds)
	{
		Map<String, Long> baseAccountingInfo = new HashMap<>(2);
		if (accountingOrgIds == null || accountingOrgIds.isEmpty()) {
			return baseAccountingInfo;
		}
		String selectFields = "baseacctorg.id,exratetable.id,basecurrrency.id";
		QFilter orgFilter = new QFilter("baseacctorg", "in", accountingOrgIds);
		QFilter[] filters = { orgFilter };
		Map<Object, DynamicObject> accountingObjMap = BusinessDataServiceHelper.loadFromCache(BD_ACCOUNTINGSYS_BASE, selectFields, filters);
		if (accountingObjMap == null || accountingObjMap.isEmpty()) {
			return baseAccountingInfo;
		}
		DynamicObject baseAccountingObj = null;
		if (accountingObjMap.size() != 1) {
			// Indexes the matches by org. If two records share an org, the later one replaces the
			// earlier.
			Map<Long, DynamicObject> orgAccountingObjMap = new HashMap<Long, DynamicObject>(accountingObjMap.size());
			for (DynamicObject accountingObj : accountingObjMap.values()) {
				orgAccountingObjMap.put(accountingObj.getLong("baseacctorg.id"), accountingObj);
			}
			// With several matches, the list (superiors top first) is scanned from the end, so the
			// nearest org that has a record wins.
			for (int i = accountingOrgIds.size() - 1; i >= 0; i--) {
				baseAccountingObj = orgAccountingObjMap.get(accountingOrgIds.get(i));
				if (baseAccountingObj != null) {
					break;
				}
			}
		} else {
			// A single match is used whichever org in the list it belongs to.
			baseAccountingObj = accountingObjMap.entrySet().iterator().next().getValue();
		}
		if (baseAccountingObj != null) {
			// Keys are "baseCurrencyID" and "exchangeRateTableID". The map stays empty when
			// nothing is found.
			baseAccountingInfo.put("baseCurrencyID", baseAccountingObj.getLong("basecurrrency.id"));
			baseAccountingInfo.put("exchangeRateTableID", baseAccountingObj.getLong("exratetable.id"));
		}
		return baseAccountingInfo;
	}

	/**
	 * 根据组织获取可用的受控辅助资料范围
	 * 
	 * @param orgID
	 * @return 受控辅助资料范围QFilter
	 */
	public static QFilter getBdCtrlAssistantDataFilter(Long orgID)
	{
		QFilter baseDataPropertyFilter = null;
		Set<Long> baseDataPropertySet = new HashSet<>();
		// A null org id returns null, not a filter.
		if (StringUtils.isBlank(orgID)) {
			return baseDataPropertyFilter;
		}
		try {
			// 查询可用的受控类型是辅助资料的某个视图
			String sql = "select cadt.FCtrlViewID from t_bd_ctrlassistdatatype cadt  inner join t_org_structure  os on cadt.FCtrlViewID = os.fviewid where forgID =  " + orgID;
			Set<Long> bdCtrlAssistantDataViewSet = DB.query(DBRoute.basedata, sql, null, new ResultSetHandler<Set<Long>>()
			{
				@Override
				public Set<Long> handle(ResultSet rs) throws SQLException
				{
					Set<Long> set = new HashSet<>(16);
					while (rs.next()) {
						set.add(rs.getLong("FCtrlViewID"));
					}
					return set;
				}
			});

			// 获取该组织的有权使用的汇报组织，已经包括了本身，以及取值
			Set<Long> bdCtrlAssistantData = new HashSet<>(16);
			// For each such view, gathers the org and every superior in that view.
			for (Long viewid : bdCtrlAssistantDataViewSet) {
				bdCtrlAssistantData.add(orgID);
				getSuperiorOrg(viewid, orgID, bdCtrlAssistantData);
			}
			// 获取这些汇报组织维护的受控辅助资料的基础资料，没有加是否可用
			ORM ormOV = ORM.create();
			// Keeps the types created by any gathered org.
			QFilter createOrgFilter = new QFilter("createorg", "in", bdCtrlAssistantData);
			DataSet ds = ormOV.queryDataSet(BaseDataServiceHelper.class.getName(), BD_CTRLASSISTDATATYPE, "id", new QFilter[] { createOrgFilter }, "id");
			// Try-with-resources closes the DataSet after iteration.
			try (DataSet closing = ds) {
				for (Row row : ds) {
					if (row.get("id") != null) {
						baseDataPropertySet.add(Long.parseLong(row.get("id").toString()));
					}
				}
			}
			// An empty id set still builds an "in" filter over the empty set.
			baseDataPropertyFilter = new QFilter("id", "in", baseDataPropertySet);
		} catch (Exception e) {
			// On any failure, the exception is logged and the method returns null, because the
			// filter is assigned only at the end.
			logger.error("获取组织" + orgID + "可用的受控辅助资料范围报错:" + e);
		}
		return baseDataPropertyFilter;
	}

	/**
	 * Climbs the superior orgs in the given view until there is no superior or the superior is 0,
	 * adding each org on the way, from the starting org up to the top org.
	 */
	private static Set<Long> getSuperiorOrg(Long viewid, Long orgID, Set<Long> bdCtrlAssistantData)
	{
		// The starting org is added at each level, so the set also holds orgs with no superior.
		bdCtrlAssistantData.add(orgID);
		List<Long> superiorOrgs = OrgUnitServiceHelper.getSuperiorOrgs(viewid.toString(), orgID);
		// A superior id of 0 is treated as the top and ends the climb.
		if (superiorOrgs == null || superiorOrgs.size() == 0 || superiorOrgs.get(0) == 0) {
			return bdCtrlAssistantData;
		} else {
			return getSuperiorOrg(viewid, superiorOrgs.get(0), bdCtrlAssistantData);
		}
	}

	/**
	 * 获取指定类型的受控辅助资料范围
	 * 
	 * @param dataTypeId
	 * @return 受控辅助资料范围QFilter
	 */
	public static QFilter getBdCtrlAssistDataFilter(Long dataTypeId)
	{
		QFilter baseDataPropertyFilter = null;
		Set<Long> baseDataPropertySet = new HashSet<>();
		if (StringUtils.isBlank(dataTypeId)) {
			return baseDataPropertyFilter;
		}
		try {
			// The type's long number and create org define the scope. If the type is missing, the
			// error is caught and null is returned.
			DynamicObject dataType = QueryServiceHelper.queryOne(BD_CTRLASSISTDATATYPE, "longnumber,createorg", new QFilter[] { new QFilter("id", "=", dataTypeId) });
			String longnumber = dataType.getString("longnumber");
			Long createOrgId = dataType.getLong("createorg");
			ORM ormOV = ORM.create();
			// 找出该维度下的所有受控号码
			Set<Long> baseDataTypeSet = new HashSet<>();
			// A prefix match on longnumber within the same create org, so the type itself and
			// every type whose long number starts with it are included.
			QFilter[] filters = new QFilter[] { new QFilter("longnumber", "like", longnumber + "%"), new QFilter("createorg", "=", createOrgId) };
			DataSet ds = ormOV.queryDataSet(BaseDataServiceHelper.class.getName(), BD_CTRLASSISTDATATYPE, "id", filters, "id");
			try (DataSet closing = ds) {
				for (Row row : ds) {
					if (row.get("id") != null) {
						baseDataTypeSet.add(Long.parseLong(row.get("id").toString()));
					}
				}
			}
			// 根据受控号码获取所有的基础资料类型
			filters = new QFilter[] { new QFilter("datatype", "in", baseDataTypeSet) };
			// Collects the data rows belonging to any of those types.
			DataSet ds1 = ormOV.queryDataSet(BaseDataServiceHelper.class.getName(), "bd_ctrlassistdata", "id", filters, "id");
			try (DataSet closing = ds1) {
				for (Row row : ds1) {
					if (row.get("id") != null) {
						baseDataPropertySet.add(Long.parseLong(row.get("id").toString()));
					}
				}
			}
			// Only the data ids are kept, as an "in" filter.
			baseDataPropertyFilter = new QFilter("id", "in", baseDataPropertySet);
		} catch (Exception e) {
			logger.error("获取类型为" + dataTypeId + "可用的受控辅助资料范围报错:" + e);
		}
		return baseDataPropertyFilter;
	}

	/**
	 * 获取全文索引值,只有客户开启文本索引才会有返回值
	 * 
	 * @param entityNumber
	 * @return ffieldname
	 */

	public static String getFullTextIndex(String entityNumber)
	{
		String fullTextIndex = null;
		String fullTextIndexEntity = "bas_fulltextindex";
		QFilter entityFilter = new QFilter("fentitynumber.number", "=", entityNumber);
		QFilter[] filters = { entityFilter };
		// Loads a single full-text index row for the entity from cache.
		DynamicObject fullTextIndexObj = BusinessDataServiceHelper.loadSingleFromCache(fullTextIndexEntity, filters);
		if (fullTextIndexObj != null && fullTextIndexObj.getString("ffieldname") != null) {
			// Returns the stored field list string unchanged. It is null when no row exists.
			fullTextIndex = fullTextIndexObj.getString("ffieldname");
		}
		return fullTextIndex;
	}

	/**
	 * 判断某一属性是否包含在全文索引中
	 * 
	 * @param entityNumber
	 * @param propertyNumber
	 * @return
	 */

	public static Boolean isDBFulltext(String entityNumber, String propertyNumber)
	{
		boolean isDBFulltextProperty = false;
		String fullTextIndex = getFullTextIndex(entityNumber);
		// Case-insensitive substring test, so a property name contained in a longer listed field
		// also matches. Example: "name" matches "fullname".
		if (fullTextIndex != null && fullTextIndex.toLowerCase().indexOf(propertyNumber.toLowerCase()) >= 0) {
			isDBFulltextProperty = true;
		}
		return isDBFulltextProperty;
	}

	/**
	 * 检查基础数据是否真正开启控制策略
	 * 
	 * @param entityID
	 * @return Boolean，true为开启，false为未开启
	 */
	public static Boolean checkBaseDataCtrl(String entityID)
	{
		IBaseDataService service = getService();
		// Returns the service's Boolean unchanged, and it may be null.
		return service.checkBaseDataCtrl(entityID);
	}

	/**
	 * 
	 * 检查基础数据是否属于非二开类型继承自基础数据父类的自定义单据
	 * 
	 * @param entityNumber
	 *            实体标识
	 * @return Boolean，true非二开类型继承自基础数据父类的自定义单据，false不是
	 */
	public static Boolean isNoneCustomEntity(String entityNumber)
	{
		IBaseDataService service = getService();
		return service.isNoneCustomEntity(entityNumber);
	}

	/**
	 * 批量修改基础数据之前调用该方法，进行批量操作数据的校验
	 * 
	 * @param entityID
	 *            基础数据标识
	 * @param orgID
	 *            操作组织
	 * @param updatedDatalist
	 *            更新的数据
	 * @return 返回修改失败的数据更新后的ID和异常信息
	 */
	public static Map<Long, String> batchModifyVerify(String entityID, Long orgID, List<DynamicObject> updatedDatalist)
	{
		IBaseDataService service = getService();
		// The returned map holds the failed ids and their messages as produced by the service.
		return service.batchModifyVerify(entityID, orgID, updatedDatalist);
	}

	/**
	 * 批量修改基础数据之后调用该方法，进行批量数据的插入和更新
	 * 
	 * @param entityID
	 *            基础数据标识
	 * @param orgID
	 *            操作组织
	 * @param changeDatalist
	 *            更新前后两个版本的数据
	 * @return
	 */
	public static Map<Long, String> batchHandleModify(String entityID, Long orgID, List<DynamicObject[]> changeDatalist)
	{
		IBaseDataService service = getService();
		// Each array in the list carries the before and after versions, as the Javadoc describes.
		// They are passed unchanged.
		return service.batchHandleModify(entityID, orgID, changeDatalist);
	}

	/**
	 * 用于获取核准前所有未执行直接插入历史记录的未来的异常数据
	 * 
	 * @param entityID
	 *            基础数据标识
	 * @return List<Object[]> 所有未执行直接插入历史记录的未来的异常数据
	 */
	public static List<Object[]> getUnInsertExcHistory(String entityID)
	{
		IBaseDataService service = getService();
		return service.getUnInsertExcHistory(entityID);
	}

	/**
	 * 【系统保留方法，不对外开放】设置树形列表受控基础数据使用范围视图之后的刷新逻辑，
	 * 在setctrlorg2viewentry接口之后进行单独调用
	 * @param orgViewId 组织视图ID
	 * @param orgs 组织
	 * @return void
	 */
	public static void afterSetCtrlUintHandle(String orgViewId, List<String> orgs) {
		IBaseDataService service = getService();
		// The Javadoc asks callers to invoke this after the view-entry setup call. Nothing here
		// enforces that order.
		service.afterSetCtrlUintHandle(orgViewId, orgs);
	}

	/**
	 * 【系统保留方法，不对外开放】暂停管理权后更新受控类型列表视图管理组织逻辑
	 * @param entityId 实体标识
	 * @param selectedRows 选中的id列表
	 * @param orgId 使用组织id
	 */
	public static void managePermChange(String entityId, List<Long> selectedRows,
			Long orgId) {
		IBaseDataService service = getService();
		// Forwards the selected ids and the org unchanged.
		service.managePermChange(entityId, selectedRows, orgId);
	}

	/**
	 * 【系统保留方法，不对外开放】获取实体对应的主表属性ID名称
	 * @param entityNumber 实体标识
	 * @return String
	 */
	public static String getMasterIdPropName(String entityNumber) {
		IBaseDataService service = getService();
		return service.getMasterIdPropName(entityNumber);
	}

	/**
	 * 获取主表ID数据库字段，用于需要sql更新主表情况
	 * @param entityNumber
	 * @return
	 */
	public static String getMasterIdFieldName(String entityNumber) {
		IBaseDataService service = getService();
		// Returns the column name the service resolves for the entity.
		return service.getMasterIdFieldName(entityNumber);
	}

	// 线程缓存中表示无换算结果的占位对象
	static class NullUnitConv extends DynamicObject {
	}

	/**
	 * <br>
	 * 获取实体是否需要开启名称版本进行维护.
	 * @param entityNumber
	 * 			基础数据标识
	 * @return boolean，true：开启，false：没开启
	 */
	public static Boolean isEnableNameVersion(String entityNumber) {
		IBaseDataService service=getService();
		// Returns the service's Boolean unchanged.
		return service.isEnableNameVersion(entityNumber);
	}

    /**
     * <br>
     * 停用分配.
     * @param entityNumber
     *            基础数据标识
     * @param pkIds
     *            数据id集
     * @param orgIds
     *            分配组织集
     * @return 停用结果
     */
	public static List<CancelAssignResult> cancelAssign(String entityNumber, Set<Long> pkIds, Set<Long> orgIds) {
	    IBaseDataService service=getService();
		// Each CancelAssignResult comes straight from the service.
		return service.cancelAssign(entityNumber, pkIds, orgIds);
	}

	/**
	 * 获取基础数据当前或最新版本
	 *
	 * @param entityID
	 *            基础数据实体标识
	 * @param orgID
	 *            使用组织ID
	 * @param filter
	 *            过滤条件
	 * @param selectProperties
	 *            查询后的结果字段
	 * @param queryDate
	 *            查询时间
	 * @return 基础数据集合
	 */
	public static DynamicObjectCollection queryBaseDataByDate(String entityID, Long orgID, QFilter filter, String selectProperties, Date queryDate) {
		IBaseDataService service = getService();
		// Passes the query date to the service, which picks the version.
		return service.queryBaseDataByDate(entityID, orgID, filter, selectProperties, queryDate);
	}

	/**
	 * 调整控制策略
	 * @param entityId 实体标识
	 * @param irsIds 数据ID集
	 * @param value 控制策略
	 * @param appId AppId
	 * @param useorgId 使用组织id
	 * @return BaseDataResponse
	 *
	 */
	public static BaseDataResponse changeCtrlStrategy(String entityId, Set<Long> irsIds, String value, String appId, Long useorgId) {
		IBaseDataService service = getService();
		// Forwards the strategy value and the org. The response is returned unchanged.
		return service.changeCtrlStrategy(entityId, irsIds, value, appId, useorgId);
	}

	/**
	 * 受控基础数据分配,传递的组织范围支持上级组织
	 * @param baseDataId 基础数据实体标识
	 * @param useOrgId 分配组织ID
	 * @param appId AppId
	 * @param irsIds 数据ID集
	 * @param orgIds 组织ID
	 * @return BaseDataResponse
	 */
	@KSMethod
	public static BaseDataResponse assign(String baseDataId,Long useOrgId,String appId, Set<Long> irsIds, Set<Long> orgIds){
		IBaseDataService service = getService();
		// Exposed to scripts through KSMethod. The arguments keep the same order on the service
		// call.
		return service.assign(baseDataId,useOrgId,appId, irsIds, orgIds);
	}

	/**
	 * 受控基础数据批量数据个性化
	 *
	 * @param baseDataId 基础数据实体标识
	 * @param orgId 组织id
	 * @param appId  AppId
	 * @param irsIds  需要个性化的基础数据id集
	 * @return BaseDataResponse
	 *
	 */
	@KSMethod
	public static BaseDataResponse individualize(String baseDataId,Long orgId,String appId,Set<Long> irsIds){
		IBaseDataService service = getService();
		// Script-exposed individualization. All ids go in one call.
		return service.individualize(baseDataId, orgId, appId, irsIds);
	}

	/**
	 * 批量查询指定组织指定基础数据的分配状态
	 *
	 * @param dataIds
	 *            基础数据id集合
	 * @param entity
	 *            基础数据的实体标识
	 * @param orgId
	 *            组织id
	 * @param appId
	 *            基础数据所在业务应用
	 * @return AssignQueryResponse
	 *
	 * @see AssignQueryResponse
	 */
	public static AssignQueryResponse assignQueryByData(List<Long> dataIds, String entity, Long orgId, String appId) {
		IBaseDataService service = getService();
		// The argument order differs from the service method only in name. The order itself is
		// kept.
		return service.assignQueryByData(dataIds, entity, orgId, appId);
	}


	/**
	 * 管理组织变更
	 *
	 * @param baseDataId 基础数据的实体标识
	 * @param useOrgId 使用组织id
	 * @param appId  基础数据所在的业务应用
	 * @param irsIds 基础数据的id集
	 * @param targetOrgId  目标组织id
	 * @return
	 */
	@KSMethod
	public static BaseDataResponse changeManageRight( String baseDataId,Long useOrgId,String appId, Set<Long> irsIds, Long targetOrgId) {
		IBaseDataService service = getService();
		// Script-exposed change of managing org. The target org is forwarded as received.
		return service.changeManageRight(baseDataId, useOrgId, appId, irsIds, targetOrgId);
	}

	/**
	 * <br>
	 * 组织保存核准调用该方法处理自引、非自引的配置受控策略
	 * @param orgIDs 组织
	 *
	 * @return void
	 */
	public static void orgSaveHandler(List<Long> orgIDs) {
		IBaseDataService service = getService();
		// Forwards the whole org list in one service call.
		service.orgSaveHandler(orgIDs);
	}

	/**
	 * 基础数据设置了自引用控制策略后，调用设置受控组织使用范围视图逻辑
	 * @param dbKey
	 * @param entityID 基础数据标识
	 * @param rangTableName 组织使用范围表名
	 * @param dataOrgMap
	 * @param isTreeType
	 * @return UpgradeResult
	 */
	public static UpgradeResult presetCtrlOrgUseRangData(String dbKey, String entityID, String rangTableName,
			Map<Long, Long> dataOrgMap, boolean isTreeType) {
		IBaseDataService service = getService();
		// The result is the service's UpgradeResult, unchanged.
		return service.presetCtrlOrgUseRangData(dbKey, entityID, rangTableName, dataOrgMap, isTreeType);
	}

	/**
	 * 【系统保留方法，不对外开放】
	 * @param entity
	 * @param useOrgId          使用组织id
	 * @param appId
	 * @param irsIdsToIndividualize 需要走个性化的数据
	 * @param service          自定义个性化插件
	 */
	public static Map<Long, String> executeIndividualizeOnFreeStrategy(String entity, Long useOrgId,String appId,Set<Long>irsIdsToIndividualize,IBaseDataCtrlPlugin service) {
		IBaseDataService baseDataService = getService();
		// Named baseDataService because the parameter service is the plugin instance, which is
		// passed through to the remote call.
		return baseDataService.executeIndividualizeOnFreeStrategy(entity, useOrgId, appId, irsIdsToIndividualize, service);
	}

	/**
	 * 对受控基础数据进行免费分配
	 * @param useOrgId 使用组织ID
	 * @param appId 公共业务组织
	 * @param irsIdsToAssign 实际要分配的数据
	 * @param orgIdsToAssgin 可分配组织
	 * @param baseDataId 实体标识
	 * @return
	 */
	public static BaseDataResponse batchAssignOnFreeStrategy(Long useOrgId,String appId,Set<Long>irsIdsToAssign,Set<Long>orgIdsToAssgin,String baseDataId){
		IBaseDataService service = getService();
		// The argument order here differs from assign. The service call keeps this method's order.
		return service.batchAssignOnFreeStrategy(useOrgId, appId, irsIdsToAssign, orgIdsToAssgin, baseDataId);
	}

	/**
	 * 添加受控基础数据的默认字段
	 * @param dbKey 元数据标识
	 * @param tableName  表名
	 * @return boolean
	 */
	@KSMethod
	public static boolean addCtrlTableColumns(String dbKey, String tableName) {
		IBaseDataService service = getService();
		// Script-exposed. The boolean comes from the service.
		return service.addCtrlTableColumns(dbKey, tableName);
	}

	/**
	 * 修复受控基础数据新增受控字段空值问题
	 * @param entity 基础数据实体
	 * @return
	 */
	@KSMethod
	public static boolean repairNewPropsValue(String entity) {
		IBaseDataService service = getService();
		// Script-exposed repair call, forwarded unchanged.
		return service.repairNewPropsValue(entity);
	}

	/**
	 * 系统保留方法，不对外开放
	 *
	 * 受控基础数据,主数据表头复制保存，增加控制策略字段填充
	 *
	 * @param baseDataId 基础数据实体
	 * @param oldData 数据
	 *
	 */
	public static void fillCtrlStrategyFieldAfterCopy( String baseDataId, List<DynamicObject> oldData) {
		IBaseDataService service=getService();
		// Forwards the copied objects for the service to fill in the strategy fields.
		service.fillCtrlStrategyFieldAfterCopy(baseDataId, oldData);
	}
}
