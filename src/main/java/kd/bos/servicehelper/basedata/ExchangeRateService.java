/*
 * Looks up exchange rates between two currency ids for a rate type and date, and reads the
 * exchange-rate configuration for precision, indirect-quote rules and manual-edit control. A rate
 * lookup runs from getExchangeRateByQuoteType through getExchangeRateMap to loadExchangeRate.
 * loadExchangeRate asks isEnableExchangeRateExpiryDate whether to add an expiry filter. If no row
 * exists for the requested pair, the reversed pair is tried and its direct and indirect rates are
 * swapped. The two precision lookups share filterByCurrencyPeer, which matches a configured
 * currency pair in either order. No mutable state is shared: fields are constants plus a logger,
 * and every read goes through BusinessDataServiceHelper or a direct DB query.
 */
package kd.bos.servicehelper.basedata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ExchangeRateService {

    /**
     * Property names on the conversion-rule entry rows of the config entity; ID is also used to
     * read the primary key of referenced currencies.
     */
    private static final String SOURCECUR = "sourcecur";
    private static final String TARGETCUR = "targetcur";
    private static final String ID = "id";

    /**
     * Name of the entry collection on the config entity that holds indirect-quote conversion rules
     * with effective dates.
     */
    private static final String ENTRY_ENTITY = "entryentity";

    /**
     * Entity whose rows hold one rate per source currency, target currency, rate type and
     * effective date.
     */
    private static final String EXCHANGE_RATE_ENTITY = "bd_exrate_tree";

    /**
     * Rate type table; read for its expiry-date switch and its forbid-manual-edit flag.
     */
    private static final String EXCHANGE_RATE_TABLE_ENTITY = "bd_exratetable";

    /**
     * 直接汇率
     */
    private static final String DIRECT_EXCHANGE_RATE = "directRate";

    /**
     * 间接汇率
     */
    private static final String INDIRECT_EXCHANGE_RATE = "indirectRate";

    /**
     * 原币
     */
    private static final String ORIGINAL_CUR = "orgcur";

    /**
     * 目标币
     */
    private static final String TARGET_CUR = "cur";

    /**
     * 汇率类型
     */
    private static final String EXCHANGE_RATE_TYPE = "exctable";

    /**
     * 生效日期
     */
    private static final String EFFECT_DATE = "effectdate";

    /**
     * 失效日期
     */
    private static final String EXPIRY_DATE = "expirydate";

    /**
     * 直接汇率
     */
    private static final String DIRECT_RATE = "excval";

    /**
     * 间接汇率
     */
    private static final String INDIRECT_RATE = "indirectexrate";

    /**
     * Rate rows must carry '1' here to be returned by loadExchangeRate.
     */
    private static final String ENABLE = "enable";

    /**
     * Effective date of conversion-rule entries, distinct from EFFECT_DATE on rate rows.
     */
    private static final String EFFECTIVE_DATE = "effectivedate";

    private static final String EXCHANGE_RATE_CONFIG_ENTITY = "bd_exrate_config";

    /**
     * Boolean flag used as the filter for every precision query; getExRatePrecisionControlConfig
     * also reuses it as a result key.
     */
    private static final String PRECISIONCONTROL = "precisioncontrol";
    private static final Log logger = LogFactory.getLog(ExchangeRateService.class);

    /**
     * 根据类型取汇率
     * @param originalCurrency 原币
     * @param targetCurrency 目标币
     * @param exchangeRateType 汇率类型
     * @param conversionDate 汇率日期
     * @param quoteType 是否间接报价（false 直接报价 true 间接报价）
     * @return BigDecimal
     */
    public static BigDecimal getExchangeRateByQuoteType(Long originalCurrency, Long targetCurrency,
                                                        Long exchangeRateType, Date conversionDate, boolean quoteType) {

        // Any missing argument yields null, the same value returned when no rate is found, so
        // callers cannot tell the two apart.
        if (originalCurrency == null || targetCurrency == null || exchangeRateType == null || conversionDate == null) {
            return null;
        }
        // Equal ids short-circuit to 1 without any query, whatever the rate type or date.
        if (originalCurrency.compareTo(targetCurrency) == 0) {
            // 源币别等于目标币别，无需兑换
            return BigDecimal.ONE;
        } else {

            BigDecimal rate = null;
            // 首先尝试以源币找目标币的汇率
            Map<String, Object> exchangeRateMap = getExchangeRateMap(originalCurrency, targetCurrency, exchangeRateType, conversionDate);

            // Example: only a reverse row exists with excval 7 and indirectexrate 0.14; after the
            // swap, quoteType false returns 0.14 and true returns 7.
            if (quoteType) {
                rate = exchangeRateMap.get(INDIRECT_EXCHANGE_RATE) != null
                        ? (BigDecimal) exchangeRateMap.get(INDIRECT_EXCHANGE_RATE) : null;
            } else {
                rate = exchangeRateMap.get(DIRECT_EXCHANGE_RATE) != null
                        ? (BigDecimal) exchangeRateMap.get(DIRECT_EXCHANGE_RATE) : null;
            }

            return rate;
        }
    }

    /**
     * 构建实体对象map
     * @param originalCurrency
     * @param targetCurrency
     * @param exchangeRateType
     * @param conversionDate 转换日期
     * @return java.util.Map<java.lang.String, java.lang.Object>
     */
    private static Map<String, Object> getExchangeRateMap(Long originalCurrency, Long targetCurrency, Long exchangeRateType, Date conversionDate) {
        // Both keys are pre-seeded with null so the caller reads null, not a missing entry, when
        // neither direction has a row.
        HashMap<String, Object> result = new HashMap<>(5);
        result.put(DIRECT_EXCHANGE_RATE, null);
        result.put(INDIRECT_EXCHANGE_RATE, null);

        // 首先尝试以源币找目标币的汇率
        Map<Object, DynamicObject> dynamicObjectMap = loadExchangeRate(originalCurrency, targetCurrency, exchangeRateType, conversionDate);

        // Falls back to target→source rows; their rates are swapped so the result still reads as
        // source→target.
        if (dynamicObjectMap.isEmpty()) {
            // 如果以源币找目标币的汇率为空，再尝试以目标币->源币的汇率转换，间接报价
            dynamicObjectMap = loadExchangeRate(targetCurrency, originalCurrency, exchangeRateType, conversionDate);
            if (dynamicObjectMap.isEmpty()) {
                return result;
            }
            return getExchangeRateMap(result, dynamicObjectMap, true);
        }

        return getExchangeRateMap(result, dynamicObjectMap);
    }

    /**
     * Forward-direction case: rates are copied without swapping.
     */
    private static Map<String, Object> getExchangeRateMap(HashMap<String, Object> result, Map<Object, DynamicObject> dynamicObjectMap) {
        return getExchangeRateMap(result, dynamicObjectMap, false);
    }

    /**
     * 构造结果map汇率对象map
     * @param result 默认结果
     * @param dynamicObjectMap 汇率对象map
     * @param swap 是否直接汇率和间接汇率颠倒
     * @return java.util.Map<java.lang.String, java.lang.Object>
     */
    private static Map<String, Object> getExchangeRateMap(HashMap<String, Object> result,
                                                          Map<Object, DynamicObject> dynamicObjectMap, boolean swap) {
        // Only one row is used; which one depends on the iteration order of the map returned by
        // loadFromCache.
        Optional<DynamicObject> first = dynamicObjectMap.values().stream().findFirst();
        if (first.isPresent()) {
            DynamicObject exchangeRate = first.get();

            BigDecimal directRate = exchangeRate.getBigDecimal(DIRECT_RATE);
            BigDecimal indirectRate = exchangeRate.getBigDecimal(INDIRECT_RATE);

            // Reverse rows store the rate from the other side, so the direct rate of the reverse
            // row becomes the indirect rate here and vice versa.
            if (swap) {
                result.put(DIRECT_EXCHANGE_RATE, indirectRate);
                result.put(INDIRECT_EXCHANGE_RATE, directRate);
            } else {
                result.put(DIRECT_EXCHANGE_RATE, directRate);
                result.put(INDIRECT_EXCHANGE_RATE, indirectRate);
            }
        }
        return result;
    }

    private static Map<Object, DynamicObject> loadExchangeRate(
            Long originalCurrency, Long targetCurrency, Long exchangeRateType, Date conversionDate) {
        // Only the id and the two rate columns are loaded, which is all getExchangeRateMap reads.
        String selectProperties = ID + ", " + DIRECT_RATE + ", " + INDIRECT_RATE;
        String orderBys = EFFECT_DATE + " desc";
        List<QFilter> qfilters = new ArrayList<>();
        qfilters.add(new QFilter(ORIGINAL_CUR, "=", originalCurrency));
        qfilters.add(new QFilter(TARGET_CUR, "=", targetCurrency));
        qfilters.add(new QFilter(EXCHANGE_RATE_TYPE, "=", exchangeRateType));
        qfilters.add(new QFilter(ENABLE, "=", Character.valueOf('1')));
        // Keeps rows already effective on the conversion date; the descending sort on effect date
        // puts the newest first in the query.
        qfilters.add(new QFilter(EFFECT_DATE, "<=", conversionDate));
        // The upper bound is applied only when the rate type enables expiry dates, so without it
        // an old row stays valid until a newer one appears. This costs one extra cached read per
        // lookup.
        if (isEnableExchangeRateExpiryDate(exchangeRateType)) {
            qfilters.add(new QFilter(EXPIRY_DATE, ">=", conversionDate));
        }

        return BusinessDataServiceHelper.loadFromCache(EXCHANGE_RATE_ENTITY, selectProperties,
                qfilters.toArray(new QFilter[0]), orderBys);
    }

    /**
     * 判断是否启用间接汇率转换
     * @return
     */
    public static boolean isEnableIndirectRateConversion() {

        // True when at least one rule row has the indirect flag set, because rs.next() reports
        // whether the query returned any row; this reads the database directly with no cache.
        boolean isIndirectRateConversion = false;
        final String sql = "SELECT fid FROM T_INT_CURRENCYEXRULE where FINDIRECTEXRATE = '1'";
        isIndirectRateConversion = DB.query(DBRoute.basedata, sql,  rs-> rs.next());

        return isIndirectRateConversion;
    }

    /***
     * 根据2币别获取汇率精度
     * @param currency1
     * @param currency2
     */
    public static BigDecimal getExRatePrecision(Long currency1, Long currency2) throws KDBizException{
        // Uses the first config with precision control on, loaded without the cache; returns null
        // when none exists.
        BigDecimal defaultPrecision;
        QFilter qFilter = new QFilter(PRECISIONCONTROL, "=", Boolean.TRUE);

        String selectProps = "precisioncontrol,defaultprecision,int_precision_entry,int_precision_entry.currency1,int_precision_entry.currency2,int_precision_entry.precision";
        DynamicObject exRateConfig = BusinessDataServiceHelper.loadSingle(EXCHANGE_RATE_CONFIG_ENTITY,
                selectProps, qFilter.toArray());

        if (exRateConfig == null) {
            return null;
        }

        String defaultPrecisionInt = exRateConfig.getString("defaultprecision");
        if (StringUtils.isBlank(defaultPrecisionInt)){
            // A blank default precision is treated as zero, which later means "no default".
            defaultPrecision = BigDecimal.ZERO;
        }else {
            // new BigDecimal accepts forms such as "4" or "4.0".
            defaultPrecision = new BigDecimal(defaultPrecisionInt);
        }

        // Without both currencies only the default is returned, and it may be zero here rather
        // than null.
        if (currency1 == null || currency2 == null) {
            return defaultPrecision;
        }

        DynamicObjectCollection precisionEntry = exRateConfig.getDynamicObjectCollection("int_precision_entry");

        List<DynamicObject> matchedRecords = filterByCurrencyPeer(
                currency1,currency2, precisionEntry
        );

        // Example: default blank and pair unconfigured gives null; default "4" and pair
        // unconfigured gives 4; a configured pair with precision 6 gives 6 whatever the default.
        if (BigDecimal.ZERO.equals(defaultPrecision) && matchedRecords.isEmpty()) {
            return null;
        }

        if (matchedRecords.isEmpty()) {
            return defaultPrecision;
        } else {
            // If several entries match the pair, any one of them is returned.
            DynamicObject matchedRecord = matchedRecords.stream().findAny().get();
            return (BigDecimal) matchedRecord.get("precision");
        }
    }

    /**
     * Parameters are primitive longs, so callers check for null currencies before calling.
     * Example: a query for (1, 2) matches entries stored as (1, 2) or (2, 1).
     */
    private static List<DynamicObject> filterByCurrencyPeer(long currency1, long currency2,
                                                            DynamicObjectCollection precisionEntry) {
        return precisionEntry.stream().filter(item -> {
            // 币别1,币别2有可能对调
            return (item.getDynamicObject("currency1").getLong(ID) == currency1 &&
                    item.getDynamicObject("currency2").getLong(ID) == currency2) ||
                    (item.getDynamicObject("currency1").getLong(ID) == currency2 &&
                            item.getDynamicObject("currency2").getLong(ID) == currency1);
        }).collect(Collectors.toList());
    }


    /**
     *  获取汇率转换配置
     * @param originalCurrency
     * @param targetCurrency
     * @param conversionDate
     * @return
     */
    public static boolean getRateConversionConfig(Long originalCurrency, Long targetCurrency,
                                                  Date conversionDate) {

        // Answers whether the best-matching conversion rule marks the pair as indirectly quoted;
        // false is also returned for missing input.
        if (originalCurrency == null || targetCurrency == null || conversionDate == null) {
            return false;
        }
        if (originalCurrency.equals(targetCurrency)) {
            // 源币别等于目标币别，无需兑换
            return false;
        } else {

            // The global indirect switch is checked first; when off, no rule entries are read.
            boolean isRateConversion = isEnableIndirectRateConversion();
            if (!isRateConversion){
               return false;
            }

            // Loads a config record from the cache with no filter, unlike the precision methods,
            // which require precision control.
            DynamicObject exRateConfig = BusinessDataServiceHelper.loadSingleFromCache(EXCHANGE_RATE_CONFIG_ENTITY, new QFilter[0]);

            if (exRateConfig == null) {
                return false;
            }

            DynamicObjectCollection collection = exRateConfig.getDynamicObjectCollection(ENTRY_ENTITY);

            // Three match tiers; a rule can land in at most one because its currency ids decide
            // which test passes.
            List<DynamicObject> exactMatchList = new ArrayList<>(16);

            List<DynamicObject> targetOnlyList = new ArrayList<>(16);

            List<DynamicObject> sourceOnlyList = new ArrayList<>(16);

            for (DynamicObject dy : collection) {
                // Rules whose effective date is after the conversion date are ignored.
                if (dy.getDate(EFFECTIVE_DATE).getTime() <= conversionDate.getTime()) {
                    //在有效日期之前的
                    long originalCur = dy.get(SOURCECUR) != null ? (Long) ((DynamicObject) dy.get(SOURCECUR)).get(ID) : 0L;
                    long targetCur = dy.get(TARGETCUR) != null ? (Long) ((DynamicObject) dy.get(TARGETCUR)).get(ID) : 0L;

                    // Example for source 10, target 20: rule (10,20) is exact, (0,20) is
                    // target-only, (10,0) is source-only, and (0,0) matches no tier.
                    if (originalCur == originalCurrency.longValue() && targetCur == targetCurrency.longValue()) {
                        //原币一致，目标币一致
                        exactMatchList.add(dy);
                    }

                    if (originalCur == 0L && targetCur == targetCurrency.longValue()) {
                        //只有目标币一致
                        targetOnlyList.add(dy);
                    }

                    if (originalCur == originalCurrency.longValue() && targetCur == 0L) {
                        //只有原币一致
                        sourceOnlyList.add(dy);
                    }
                }
            }

            List<DynamicObject> listByComparator = getDynamicObjectListByComparator(exactMatchList, targetOnlyList, sourceOnlyList);

            // After sorting, index 0 is the rule with the latest effective date in the winning
            // tier; its isindirect flag is the answer.
            return !listByComparator.isEmpty() && listByComparator.get(0).getBoolean("isindirect");
        }
    }

    /**
     * Priority is exact, then target-only, then source-only; lower tiers are ignored once a higher
     * one has entries. The chosen list is sorted in place.
     */
    private static List<DynamicObject> getDynamicObjectListByComparator(List<DynamicObject> exactMatchList, List<DynamicObject> targetOnlyList, List<DynamicObject> sourceOnlyList) {
        List<DynamicObject> listByComparator;
        CurConversionComparator comparator = new CurConversionComparator();

        // 按匹配优先级取第一个非空列表，并按生效日期倒序排列
        if (!exactMatchList.isEmpty()) {
            exactMatchList.sort(comparator);
            listByComparator = exactMatchList;
        } else if (!targetOnlyList.isEmpty()) {
            targetOnlyList.sort(comparator);
            listByComparator = targetOnlyList;
        } else if (!sourceOnlyList.isEmpty()) {
            sourceOnlyList.sort(comparator);
            listByComparator = sourceOnlyList;
        } else {
            // Immutable empty list; the caller only reads it.
            listByComparator = Collections.emptyList();
        }

        return listByComparator;
    }

    /**
     * Orders by effective date, newest first; List.sort is stable, so rules with equal dates keep
     * their collection order.
     */
    static class CurConversionComparator implements Comparator<DynamicObject> {
        @Override
        public int compare(DynamicObject o1, DynamicObject o2) {
            long time1 = o1.getDate(EFFECTIVE_DATE).getTime();
            long time2 = o2.getDate(EFFECTIVE_DATE).getTime();
            // Arguments are reversed to produce descending order.
            return Long.compare(time2, time1);
        }
    }


    /**
     * 根据汇率类型判断当前汇率是否允许手工维护
     *
     * @param exRateTableId 汇率类型ID
     * @return true 允许修改 false 禁止修改
     */
    public static boolean canModifyExchangeRate(Long exRateTableId) {

        // A missing or non-positive rate type id always allows manual edits.
        if (exRateTableId == null || exRateTableId <= 0) {
            return true;
        }
        // A sub-type with only id and ratecontrol keeps the cached load small.
        DynamicObjectType exRateConfigDyType = EntityMetadataCache
                .getSubDataEntityType(EXCHANGE_RATE_CONFIG_ENTITY,
                        Arrays.asList("id,ratecontrol".split(",")));
        DynamicObject[] exRateConfigDyArray = BusinessDataServiceHelper.loadFromCache(exRateConfigDyType, null)
                .values().toArray(new DynamicObject[0]);
        // Only the first config record is consulted; if none exists or its rate control is off,
        // edits are allowed.
        if (exRateConfigDyArray.length > 0 && exRateConfigDyArray[0].getBoolean("ratecontrol")) {
            DynamicObjectType exRateTableDyType = EntityMetadataCache
                    .getSubDataEntityType(EXCHANGE_RATE_TABLE_ENTITY,
                            Arrays.asList("id,forbidmodifyrate".split(",")));
            // Loads only id and forbidmodifyrate of the given rate type.
            DynamicObject exRateTableDy = BusinessDataServiceHelper.loadSingleFromCache(exRateTableId, exRateTableDyType);
            // An unknown rate type id falls through to allowing edits.
            if (exRateTableDy != null) {
                return !exRateTableDy.getBoolean("forbidmodifyrate");
            }
        }
        return true;
    }


    /***
     * 是否有效日期有效
     * @param exRateTableId
     * @return
     */
    public static boolean isEnableExchangeRateExpiryDate(Long exRateTableId) {
        // Loads only the expirydate property of the rate type; here it is a boolean switch, while
        // on rate rows the same name is a date column.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(
                exRateTableId, EXCHANGE_RATE_TABLE_ENTITY
                , EXPIRY_DATE
        );
        // A missing rate type counts as expiry disabled.
        return (dynamicObject != null && dynamicObject.getBoolean(EXPIRY_DATE));
    }

    /***
     * 汇率是否启用精度管控
     */
    public static boolean isEnableExRatePrecisionControl(){
        // Any failure is logged and reported as precision control off.
        try {
            QFilter qFilter = new QFilter(PRECISIONCONTROL, "=", Boolean.TRUE);
            //查询汇率配置是否有启用精度管控的记录
            DynamicObject exRateConfig = BusinessDataServiceHelper.loadSingleFromCache(
                    EXCHANGE_RATE_CONFIG_ENTITY, ID, qFilter.toArray());

            if (exRateConfig != null) {
                return true;
            }
        } catch (Exception e) {
            logger.error("get isEnableExRatePrecisionControl() failed", e);
        }
        return false;
    }

    /***
     * 根据2币别获取汇率精度
     * @param currency1
     * @param currency2
     */
    public static int getExchangeRatePrecision(Long currency1, Long currency2){
        // Integer variant of getExRatePrecision, read from the cache. It returns 0 where that
        // method returns null, including when no config exists or the default is zero and the pair
        // is unconfigured.
        try {

            QFilter qFilter = new QFilter(PRECISIONCONTROL, "=", Boolean.TRUE);

            String selectProps = "precisioncontrol,defaultprecision,int_precision_entry,int_precision_entry.currency1,int_precision_entry.currency2,int_precision_entry.precision";
            DynamicObject exRateConfig = BusinessDataServiceHelper.loadSingleFromCache(
                    EXCHANGE_RATE_CONFIG_ENTITY,
                    selectProps,
                    qFilter.toArray());

            if (exRateConfig == null) {
                return 0;
            }

            int defaultPrecision;
            String defaultPrecisionInt = exRateConfig.getString("defaultprecision");
            if (StringUtils.isBlank(defaultPrecisionInt)){
                defaultPrecision = 0;
            }else {
                // Integer.parseInt rejects forms such as "4.0"; the NumberFormatException is
                // caught below and the method returns 0.
                defaultPrecision = Integer.parseInt(defaultPrecisionInt);
            }

            if (currency1 == null || currency2 == null) {
                return defaultPrecision;
            }

            DynamicObjectCollection precisionEntry = exRateConfig.getDynamicObjectCollection("int_precision_entry");

            List<DynamicObject> matchedRecords = filterByCurrencyPeer(
                    currency1,currency2, precisionEntry
            );

            if (matchedRecords.isEmpty()) {
                return defaultPrecision;
            } else {
                DynamicObject matchedRecord = matchedRecords.stream().findAny().get();
                // intValue drops any fractional part of the stored precision.
                return matchedRecord.getBigDecimal("precision").intValue();
            }
        }catch(Exception e){
            logger.error("getExchangeRatePrecision() failed", e);
        }

        return 0;
    }

    /**
     * Same query as getExchangeRatePrecision but returns only the default; a missing config, blank
     * default or any failure gives 0.
     */
    public static int getExchangeRateDefaultPrecision(){
        try {

            QFilter qFilter = new QFilter(PRECISIONCONTROL, "=", Boolean.TRUE);

            String selectProps = "precisioncontrol,defaultprecision,int_precision_entry,int_precision_entry.currency1,int_precision_entry.currency2,int_precision_entry.precision";
            DynamicObject exRateConfig = BusinessDataServiceHelper.loadSingleFromCache(
                    EXCHANGE_RATE_CONFIG_ENTITY,
                    selectProps,
                    qFilter.toArray());

            if (exRateConfig == null) {
                return 0;
            }

            int defaultPrecision;
            String defaultPrecisionInt = exRateConfig.getString("defaultprecision");
            if (StringUtils.isBlank(defaultPrecisionInt)){
                defaultPrecision = 0;
            }else {
                defaultPrecision = Integer.parseInt(defaultPrecisionInt);
            }

            return defaultPrecision;
        }catch(Exception e){
            logger.error("getExchangeRateDefaultPrecision() failed", e);
        }

        return 0;
    }

    /***
     * 汇率精度配置map
     * @return
     */
    public static Map<String, Object> getExRateConfig(){
        // Builds {"exrateScale": {pair → precision}} from the config that has precision control
        // on; returns an empty map when no such config exists.
        try {
            Map<String, Object> configMap = new HashMap<>();
            QFilter qFilter = new QFilter(PRECISIONCONTROL, "=", Boolean.TRUE);

            DynamicObject exRateConfig = BusinessDataServiceHelper.loadSingleFromCache(
                    EXCHANGE_RATE_CONFIG_ENTITY,
                    qFilter.toArray());

            if (exRateConfig == null) {
                return configMap;
            }

            Map<String, Integer> map = new HashMap<>();
            DynamicObjectCollection precisionEntry = exRateConfig.getDynamicObjectCollection("int_precision_entry");
            for (DynamicObject dy : precisionEntry) {
                String currency1 = dy.getDynamicObject("currency1").getString("number");
                String currency2 = dy.getDynamicObject("currency2").getString("number");
                // Each entry is stored under both "A/B" and "B/A" currency numbers; when pairs
                // repeat, a later entry overwrites an earlier one.
                map.put(currency1 + "/" + currency2, dy.getInt("precision"));
                map.put(currency2 + "/" + currency1, dy.getInt("precision"));
            }

            String defaultPrecisionInt = exRateConfig.getString("defaultprecision");
            if (StringUtils.isNotBlank(defaultPrecisionInt)){
                // "default" is present only when a default precision is set; readers must handle
                // its absence.
                map.put("default", Integer.valueOf(defaultPrecisionInt));
            }
            configMap.put("exrateScale", map);

            return configMap;

        } catch (Exception e) {
            logger.error("getExRateConfig() failed", e);
        }
        // On failure a fresh empty map is returned, so callers cannot tell a failure from a
        // missing config.
        return new HashMap<>();
    }

    /**
     * 获取汇率精度管控配置
     * @return
     */
    public static Map<String, Object> getExRatePrecisionControlConfig(){
        // Returns null when no precision-controlled config exists or loading fails, otherwise a
        // two-entry map.
        Map<String, Object> configMap;
        try {
            QFilter qFilter = new QFilter(PRECISIONCONTROL, "=", Boolean.TRUE);

            DynamicObject exRateConfig = BusinessDataServiceHelper.loadSingleFromCache(
                    EXCHANGE_RATE_CONFIG_ENTITY,
                    qFilter.toArray());

            if (exRateConfig == null) {
                return null;
            }

            configMap = new HashMap<>();
            // The precisioncontrol key carries the defaultprecision string, not the boolean flag.
            configMap.put(PRECISIONCONTROL, exRateConfig.getString("defaultprecision"));
            configMap.put("showtailzero", exRateConfig.getBoolean("showtailzero"));

            return configMap;

        } catch (Exception e) {
            logger.error("getExRatePrecisionControlConfig() failed", e);
        }
        return null;
    }

}
