/*
 * Builds and fills full-text search indexes for bill and basedata entities. initOrCreateIndexes
 * registers match properties with the full-text updater: the bill number for bills, or the number
 * and name for basedata. It also records on each FullTextIndex which fields it covers. syncData
 * then runs on a pool thread that carries the request context. It reads each entity's rows in
 * pages of 10000, turns columns whose index is finished into batch values, inserts them, and saves
 * each record with its sync time. Problems are not thrown: they are collected in a map keyed by
 * message, with details appended under each key, and logged at the end.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityInfo;
import kd.bos.entity.MainEntityInfoQuery;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.fulltext.BatchValue;
import kd.bos.fulltext.FTStatuEnum;
import kd.bos.fulltext.FullTextFactory;
import kd.bos.fulltext.FullTextUpdater;
import kd.bos.fulltext.MatchProperty;
import kd.bos.fulltext.MonitorValue;
import kd.bos.fulltext.PropertyValue;
import kd.bos.fulltext.common.util.CommonUtil;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.fulltext.FullTextIndex;
import kd.bos.orm.query.fulltext.FullTextIndexWriter;
import kd.bos.service.ITimeService;
import kd.bos.threads.ThreadPools;

public class FullTextIndexHelper {

    /**
     * Resource project name passed to ResManager.loadKDString so each message below is loaded as a
     * localized string.
     */
    private static final String BOS_SERVICEHELPER = "bos-servicehelper";

    /**
     * Only static members, so the private constructor keeps the class from being instantiated.
     */
    private FullTextIndexHelper() {
    }

    /**
     * Converts the entity numbers to an array and asks MainEntityInfoQuery for their info in the
     * given language; syncData uses the result for each entity's number field key and number
     * search flag.
     */
    private static List<MainEntityInfo> getMainEntityInfoList(List<String> entityNumbers, Lang lang) {
        MainEntityInfoQuery mainEntityInfoQuery = new MainEntityInfoQuery();
        return mainEntityInfoQuery.getMainEntityInfoList(entityNumbers.toArray(new String[0]), lang);
    }

    /**
     * Linear, case-insensitive search on entity number; returns the first match, or null when none
     * matches.
     */
    private static FullTextIndex getFullTextIndex(List<FullTextIndex> fullTextIndexs, String entityNumber) {
        FullTextIndex findFullTextIndex = null;
        for (FullTextIndex fullTextIndex : fullTextIndexs) {
            if (entityNumber.equalsIgnoreCase(fullTextIndex.getEntityNumber())) {
                findFullTextIndex = fullTextIndex;
                break;
            }
        }
        return findFullTextIndex;
    }

    /**
     * Falls back to a new record holding only the entity number; the new record is returned but
     * not added to the passed list, so callers must keep it themselves.
     */
    private static FullTextIndex getOrCreateFullTextIndex(List<FullTextIndex> fullTextIndexs, String entityNumber) {
        FullTextIndex findFullTextIndex = getFullTextIndex(fullTextIndexs, entityNumber);
        if (findFullTextIndex == null) {
            findFullTextIndex = new FullTextIndex();
            findFullTextIndex.setEntityNumber(entityNumber);
        }
        return findFullTextIndex;
    }

    /**
     * A blank field name gives an empty list. A multilanguage text field gives one MatchProperty
     * per Lang value, with only zh_CN flagged true; any other field, including a name the type
     * does not resolve, gives one property with no language. For example, with three Lang values a
     * multilanguage "name" field yields three entries.
     */
    private static List<MatchProperty> createMatchProperties(MainEntityType mainEntityType, String fieldName) {
        List<MatchProperty> matchProperties = new ArrayList<>(10);
        if (StringUtils.isNotBlank(fieldName)) {
            IDataEntityProperty dataEntityProperty = mainEntityType.getProperty(fieldName);
            if (dataEntityProperty instanceof MuliLangTextProp) {
                for (Lang lang : Lang.values()) {
                    MatchProperty nameMatchProperty;
                    if (lang == Lang.zh_CN) {
                        nameMatchProperty = new MatchProperty(fieldName, lang, true);
                    } else {
                        nameMatchProperty = new MatchProperty(fieldName, lang, false);
                    }
                    matchProperties.add(nameMatchProperty);
                }
            } else {
                matchProperties.add(new MatchProperty(fieldName, null, false));
            }
        }
        return matchProperties;
    }

    /**
     * Entries accumulate rather than overwrite: putting "a" and then "b" under the same key leaves
     * "a\r\n b", so every entity reported with the same message ends up in one entry.
     */
    private static void putErrorInfo(Map<String,String> errorInfo, String key, String value) {
        if (errorInfo.get(key) != null) {
            String oldValue = errorInfo.get(key);
            errorInfo.put(key, oldValue + "\r\n " + value);
        } else {
            errorInfo.put(key, value);
        }
    }

    /**
     * Mutates successInfo, errorInfo and errorInfoMap, and returns only the records for entities
     * that got at least one property registered. Types that are neither bill nor basedata are
     * skipped and then reported through errorInfo.
     */
    public static List<FullTextIndex> initOrCreateIndexes(List<FullTextIndex> fullTextIndexs, List<String> successInfo, List<String> errorInfo, Map<String,String> errorInfoMap, Map<String, MainEntityType> mainEntityTypeMap) {
        List<FullTextIndex> newFullTextIndexs = new ArrayList<>(10);
        FullTextUpdater ftu = FullTextFactory.getFullTextUpdater();
        for (Map.Entry<String, MainEntityType> entry : mainEntityTypeMap.entrySet()) {
            MainEntityType mainEntityType = entry.getValue();
            List<String> propertyNames = new ArrayList<>(10);
            if (!(mainEntityType instanceof BillEntityType) && !(mainEntityType instanceof BasedataEntityType)) {
                continue;
            }
            // A type that is both a bill and basedata does not enter this branch; it is handled as
            // basedata.
            if (mainEntityType instanceof BillEntityType && !(mainEntityType instanceof BasedataEntityType)) {
                String billNo = ((BillEntityType) mainEntityType).getBillNo();
                if (StringUtils.isNotBlank(billNo)) {
                    MatchProperty billNoMatchProperty = new MatchProperty(billNo, null, false);
                    // Bills register only their bill-number field, with no language.
                    ftu.addProperty(entry.getKey(), new MatchProperty[] {billNoMatchProperty});
                    successInfo.add(entry.getKey());
                    propertyNames.add(billNo);
                } else {
                    putErrorInfo(errorInfoMap, ResManager.loadKDString("单据编码为空", "FullTextIndexHelper_0", BOS_SERVICEHELPER), entry.getKey());
                }
            } else {
                // Number and name are checked independently, so a blank one is reported while the
                // other is still registered.
                String number = ((BasedataEntityType) mainEntityType).getNumberProperty();
                String name = ((BasedataEntityType) mainEntityType).getNameProperty();
                List<MatchProperty> matchProperties = new ArrayList<>(10);
                if (StringUtils.isNotBlank(number)) {
                    if (mainEntityType != null) {
                        matchProperties.addAll(createMatchProperties(mainEntityType, number));
                        propertyNames.add(number);
                    }
                } else {
                    putErrorInfo(errorInfoMap, ResManager.loadKDString("基础资料编码为空", "FullTextIndexHelper_1", BOS_SERVICEHELPER), entry.getKey());
                }
                if (StringUtils.isNotBlank(name)) {
                    if (mainEntityType != null) {
                        matchProperties.addAll(createMatchProperties(mainEntityType, name));
                        propertyNames.add(name);
                    }
                } else {
                    putErrorInfo(errorInfoMap, ResManager.loadKDString("基础资料名称为空", "FullTextIndexHelper_2", BOS_SERVICEHELPER), entry.getKey());
                }
                if (!propertyNames.isEmpty()) {
                    ftu.addProperty(entry.getKey(), matchProperties.toArray(new MatchProperty[0]));
                    successInfo.add(entry.getKey());
                }
            }
            // Merges the registered field names into the record's comma-separated field list.
            if (!propertyNames.isEmpty()) {
                FullTextIndex findFullTextIndex = getOrCreateFullTextIndex(fullTextIndexs, entry.getKey());
                for (String propertyName : propertyNames) {
                    if (StringUtils.isEmpty(findFullTextIndex.getFieldName())) {
                        findFullTextIndex.setFieldName(propertyName);
                    } else {
                        // Clearing the sync time when the record already has a field list marks it
                        // as not synced since its fields changed.
                        findFullTextIndex.setSyncTime(null);
                        // The name is appended only when the current list text does not already
                        // contain it.
                        if (!findFullTextIndex.getFieldName().contains(propertyName)) {
                            findFullTextIndex.setFieldName(findFullTextIndex.getFieldName() + "," + propertyName);
                        }
                    }
                }
                newFullTextIndexs.add(findFullTextIndex);
            }
        }
        // Any entity never added to successInfo, such as a skipped type, a bill with a blank bill
        // number, or basedata whose number and name are both blank, is listed as failed.
        for (Map.Entry<String, MainEntityType> entry : mainEntityTypeMap.entrySet()) {
            if (!successInfo.contains(entry.getKey())) {
                errorInfo.add(entry.getKey());
            }
        }
        return newFullTextIndexs;
    }

    /**
     * Matches the info id against the entity number case-insensitively; null is returned when
     * absent, which getBatchValues tolerates.
     */
    private static MainEntityInfo findMainEntityInfoByEntityNumber(List<MainEntityInfo> mainEntityInfos, String entityNumber) {
        for (MainEntityInfo mainEntityInfo : mainEntityInfos) {
            if (entityNumber.equalsIgnoreCase(mainEntityInfo.getId())) {
                return mainEntityInfo;
            }
        }
        return null;
    }

    /**
     * Reads one page of selectField columns and, for each row, builds one BatchValue of indexed
     * field values plus one BatchValue added to billNoBatchValues. Only columns whose monitor
     * status is ADDED contribute; every other column adds an error entry once per row. Any
     * exception is recorded under its message with the entity number, and the rows built so far
     * are returned.
     */
    private static List<BatchValue> getBatchValues(MainEntityType mainEntityType,MainEntityInfo mainEntityInfo, List<BatchValue> billNoBatchValues,Map<String,String> errorInfo, String entityNumber,String selectField,
            Map<String, List<MonitorValue>> monitorValueMap, int start, int limit, boolean hasMuliLang) {
        List<BatchValue> batchValues = new ArrayList<>(10);
        try {
            ORM orm = ORM.create();
            // The select list always starts with "id", so column 0 is the primary key.
            try (DataSet ds = orm.queryDataSet("QueryServiceHelper." + entityNumber, entityNumber,
                    selectField, null, null, start, limit)) {
                for (Row row : ds) {
                    List<PropertyValue> propertyValues = new ArrayList<>(10);
                    List<PropertyValue> billNoPropertyValues = new ArrayList<>(10);
                    DynamicObject baseDataDynamicObject = null;
                    // The per-language values are read from the entity object loaded from cache by
                    // primary key, and only when the caller found a multilanguage field with a
                    // finished index.
                    if (hasMuliLang) {
                        Object[] pkValues = new Object[1];
                        pkValues[0] = row.get(0);
                        Map<Object, DynamicObject> loadFromCache = BusinessDataReader
                                .loadFromCache(pkValues, mainEntityType, false);
                        baseDataDynamicObject = loadFromCache.get(row.get(0));
                    }
                    for (String propertyName : selectField.split(",")) {
                        if (!"id".equalsIgnoreCase(propertyName)) {
                            IDataEntityProperty dataEntityProperty = mainEntityType.getProperties().get(propertyName);
                            if (dataEntityProperty instanceof MuliLangTextProp) {
                                for (Lang lang : Lang.values()) {
                                    // Each language is checked under its own language-specific
                                    // property name from CommonUtil.getLangPN, so one language can
                                    // be indexed while another is reported.
                                    if(isIndexCreated(entityNumber,CommonUtil.getLangPN(propertyName, lang),monitorValueMap)){
                                        if (baseDataDynamicObject != null) {
                                            Object value = baseDataDynamicObject.getLocaleString(propertyName).getItem(lang.toString());
                                            if (value != null) {
                                                propertyValues.add(new PropertyValue(propertyName, lang, value.toString(), lang == Lang.zh_CN));
                                            }
                                        }
                                    }else{
                                        putErrorInfo(errorInfo, ResManager.loadKDString("字段索引创建状态不为已完成","FullTextIndexHelper_3", BOS_SERVICEHELPER)
                                                , String.format(ResManager.loadKDString("%1$s单据%2$s字段索引创建状态不为已完成","FullTextIndexHelper_4", BOS_SERVICEHELPER),entityNumber,CommonUtil.getLangPN(propertyName, lang)));
                                    }
                                }
                            } else {
                                if (isIndexCreated(entityNumber,propertyName,monitorValueMap)) {
                                    // When this column is the entity's number field and number
                                    // search is enabled, the row also yields billno, entitynumber,
                                    // and one billnoentityname value per display-name language,
                                    // with zh_CN flagged true.
                                    if (mainEntityInfo != null && propertyName.equalsIgnoreCase(mainEntityInfo.getNumberFieldKey())
                                        && mainEntityInfo.isNoSearchEnabled()) {
                                        billNoPropertyValues.add(new PropertyValue("billno",null, row.getString(propertyName),false));
                                        billNoPropertyValues.add(new PropertyValue("entitynumber",null, entityNumber,false));
                                        for (Map.Entry<String, String> dspEntry : mainEntityType.getDisplayName().entrySet()) {
                                            billNoPropertyValues.add(new PropertyValue("billnoentityname",Lang.from(dspEntry.getKey()),
                                                    dspEntry.getValue(), "zh_CN".equals(dspEntry.getKey())));
                                        }
                                    }
                                    Object value = row.getString(propertyName);
                                    if (value != null) {
                                        propertyValues.add(new PropertyValue(propertyName,null,value.toString(),false));
                                    }
                                }else{
                                    putErrorInfo(errorInfo, ResManager.loadKDString("字段索引创建状态不为已完成","FullTextIndexHelper_3", BOS_SERVICEHELPER)
                                            , String.format(ResManager.loadKDString("%1$s单据%2$s字段索引创建状态不为已完成","FullTextIndexHelper_4", BOS_SERVICEHELPER),entityNumber,propertyName));
                                }
                            }
                        }
                    }
                    BatchValue batchValue = new BatchValue(row.get(0),propertyValues.toArray(new PropertyValue[0]));
                    batchValues.add(batchValue);
                    // Added for every row, even when its property array is empty.
                    BatchValue billNoBatchValue = new BatchValue(row.get(0),billNoPropertyValues.toArray(new PropertyValue[0]));
                    billNoBatchValues.add(billNoBatchValue);
                }
            }
        } catch (Exception exception) {
            putErrorInfo(errorInfo,exception.getMessage(),entityNumber);
        }
        return batchValues;
    }

    /**
     * True only when the monitor lists the property for that entity, name compared
     * case-insensitively, with status ADDED. A null map, or no list for the entity, gives false.
     */
    private static boolean isIndexCreated(String entityName, String propertyName,
            Map<String, List<MonitorValue>> monitorValueMap) {
        boolean isIndexCreated = false;
        List<MonitorValue> monitorValues;
        if (monitorValueMap != null) {
            monitorValues = monitorValueMap.get(entityName);
            if (monitorValues == null) {
                return false;
            }
            for (MonitorValue monitorValue : monitorValues) {
                if (propertyName.equalsIgnoreCase(monitorValue.getPropertyName())
                        && monitorValue.getStatus() == FTStatuEnum.ADDED) {
                    isIndexCreated = true;
                    break;
                }
            }
        }
        return isIndexCreated;
    }

    /**
     * Pages through the entity 10000 rows at a time from offset 0 and stops at the first short
     * page. For example, 25000 rows are read at offsets 0, 10000 and 20000, and the third page of
     * 5000 ends the loop. Exactly 20000 rows needs a third, empty read. Returns true when at least
     * one page was inserted.
     */
    private static boolean syncAllBillData(FullTextIndex fullTextIndex,MainEntityType mainEntityType
            ,Map<String, List<MonitorValue>> monitorValueMap, List<MainEntityInfo> mainEntityInfos,
                                           FullTextUpdater ftu, Map<String,String> errorInfoMap, boolean hasMuliLang) {
        int start = 0;
        int limit = 10000;
        boolean isHasNext = true;
        boolean isUpdated = false;
        MainEntityInfo mainEntityInfo = findMainEntityInfoByEntityNumber(mainEntityInfos,fullTextIndex.getEntityNumber());
        while (isHasNext) {
            List<BatchValue> billNoBatchValues = new ArrayList<>(10);
            // Prefixing "id" makes column 0 the primary key for every BatchValue.
            List<BatchValue> batchValues = getBatchValues(mainEntityType,mainEntityInfo,billNoBatchValues
                    , errorInfoMap,fullTextIndex.getEntityNumber(), "id," + fullTextIndex.getFieldName(), monitorValueMap,
                    start, limit, hasMuliLang);
            // A page cut short by an exception in getBatchValues also ends the loop.
            isHasNext = batchValues.size() == 10000;
            if (isHasNext) {
                start += 10000;
            }
            if (!batchValues.isEmpty()) {
                ftu.insert(fullTextIndex.getEntityNumber(), batchValues.toArray(new BatchValue[0]));
                if (!isUpdated){
                    isUpdated = true;
                }
            }
            if (!billNoBatchValues.isEmpty()) {
                // Bill-number values from every entity go into the one shared "all_billno" index.
                ftu.insert("all_billno", billNoBatchValues.toArray(new BatchValue[0]));
            }
        }
        return isUpdated;
    }

    /**
     * Returns 1 when rows were inserted and 0 otherwise. An exception records an entity-specific
     * error, and the record is then not saved.
     */
    private static int syncBillData(Map<String, MainEntityType> mainEntityTypeMap,Map<String, List<MonitorValue>> monitorValueMap,
                                    FullTextUpdater ftu, FullTextIndex fullTextIndex, FullTextIndexWriter fullTextIndexWriter, List<MainEntityInfo> mainEntityInfos,
                                    Map<String,String> errorInfoMap,StringBuilder errorMessage,Date now) {
        int successCount = 0;
        MainEntityType mainEntityType = null;
        try{
            boolean hasIndex = false;
            boolean hasMuliLang = false;
            Collection<String> properties = new ArrayList<>(10);
            // The field names are gathered first so a type missing from the map can be loaded
            // limited to these properties.
            for (String propertyName : fullTextIndex.getFieldName().split(",")) {
                properties.add(propertyName);
            }
            mainEntityType = mainEntityTypeMap.get(fullTextIndex.getEntityNumber());
            if (mainEntityType == null) {
                mainEntityType = EntityMetadataCache.getSubDataEntityType(fullTextIndex.getEntityNumber(), properties);
            }
            // hasIndex is never reset, so it means at least one field has a finished index.
            // hasMuliLang is set only when a multilanguage field has a finished index in some
            // language.
            for (String propertyName : fullTextIndex.getFieldName().split(",")) {
                IDataEntityProperty dataEntityProperty = mainEntityType.getProperties()
                        .get(propertyName);
                if (dataEntityProperty instanceof MuliLangTextProp) {
                    for (Lang lang : Lang.values()) {
                        if (isIndexCreated(fullTextIndex.getEntityNumber(), CommonUtil.getLangPN(propertyName, lang)
                                , monitorValueMap)){
                            hasIndex = true;
                            hasMuliLang = true;
                            break;
                        }
                    }
                }else{
                    if (isIndexCreated(fullTextIndex.getEntityNumber(), propertyName
                            , monitorValueMap)){
                        hasIndex = true;
                    }
                }
                if (hasIndex) {
                    properties.add(propertyName);
                }
            }

            if(hasIndex){
                // When there is no data to sync, an error entry is recorded but the sync time is
                // still set below.
                if(!syncAllBillData(fullTextIndex, mainEntityType, monitorValueMap, mainEntityInfos, ftu, errorInfoMap, hasMuliLang)){
                    putErrorInfo(errorInfoMap, ResManager.loadKDString("没有要同步的数据", "FullTextIndexHelper_5", BOS_SERVICEHELPER),
                            fullTextIndex.getEntityNumber());
                }else{
                    successCount = 1;
                }
                fullTextIndex.setSyncTime(now);
            }else{
                // Without any finished index the sync time is cleared, so the record is saved as
                // not synced.
                fullTextIndex.setSyncTime(null);
            }
            // The record is saved in both cases; save failures are written into errorMessage.
            fullTextIndexWriter.saveFullTextIndex(fullTextIndex, errorMessage);
        } catch(Exception exception){
            putErrorInfo(errorInfoMap,ResManager.loadKDString("单据获取实体信息失败", "FullTextIndexHelper_6", BOS_SERVICEHELPER),
                    String.format(ResManager.loadKDString("单据%1$s获取实体信息失败:%2$s","FullTextIndexHelper_7",
                            BOS_SERVICEHELPER), fullTextIndex.getEntityNumber(),exception.getMessage()));
        }
        return successCount;
    }

    /**
     * Returns at once; the work runs later through ThreadPools.executeOnceIncludeRequestContext,
     * keyed by this class's simple name, so RequestContext.get() inside the task relies on the
     * carried context. Entity info and index monitor states are fetched once for all records.
     */
    public static void syncData(final List<FullTextIndex> fullTextIndexs, final ITimeService timeService, final Map<String, MainEntityType> mainEntityTypeMap) {
        ThreadPools.executeOnceIncludeRequestContext(FullTextIndexHelper.class.getSimpleName(), () ->  {
            Map<String,String> errorInfoMap = new HashMap<>();
            int successCount = 0;
            StringBuilder errorMessage = new StringBuilder();
            Log log = LogFactory.getLog("FullTextIndexHelper");
            FullTextUpdater ftu = FullTextFactory.getFullTextUpdater();
            List<String> entityNumbers = new ArrayList<>(10);
            for (FullTextIndex fullTextIndex : fullTextIndexs) {
                entityNumbers.add(fullTextIndex.getEntityNumber());
            }
            List<MainEntityInfo> mainEntityInfos = getMainEntityInfoList(entityNumbers, RequestContext.get().getLang());
            Map<String, List<MonitorValue>> monitorValueMap = FullTextFactory.getFullTextMonitor()
                    .entityNamesMonitor(entityNumbers.toArray(new String[0]));
            FullTextIndexWriter fullTextIndexWriter = new FullTextIndexWriter();
            long currentTimeMillis = System.currentTimeMillis();
            // One timestamp from the time service is taken so every record synced in this run gets
            // the same sync time.
            Date now = timeService.now();
            for (FullTextIndex fullTextIndex : fullTextIndexs) {
                successCount += syncBillData(mainEntityTypeMap, monitorValueMap, ftu, fullTextIndex, fullTextIndexWriter
                        , mainEntityInfos, errorInfoMap, errorMessage, now);
            }

            // Failures are counted as records minus successes, so records with no data, no
            // finished index or an exception all count as failed.
            log.info(String.format("本次成功同步数据%s条,失败%s条",successCount,fullTextIndexs.size() - successCount));
            log.info(String.format("kd.bos.servicehelper.FullTextIndexHelper.syncData,本次同步数据的时间是%s",System.currentTimeMillis() - currentTimeMillis));
            // Each error entry is logged as key and accumulated value.
            for (Map.Entry<String, String> entry : errorInfoMap.entrySet()) {
                log.error(String.format("%s:%s", entry.getKey(), entry.getValue()));
            }
            if (StringUtils.isNotEmpty(errorMessage.toString())) {
                log.error(String.format("同步数据时更新索引记录失败,错误信息：%s", errorMessage.toString()));
            }
        });
    }
}
