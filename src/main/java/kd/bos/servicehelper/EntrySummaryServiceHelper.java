/*
 * Recomputes header-level total fields from the sums of their entry rows and writes them back to
 * the database for a given set of header primary keys. The public entry point resolves the main
 * entity metadata and runs one pass for every first-level entry type. In each pass,
 * getSummaryColumnMap groups the eligible decimal fields by physical table group, and
 * queryEntryData fills a per-key result map with SQL sums. queryPrecisionData, getEnsureScale and
 * ensurePrecision then optionally rescale those sums to a currency or unit precision, and
 * updateMainData batch-updates the header tables. The maps are local to each pass and must be
 * filled in that order, because each step reads what the previous one stored.
 */
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.db.SqlParameter;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.SummaryToField;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;

/**
 * 动态表单分录汇总字段(是否汇总到主字段是：true)动态更新到主表汇总字段的帮助类
 * 
 * <p>
 * 支持汇总区间为分录
 *
 */
public class EntrySummaryServiceHelper {
    private static Log log = LogFactory.getLog(EntrySummaryServiceHelper.class);
    /**
     * Trace type and tag keys used on the span opened by updateSummaryToField; TRACE_NULL_VALUE is
     * the tag text written when the key set or the field list is empty.
     */
    private static final String TRACETYPE_ENTRYSUMMARY = "entrysummary";
    private static final String TRACE_NULL_VALUE = "null";
    private static final String PARAM_ENTITYNUMBER = "pk";
    private static final String PARAM_PKID = "pkIdSet";
    private static final String PARAM_SUMMARYTOFIELDLIST = "summaryToFieldList";
    //币别-元数据标识
    private static final String BD_CURRENCY = "bd_currency";
    //计量单位-元数据标识
    private static final String BD_MEASUREUNITS = "bd_measureunits";
    //币别-金额精度字段
    private static final String CURRENCY_AMTPRECISION = "amtprecision";
    //计量单位-精度字段
    private static final String MEASUREUNITS_PRECISION = "precision";
    /**
     * <p>
     * 分录汇总到主表字段的动态更新方法(按实体编号、主键列表)
     * 
     * <p>
     * <ul>
     * 注意事项:
     * <li>目前只支持 <b>主单据</b>视图类实体与 分录类实体之间的单向汇总更新。</li>
     * <li>汇总字段需满足汇总条件：1、数值型；2、"是否汇总到主字段"为是； 3、汇总类型为"合计"。</li>
     * <li>多币别、主副计量单位实体，精度应和关联的币别、计量单位精度位数保持一致</li>
     * 
     * <li>如遇异常情况，抛出异常</li>
     * </ul>
     * <p>
     * 
     * @param entityNumber
     *            实体编号
     * @param pkIdSet
     *            单据主键列表
     * 
     */
    public static void updateSummaryToField(String entityNumber, Set<Object> pkIdSet) {
        // An empty field list means no filter, so getSummaryColumnMap then takes every eligible
        // decimal field of each entry.
        updateSummaryToField(entityNumber, pkIdSet, new ArrayList<>(1));
    }
    
    /**
     * <p>
     * 分录汇总到主表字段的动态更新方法(按实体编号、主键列表、待汇总字段列表)
     * 
     * <p>
     * <ul>
     * 注意事项:
     * <li>目前只支持 <b>主单据</b> 视图类实体与 分录类实体之间的单向汇总更新。</li>
     * <li>汇总字段,需满足:汇总条件：1、数值型；2、"是否汇总到主字段"为是； 3、汇总类型为"合计"。</li>
     * <li>多币别、主副计量单位实体，精度应和关联的币别、计量单位精度位数保持一致</li>
     * 
     * <li>如遇异常情况，抛出异常</li>
     * </ul>
     * <p>
     * 
     * @param entityNumber
     *            实体编号
     * @param pkIdSet
     *            单据主键列表
     * @param summaryToFieldList
     *            待汇总字段列表
     * 
     */
    public static void updateSummaryToField(String entityNumber, Set<Object> pkIdSet, List<String> summaryToFieldList) {
        // The span is closed by try-with-resources, so each early return below still ends the
        // trace; tags, and the toString calls that build them, are only made for realtime spans.
        try(EntityTraceSpan span = EntityTracer.create(TRACETYPE_ENTRYSUMMARY, "updateSummaryToField")){
            if (span.isRealtime()) {
                span.addTag(PARAM_ENTITYNUMBER, entityNumber);
                span.addTag(PARAM_PKID, CollectionUtils.isEmpty(pkIdSet) ? TRACE_NULL_VALUE : pkIdSet.toString());
                span.addTag(PARAM_SUMMARYTOFIELDLIST,
                        CollectionUtils.isEmpty(summaryToFieldList) ? TRACE_NULL_VALUE : summaryToFieldList.toString());
            }
            // Nothing is done, and no exception is raised, for an empty key set, a blank entity
            // number, or an entity that is not a main entity type.
            if (CollectionUtils.isEmpty(pkIdSet)) {
                return;
            }
            if (StringUtils.isBlank(entityNumber)) {
                return;
            }
            EntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
            if (!(type instanceof MainEntityType)) {
                return;
            }
            MainEntityType mainType = (MainEntityType) type;
            Map<String, EntityType> allEntities = mainType.getAllEntities();
            for (EntityType entityType : allEntities.values()) {
                // Only direct entries of the header are summed; sub-entry types are skipped, so
                // their fields never reach a header total. Each entry type gets its own pass with
                // its own maps and its own UPDATE statements.
                if (entityType instanceof EntryType && !(entityType instanceof SubEntryType)) {
                    updateSummaryToFieldByEntrySum(mainType,(EntryType) entityType, pkIdSet, summaryToFieldList);
                }
            }
        }
    }

    /**
     * 分录汇总到主表
     */
    private static void updateSummaryToFieldByEntrySum(MainEntityType mainType, EntryType entryType, Set<Object> pkIdSet,
            List<String> summaryToFieldList) {
        // Without a primary key there is no column to group entry rows by or to target in the
        // update, so the pass is skipped.
        ISimpleProperty primaryKey = mainType.getPrimaryKey();
        if (primaryKey == null) {
            return;
        }
        //key为主表分组标识，value为待更新的属性集合
        Map<String, List<ISimpleProperty>> mainSummaryColumnMap = new HashMap<>();
        //key为分录分组标识，value为待汇总的字段集合
        //Tuple<String,String>中,item1放的是主表字段别名,item2放的是分录字段别名
        Map<String, List<Tuple<String, String>>> entrySummaryColumnMap = new HashMap<>();
        //组装主表币别/计量单位分组
        Map<String, List<Tuple<DynamicProperty, BasedataProp>>> controlColumnMap = new HashMap<>();
        // One scan fills all three maps; the entry and header maps always gain entries together,
        // so either being empty means this entry has no eligible field.
        getSummaryColumnMap(mainType,entryType, summaryToFieldList, mainSummaryColumnMap, entrySummaryColumnMap,controlColumnMap);
        if (CollectionUtils.isEmpty(entrySummaryColumnMap) || CollectionUtils.isEmpty(mainSummaryColumnMap)) {
            return;
        }

        // Keyed by header primary key; each value maps a header column alias to its summed value.
        // It is shared by every entry table group, so sums read from different physical tables for
        // the same key end up in one map.
        Map<Object, Map<String, Object>> queryResultDataMap = new HashMap<>();
        for (Entry<String, List<Tuple<String, String>>> entrySummaryColumn : entrySummaryColumnMap.entrySet()) {
            queryEntryData(mainType,entryType, pkIdSet, entrySummaryColumn, queryResultDataMap);
        }
        // Keyed by header primary key; each value maps a header summary column alias to a list
        // holding the base entity id and the control value, plus the precision that getEnsureScale
        // appends later.
        Map<Object, Map<String, List>> queryPrecisionResultDataMap = new HashMap<>();
        for (Entry<String, List<Tuple<DynamicProperty, BasedataProp>>> controlColumn : controlColumnMap.entrySet()) {
            queryPrecisionData(mainType,pkIdSet, controlColumn, queryPrecisionResultDataMap);
        }
        // Rescaling runs only when at least one header row has a non-empty currency or unit
        // reference.
        if (!CollectionUtils.isEmpty(queryPrecisionResultDataMap)) {
            ensurePrecision(queryResultDataMap, queryPrecisionResultDataMap);
        }
        // The map stays empty only when queryEntryData returned before seeding it, that is, when
        // the entry has no table alias.
        if (!CollectionUtils.isEmpty(queryResultDataMap)) {
            for (Entry<String, List<ISimpleProperty>> mainSummaryColumn : mainSummaryColumnMap.entrySet()) {
                updateMainData(mainType,mainSummaryColumn,queryResultDataMap);
            }
        }
    }

    private static void queryEntryData(MainEntityType mainType, EntryType entryType, Set<Object> pkIdSet,
            Entry<String, List<Tuple<String, String>>> entrySummaryColumn, Map<Object, Map<String, Object>> queryResultDataMap) {
        // The map key is the table group: a non-blank group selects the split table named
        // alias_group, and a blank group means the entry's base table.
        String tableGroupStr = entrySummaryColumn.getKey();
        String entrytablename = entryType.getAlias();
        if (StringUtils.isEmpty(entrytablename)) {
            return;
        }
        ISimpleProperty primaryKey = mainType.getPrimaryKey();
        String pkColumn = primaryKey.getAlias();
        List<Tuple<String, String>> summaryColumnList = entrySummaryColumn.getValue();

        if (StringUtils.isNotBlank(tableGroupStr)) {
            entrytablename+="_"+tableGroupStr;
        }

        SqlBuilder sqlBuilder = new SqlBuilder();
        // Builds, for example, "select fid, sum(famount) ftotal ,sum(fqty) fqtytotal from t_entry
        // where fid in (...) group by fid". Each sum is aliased with the header column name, so
        // the result map and the later update share one key. The header primary key column name is
        // also used as the linking and grouping column on the entry table.
        sqlBuilder.append("select ").append(pkColumn).append(", ");
        for (int i=0;i<summaryColumnList.size();i++) {
            Tuple<String, String> columnTuple = summaryColumnList.get(i);
            sqlBuilder.append("sum(").append(columnTuple.item2).append(") ").append(columnTuple.item1).append(" ");
            if(summaryColumnList.size()-1!=i) {
                sqlBuilder.append(",");
            }
        }

        sqlBuilder.append("from ").append(entrytablename).append(" ");
        sqlBuilder.append("where ");
        sqlBuilder.appendIn(pkColumn, pkIdSet.toArray());
        sqlBuilder.append("group by ").append(pkColumn);

        // Seeding runs before the query, so a header with no entry rows still gets "0" for each
        // column and is reset to zero by the update instead of keeping its old total.
        initQueryResultDataMap(pkIdSet, queryResultDataMap, summaryColumnList);


        // Runs on the entry type's own database route. The handler merges each row into
        // queryResultDataMap and overwrites the seeded "0". An SQL SUM over only null values
        // returns null, and updateMainData later writes that as 0.
        DB.query(new DBRoute(entryType.getDBRouteKey()), sqlBuilder, new ResultSetHandler<Boolean>() {

            @Override
            public Boolean handle(ResultSet rs) throws SQLException {
                Map<String, Object> dataMap = null;
                while (rs.next()) {
                    Object pkVal = rs.getObject(pkColumn);
                    if (queryResultDataMap.get(pkVal) == null) {
                        dataMap = new HashMap<>(16);
                        queryResultDataMap.put(pkVal, dataMap);
                    } else {
                        dataMap = queryResultDataMap.get(pkVal);
                    }
                    for (Tuple<String, String> tuple : summaryColumnList) {
                        dataMap.put(tuple.item1, rs.getObject(tuple.item1));
                    }
                }
                return true;
            }
        });

    }

    private static void queryPrecisionData(MainEntityType mainType, Set<Object> pkIdSet,
                                           Entry<String, List<Tuple<DynamicProperty, BasedataProp>>> controlColumn, Map<Object, Map<String, List>> queryPrecisionResultDataMap) {
        // Reads the current control base data value for each summary field from the header table
        // of the given group. Each value is aliased with the summary field's column name, so its
        // key matches the keys in queryResultDataMap.
        String tableGroupStr = controlColumn.getKey();
        String maintablename = mainType.getAlias();
        ISimpleProperty primaryKey = mainType.getPrimaryKey();
        String pkColumn = primaryKey.getAlias();
        List<Tuple<DynamicProperty, BasedataProp>> controlColumnList = controlColumn.getValue();
        if (StringUtils.isNotBlank(tableGroupStr)) {
            maintablename+="_"+tableGroupStr;
        }
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select ").append(pkColumn).append(",");
        for (int i=0;i<controlColumnList.size();i++) {
            Tuple<DynamicProperty, BasedataProp> columnTuple = controlColumnList.get(i);
            sqlBuilder.append(columnTuple.item2.getAlias()).append(" ").append(columnTuple.item1.getAlias()).append(" ");
            if(controlColumnList.size()-1!=i) {
                sqlBuilder.append(",");
            }
        }
        sqlBuilder.append("from ").append(maintablename).append(" ");
        sqlBuilder.append("where ");
        sqlBuilder.appendIn(pkColumn, pkIdSet.toArray());

        // There is no group by here, because each header key has a single header row.
        DB.query(new DBRoute(mainType.getDBRouteKey()), sqlBuilder, new ResultSetHandler<Boolean>() {

            @Override
            public Boolean handle(ResultSet rs) throws SQLException {
                Map<String, List> dataMap = null;
                while (rs.next()) {
                    Object pkVal = rs.getObject(pkColumn);
                    if (queryPrecisionResultDataMap.get(pkVal) == null) {
                        dataMap = new HashMap<>();
                        queryPrecisionResultDataMap.put(pkVal, dataMap);
                    } else {
                        dataMap = queryPrecisionResultDataMap.get(pkVal);
                    }
                    for (Tuple<DynamicProperty, BasedataProp> tuple : controlColumnList) {
                        Object val=rs.getObject(tuple.item1.getAlias());
                        // Only a non-zero Long or a non-empty String counts as a set reference.
                        // Any other value or type leaves that column without a precision entry, so
                        // its sum is not rescaled; for example, a currency id of 0L is ignored.
                        if((val instanceof Long && Long.compare(0L,(Long)val)!=0)
                                || (val instanceof String && StringUtils.isNotEmpty((String) val))
                        ){
                            // The list holds the base entity id and the control value;
                            // getEnsureScale later appends the precision as a third item, which
                            // ensurePrecision requires.
                            List valList=new ArrayList();
                            valList.add(tuple.item2.getBaseEntityId());
                            valList.add(val);
                            dataMap.put(tuple.item1.getAlias(), valList);
                        }

                    }
                }
                return true;
            }
        });
    }

    /**
     * Issues one batched UPDATE for a header table group, with one parameter row for each key in
     * queryResultDataMap.
     */
    private static void updateMainData(MainEntityType mainType, Entry<String, List<ISimpleProperty>> mainSummaryColumn,
                                       Map<Object, Map<String, Object>> queryResultDataMap) {
        ISimpleProperty primaryKey = mainType.getPrimaryKey();
        String pkColumn = primaryKey.getAlias();
        List<ISimpleProperty> summaryColumnList = mainSummaryColumn.getValue();
        String maintablename=mainType.getAlias();
        if (StringUtils.isNotBlank(mainSummaryColumn.getKey())) {
            maintablename+="_"+mainSummaryColumn.getKey();
        }
        // Builds, for example, "update t_head set ftotal = ? ,fqtytotal = ? where fid = ?". The
        // parameter order follows summaryColumnList and the key comes last, matching the params
        // arrays built below.
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("update ").append(maintablename).append(" ");
        sqlBuilder.append("set ");
        for (int i = 0; i < summaryColumnList.size(); i++) {
            ISimpleProperty columnProperty = summaryColumnList.get(i);
            sqlBuilder.append(columnProperty.getAlias()).append(" = ? ");
            if (summaryColumnList.size() - 1 != i) {
                sqlBuilder.append(",");
            }
        }
        sqlBuilder.append("where ").append(pkColumn).append(" = ?");

        List<Object[]> paramList = new ArrayList<>(queryResultDataMap.size());
        SqlParameter[] params = null;
        Map<String, Object> resultData = null;
        Object pkVal = null;
        for (Entry<Object, Map<String, Object>> resultDataMap : queryResultDataMap.entrySet()) {
            resultData = resultDataMap.getValue();
            pkVal = resultDataMap.getKey();
            params = new SqlParameter[summaryColumnList.size() + 1];
            int j = 0;
            // Values are read by header column alias because queryEntryData and
            // initQueryResultDataMap stored them under that alias; a missing or null value is
            // written as "0".
            for (ISimpleProperty columnProperty : summaryColumnList) {
                params[j] = getSqlParameter(columnProperty.getAlias(), columnProperty.getDbType(),
                        resultData.get(columnProperty.getAlias()) == null ? "0"
                                : resultData.get(columnProperty.getAlias()).toString());
                j++;
            }
            // Every value passes through its string form, so getSqlParameter can convert it to the
            // column's JDBC type.
            params[j] = getSqlParameter(primaryKey.getAlias(), primaryKey.getDbType(),
                    pkVal == null ? "0" : pkVal.toString());
            paramList.add(params);
        }

        DB.executeBatch(new DBRoute(mainType.getDBRouteKey()), sqlBuilder.toString(), paramList);
    }

    /*
    * 获取所有待汇总字段
    * */
    private static void getSummaryColumnMap(MainEntityType mainType, EntryType entryType, List<String> summaryToFieldList,
                                            Map<String, List<ISimpleProperty>> mainSummaryColumnMap,
                                            Map<String, List<Tuple<String, String>>> entrySummaryColumnMap,
                                            Map<String, List<Tuple<DynamicProperty, BasedataProp>>> controlColumnMap) {
        // A field qualifies only if it is a DecimalProp, appears in summaryToFieldList when that
        // list is non-empty, has a summary-to setting of type SUM with a target key that names a
        // header property, and has a column alias on both sides.
        Map<String, IDataEntityProperty> fields = entryType.getFields();
        for (IDataEntityProperty property : fields.values()) {
            // 仅支持数值类型
            if ((property instanceof DecimalProp)
                    && (CollectionUtils.isEmpty(summaryToFieldList)
                    || summaryToFieldList.contains(property.getName()))) {
                SummaryToField summaryToField = ((DecimalProp) property).getSummaryToField();
                if (summaryToField == null
                        || summaryToField.getSumType() != SummaryType.SUM.getValue()
                        || StringUtils.isBlank(summaryToField.getFieldKey())) {
                    continue;
                }
                String fieldKey = summaryToField.getFieldKey();
                if (StringUtils.isBlank(fieldKey) || mainType.getProperty(fieldKey) == null) {
                    //主单据中不存在汇总目标字段时跳过
                    continue;
                }
                DynamicProperty mainProperty = mainType.getProperty(fieldKey);
                //组装分录分组
                String entryTableGroup=property.getTableGroup()==null? "" : property.getTableGroup();
                if (StringUtils.isEmpty(mainProperty.getAlias()) || StringUtils.isEmpty(property.getAlias())) {
                    continue;
                }
                // The entry map gets a (header alias, entry alias) pair and the header map gets
                // the target property, each under its own table group, because an entry column and
                // its header column may live in different split tables.
                if(entrySummaryColumnMap.get(entryTableGroup)==null){
                    entrySummaryColumnMap.put(entryTableGroup,new ArrayList<>(16));
                }
                entrySummaryColumnMap.get(entryTableGroup).add(
                        new Tuple<>(mainProperty.getAlias(), property.getAlias()));
                //组装主表分组
                String mainTableGroup=mainProperty.getTableGroup()==null? "" : mainProperty.getTableGroup();
                if(mainSummaryColumnMap.get(mainTableGroup)==null){
                    mainSummaryColumnMap.put(mainTableGroup,new ArrayList<>(16));
                }
                mainSummaryColumnMap.get(mainTableGroup).add((ISimpleProperty) mainProperty);
                //获取控制属性名称
                String controlPropName=((DecimalProp)mainProperty).getControlPropName();
                // The target field is cast to DecimalProp to read its control property name. When
                // that name points to a BasedataProp with a column alias, the pair (target,
                // control) is queued for precision lookup under the control's table group.
                if(StringUtils.isNotBlank(controlPropName)){
                    DynamicProperty controlProp=mainType.getProperty(controlPropName);
                    // This continue only skips the control registration, since that is the last
                    // step of the loop body.
                    if(!(controlProp instanceof BasedataProp) || StringUtils.isEmpty(controlProp.getAlias())){
                        continue;
                    }
                    //组装控制属性分组
                    String controlTableGroup=controlProp.getTableGroup()==null? "" : controlProp.getTableGroup();
                    if(controlColumnMap.get(controlTableGroup)==null){
                        controlColumnMap.put(controlTableGroup,new ArrayList<>(16));
                    }
                    controlColumnMap.get(controlTableGroup).add(new Tuple<>(mainProperty,(BasedataProp)controlProp));
                }
            }
        }
    }

    /**
     * Writes the string "0" for every key in pkIdSet and every header alias of this group, while
     * keeping values already stored by other groups.
     */
    private static void initQueryResultDataMap(Set<Object> pkIdSet, Map<Object, Map<String, Object>> queryResultDataMap,
            List<Tuple<String, String>> summaryColumnList) {
        Map<String,Object> dataMap=null;
        for(Object objId : pkIdSet){
            if (queryResultDataMap.get(objId) == null) {
                dataMap = new HashMap<>(16);
                queryResultDataMap.put(objId, dataMap);
            } else {
                dataMap = queryResultDataMap.get(objId);
            }
            for (Tuple<String, String> tuple : summaryColumnList) {
                dataMap.put(tuple.item1, "0");
            }
        }
    }

    /**
     * Converts the string form to the Java type that matches the JDBC type code. For example,
     * DECIMAL "12.35" becomes BigDecimal 12.35, BIGINT "0" becomes Long 0, and BIT "0" becomes
     * false. Unmatched types pass the string unchanged, and parse exceptions on malformed text
     * reach the caller.
     */
    private static SqlParameter getSqlParameter(String field, int sqlType, String value) {
        SqlParameter sqlParam = null;
        if (sqlType == Types.SMALLINT) {
            sqlParam = new SqlParameter(field, sqlType, Short.parseShort(value));
        } else if (sqlType == Types.TINYINT) {
            sqlParam = new SqlParameter(field, sqlType, Byte.parseByte(value));
        } else if (sqlType == Types.INTEGER) {
            sqlParam = new SqlParameter(field, sqlType, Integer.parseInt(value));
        } else if (sqlType == Types.BIGINT) {
            sqlParam = new SqlParameter(field, sqlType, Long.parseLong(value));
        } else if (sqlType == Types.REAL) {
            sqlParam = new SqlParameter(field, sqlType, Float.parseFloat(value));
        } else if (sqlType == Types.DOUBLE || sqlType == Types.FLOAT) {
            sqlParam = new SqlParameter(field, sqlType, Double.parseDouble(value));
        } else if (sqlType == Types.DECIMAL || sqlType == Types.NUMERIC) {
            sqlParam = new SqlParameter(field, sqlType, new BigDecimal(value));
        } else if (sqlType == Types.BIT) {
            sqlParam = new SqlParameter(field, sqlType, Boolean.parseBoolean(value));
        } else {
            sqlParam = new SqlParameter(field, sqlType, value);
        }
        return sqlParam;
    }

    /** 保证更新到主表的分录字段精度与币别/计量单位精度一致
     */

    private static void ensurePrecision(Map<Object, Map<String, Object>> queryResultDataMap,
                                        Map<Object, Map<String, List>> queryPrecisionResultDataMap) {
        // getEnsureScale must run first, because it appends the precision as the third list item
        // and lists without it are skipped here.
        getEnsureScale(queryPrecisionResultDataMap);
        for (Entry<Object, Map<String, Object>> resultDataMap : queryResultDataMap.entrySet()) {
            Map<String, Object> resultData = resultDataMap.getValue();
            Map<String, List> precisionResultDataMap=queryPrecisionResultDataMap.get(resultDataMap.getKey());
            if(CollectionUtils.isEmpty(precisionResultDataMap)){
                continue;
            }
            Set<Entry<String,Object>> entries= resultData.entrySet();
            for(Entry<String,Object> obj:entries){
                String key = obj.getKey();
                Object value = obj.getValue();
                // Only BigDecimal sums are rescaled; the seeded "0" strings and values of other
                // types pass through unchanged.
                if (!(value instanceof BigDecimal)) {
                    continue;
                }
                BigDecimal v = (BigDecimal) value;
                List precisionResultDataList=precisionResultDataMap.get(key);
                if(precisionResultDataList != null && precisionResultDataList.size()>=3){
                    // The precision must be an Integer for this unboxing cast. Rounding mode 4 is
                    // BigDecimal.ROUND_HALF_UP, so a sum of 12.345 with currency precision 2
                    // becomes 12.35, and 10 with precision 2 becomes 10.00.
                    int scale=(int)precisionResultDataList.get(2);
                    if(v.scale() !=scale){
                        obj.setValue(v.setScale(scale, 4));
                    }

                }

            }
        }
    }

    /** 获取币别、计量单位精度
     */
    private static void getEnsureScale(Map<Object, Map<String, List>> queryPrecisionResultDataMap) {
        // Collects the distinct control values by kind, so each base data entity is loaded once no
        // matter how many header keys share a value.
        Set currencyIds=new HashSet();
        Set measureunitsIds=new HashSet();
        //区分币别、计量单位类型
        for(Entry<Object, Map<String, List>> entries: queryPrecisionResultDataMap.entrySet()){
            Map<String, List> value = entries.getValue();
            for(Entry<String, List> columnMap: value.entrySet()){
                List columnList= columnMap.getValue();
                if(BD_CURRENCY.equals(columnList.get(0))){
                    currencyIds.add(columnList.get(1));
                }else if(BD_MEASUREUNITS.equals(columnList.get(0))){
                    measureunitsIds.add(columnList.get(1));
                }
            }
        }

        Map<Object, Object> currencyPrecisionDataMap=new HashMap<>();
        //获取币别精度
        if(!CollectionUtils.isEmpty(currencyIds)){
            currencyPrecisionDataMap= getPrecisionDataMap(BD_CURRENCY,CURRENCY_AMTPRECISION,currencyIds);
        }
        Map<Object, Object> measureunitsPrecisionDataMap=new HashMap<>();
        //获取计量单位精度
        if(!CollectionUtils.isEmpty(measureunitsIds)){
            measureunitsPrecisionDataMap=getPrecisionDataMap(BD_MEASUREUNITS,MEASUREUNITS_PRECISION,measureunitsIds);
        }
        // Appends the looked-up precision as a third item to each list. When an id has no
        // precision record, its list keeps two items and that sum is left as queried.
        for(Entry<Object, Map<String, List>> entries: queryPrecisionResultDataMap.entrySet()){
            Map<String, List> value = entries.getValue();
            for(Entry<String, List> columnMap: value.entrySet()){
                List valList= columnMap.getValue();
                if(BD_CURRENCY.equals(valList.get(0))){
                    if(currencyPrecisionDataMap.get(valList.get(1))!=null){
                        valList.add(currencyPrecisionDataMap.get(valList.get(1)));
                    }
                }else if(BD_MEASUREUNITS.equals(valList.get(0))){
                    if(measureunitsPrecisionDataMap.get(valList.get(1))!=null){
                        valList.add(measureunitsPrecisionDataMap.get(valList.get(1)));
                    }
                }
            }
        }
    }

    /** 获取币别精度和计量单位精度字段Map
     */
    private static Map<Object, Object> getPrecisionDataMap(String entityName,String precisionColumn, Set ids) {
        // Loads only the id and precision fields of the given base data records, using an id IN
        // filter, and returns a map from id to precision. Records with a null precision are left
        // out, so their sums are not rescaled.
        Map<Object, Object> precisionDataMap = new HashMap<>();
        String pkPropName="id";
        QFilter[] filters = {
                new QFilter(pkPropName, "in", ids.toArray())
        };
        StringBuilder selectProperties = new StringBuilder();
        selectProperties.append(pkPropName).append(",").append(precisionColumn);
        DynamicObject[] fromDb = BusinessDataServiceHelper.load(entityName, selectProperties.toString(),
                filters);
        for(DynamicObject dbData: fromDb){
            Object val=dbData.get(precisionColumn);
            if(val!=null){
                precisionDataMap.put(dbData.get(pkPropName),val);
            }
        }
        return precisionDataMap;
    }
}
