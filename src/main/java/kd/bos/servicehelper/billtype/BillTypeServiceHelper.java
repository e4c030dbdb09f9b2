/*
 * Builds bill type lists for apps and forms, rewrites the form a bill type belongs to, exports
 * bill types as SQL script text, lists a form's derived layouts, and marks one bill type of a form
 * as the default. For export, the export methods read each main-table row of t_bas_billtype and
 * turn it into a DELETE plus INSERT. queryBillType then appends the rows of the language,
 * field-control, field-control-language and workflow-control tables to that same per-id string
 * list. Each list becomes one BillTypeFile. Layout and default handling go through the
 * bos_formmeta and bos_billtype entities instead of raw SQL.
 */
package kd.bos.servicehelper.billtype;

import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.billtype.entity.BillTypeFile;
import kd.bos.util.HexUtils;
import kd.bos.utils.DbTypeConverter;
import kd.sdk.annotation.SdkPublic;

/**
 * 
 * 单据类型工具类
 * 
 *
 */
@SdkPublic
@SuppressWarnings("deprecation")
public class BillTypeServiceHelper {


	/**
	 * ORM entity number of bill types; it is also the prefix of every export file name.
	 */
	private static final String entityId = "bos_billtype";
    //单据类型主键表 
    private static final String billTypeTableName = "t_bas_billtype";
    //单据类型多语言表
    private static final String billTypeTableNameL = "t_bas_billtype_l";
    //单据单据呈现明细表
    private static final String billTypeEntryTableName = "t_bas_billtypefldctl";
    //单据单据呈现明细多语言表
    private static final String billTypeEntryTableNameL = "t_bas_billtypefldctl_l";
    //单据工作流控制明细表
    private static final String billTypesTableName = "t_bas_billtypews";
    //单据类型字段内容
    private static final String billTypeTableFieldStr="FID,FNUMBER,FBILLFORMID,FISDEFAULT,FBILLCODERULEID,FCREATORID,FCREATETIME,FMODIFIERID,FMODIFYTIME,FCONTROLPRINTCOUNT,FMAXPRINTCOUNT,FPRINTAFTERAUDIT,FDOCUMENTSTATUS,FDEFPRINTTEMPLATE,FISSYSPRESET,FPARASETTINGXML,FLAYOUTSOLUTION,FDEFWNREPORTTEMPLATE,FSTATUS,FENABLE,FBILLINITSETTING,FMASTERID";
    //单据类型多语言字段内容
    private static final String billTypeTableLFieldStr="FPKID,FID,FLOCALEID,FNAME,FDESCRIPTION";
	//字段呈现明细表字段内
    private static final String billTypeEntryTableFieldStr="FENTRYID,FID,FSEQ,FFIELDKEY,FMUSTINPUT,FDEFAULTVALUE,FDEFAULTFUNCNAME,FDEFAULTVALUETYPE,FDEFAULTFUNCID,FDEFAULTFUNCPARAM,FFIELDELEMENTTYPE,FENABLED,FEDITENABLED,FSYSMUSTINPUT,FSUBMITENABLED,FAUDITENABLED,FVINIT,FVNEW,FVEDIT,FVVIEW,FVSUBMIT,FVAUDIT,FISDELETED";
    //字段呈现明细多语言表字段
    private static final String billTypeEntryTableLFieldStr="FPKID,FENTRYID,FLOCALEID,FFIELDNAME";
    //工作流控制明细表字段
    private static final String billTypesTableLFieldStr="FENTRYID,FID,FSEQ,FBEGINDATE,FENDDATE,FISDEFAULTBF";
    
    /**
     * Property names used both in QFilter conditions and as keys of the returned maps.
     */
    private static final String BILLFORMID="billformid";
    private static final String NUMBER="number";
    /**
     * Message format for the KDException that wraps an SQLException; %s receives the SQL error
     * text.
     */
    private static final String ERROR_S="Error:%s";
    private static final String DELETE_FROM="DELETE from ";
    private static final String SELECT="select ";
    private static final String FROM=" from ";
    private static final String VALUES=") VALUES (";
    /**
     * The leading space lets this fragment be appended directly after a table name.
     */
    private static final String WHERE_FID=" where fid = ";
    private static final String BOS_FORMMETA="bos_formmeta";
    
    /**
	 * 
	 * 根据appId获取单据类型，返回List内为MAP
	 * 
	 * @param appId
	 * @return
	 */
    @Deprecated
	public static List<Map<String, Object>> getBillTypesByAppId(
			String appId) {
		// Wraps the single app id in a one-element list so both overloads share the list-based
		// lookup.
		List<String> appIds = new ArrayList<String>();
		appIds.add(appId);
		return getBillTypesByAppId(appIds);
	}
    
	/**
	 * 
	 * 根据appId获取单据类型，返回List内为MAP
	 * 
	 * @param appIds
	 * @return
	 */
	public static List<Map<String, Object>> getBillTypesByAppId(
			List<String> appIds) {
		
		List<Map<String, Object>> billTypes = new ArrayList<Map<String, Object>>();
		
		//获取单据列表信息
		List<String> entityIds = getEntityIDByAppId(appIds);
		
		ORM orm = ORM.create();
		
		QFilter[] filter = new QFilter[1];
		// Matches every bill type whose billformid is one of the collected form numbers.
		filter[0] = new QFilter(BILLFORMID, "in", entityIds);
		
		// Only id, number and name are loaded, and they are copied below under lowercase keys.
		DynamicObjectCollection queryResult = orm.query(entityId,
				"ID, NUMBER, NAME", filter);
		
		// An empty result gives an empty list, never null.
		if (queryResult == null || queryResult.size() == 0) {
			return billTypes;
		}
		Map<String, Object> billType = null;
		
		for (DynamicObject item : queryResult) {
			billType = new HashMap<String, Object>();
			billType.put("id", item.get("id"));
			billType.put(NUMBER, item.get(NUMBER));
			billType.put("name", item.get("name"));
			billTypes.add(billType);
		}
		return billTypes;
	}
	
	/**
	 * 
	 * 更新单据类型所属单据，单据字段更新时使用
	 * 
	 * @param formId
	 * @param oldFormId
	 */
	public static void updateBillTypeFormId(String formId,String oldFormId){
		// The two parameters bind to the two ? placeholders in array order: the new form id first
		// (SET), then the old one (WHERE).
		SqlParameter[] updateParam = new SqlParameter[2];
		updateParam[0]=new SqlParameter(":FBILLFORMID", java.sql.Types.VARCHAR,formId);
		updateParam[1]=new SqlParameter(":FBILLFORMID", java.sql.Types.VARCHAR,oldFormId);
		
		StringBuilder updateSql = new StringBuilder();
		updateSql.append("update ").append(billTypeTableName).append(" set FBILLFORMID = ? where FBILLFORMID =?");
		DB.update(DBRoute.basedata, updateSql.toString(),updateParam);
		
	}
		
    /**
	 * 
	 * 导出单据类型，
	 * 
	 * @param billTypeIds
	 * @return
	 */
    public static List<BillTypeFile> exportBillTypeByIds(List<String> billTypeIds)
    {

    	List<BillTypeFile> billTypeList=new ArrayList<>();
       	// Each id runs its own main-table query, and an id with no row adds nothing to the result.
       	for (String billTypeId : billTypeIds) {
    		StringBuilder billTypeSql = new StringBuilder();
    		billTypeSql.append(SELECT).append(billTypeTableFieldStr)
				.append(FROM).append(billTypeTableName)
				.append(" where FID = ?");
			SqlParameter[] params = new SqlParameter[1];
			// The string id is converted to a BIGINT value so it binds as a number against FID.
			params[0] = new SqlParameter(":fid", java.sql.Types.BIGINT,
					DbTypeConverter.safeConvert(java.sql.Types.BIGINT, billTypeId));
			Map<String, List<String>> ids = DB.query(DBRoute.basedata,
					billTypeSql.toString(), params,
					new ResultSetHandler<Map<String, List<String>>>() {
						@Override
						public Map<String, List<String>> handle(
								ResultSet rs) throws Exception{
							// Keyed by FID. Each value list starts with that row's DELETE and
							// INSERT from appendSqlByEntity, and queryBillType extends it later.
							Map<String, List<String>> billTypeIds = 
									new HashMap<String, List<String>>();
							try {
								while (rs.next()) {
									List<String> billTypeSqls = new ArrayList<>();
									String id=rs.getString("fid");
									appendSqlByEntity(billTypeSqls,rs,billTypeTableName);
									billTypeIds.put(id, billTypeSqls);
								}
								return billTypeIds;
							} catch (SQLException e) {
								throw new KDException(e, BosErrorCode.sQL,String.format(ERROR_S, e.getMessage()));
							}
						}
					});
            // Child-table statements are gathered only for ids that have a main-table row.
            if(null!=ids&&ids.size()>0){
				   List<BillTypeFile> queryData = queryBillType(ids);
					if(!queryData.isEmpty()) {
						billTypeList.addAll(queryData);
					}
            }
    	}
		return billTypeList;
    }
    
    /**
	 * 
	 * 导出单据类型，
	 * 
	 * @param entityIds
	 * @return
	 */
	public static List<BillTypeFile> exportBillTypeByEntityIds(List<String> entityIds) {
		List<BillTypeFile> billTypeList = new ArrayList<>();
		// Inside this loop, the loop variable hides the static entityId, so entityId here is a
		// form number.
		for (String entityId : entityIds) {
			StringBuilder billTypeSql = new StringBuilder();
			billTypeSql.append(SELECT).append(billTypeTableFieldStr)
					.append(FROM).append(billTypeTableName)
					.append(" where FBILLFORMID = ?");

			SqlParameter[] params = new SqlParameter[1];
			// A form number is text, so it binds as VARCHAR, unlike the BIGINT bill type ids.
			params[0] = new SqlParameter(":fbillformid", java.sql.Types.VARCHAR,
					entityId);
			Map<String, List<String>> billTypeIds = DB.query(DBRoute.basedata,
					billTypeSql.toString(), params,
					new ResultSetHandler<Map<String, List<String>>>() {

						@Override
						public Map<String, List<String>> handle(
								ResultSet rs) throws Exception{
							Map<String, List<String>> billTypeIds = new HashMap<String, List<String>>();
							try {
								while (rs.next()) {
									List<String> billTypeSqls = new ArrayList<>();
									String id=rs.getString("fid");
									appendSqlByEntity(billTypeSqls,rs,billTypeTableName);
									billTypeIds.put(id, billTypeSqls);
								}
								return billTypeIds;
							} catch (SQLException e) {
								throw new KDException(e, BosErrorCode.sQL,String.format(ERROR_S, e.getMessage()));
							}

						}
					});
            // A form can own several bill types; because the map is a HashMap, their order in the
            // result is not fixed.
            if(null!=billTypeIds&&billTypeIds.size()>0){
            	List<BillTypeFile> queryData = queryBillType(billTypeIds);
    			if(!queryData.isEmpty()) {
    				billTypeList.addAll(queryData);
    			}
            }

		}
		return billTypeList;
	}

	/**
	 * 
	 * 根据Appids导出单据类型，
	 * 
	 * @param appIds
	 * @return
	 */
	public static List<BillTypeFile> exportBillTypeByAppIds(List<String> appIds) {
		// Resolves the apps to form numbers first, then exports by form exactly as
		// exportBillTypeByEntityIds does.
		List<String> entityIDList = getEntityIDByAppId(appIds);
		return exportBillTypeByEntityIds(entityIDList);
	}

	/**
	 * 
	 * 根据单据类型id获取相关的类型のid,返回各id所有更新脚本放入ENTITYLIST
	 * 
	 * @param billTypeIds
	 * @return
	 */
	private static List<BillTypeFile> queryBillType(Map<String, List<String>> billTypeIds) {
		// For each map entry, appends child-table statements to the entry's own list, so the
		// main-table lines stay first. The resulting script order is: main table, language rows,
		// field-control rows, then each field control's language rows, then workflow-control rows.
		List<BillTypeFile> billTypeList = new ArrayList<>(billTypeIds.size());
		BillTypeFile btf=null;
		SqlParameter[] params=null;
		for (Map.Entry<String, List<String>> billType : billTypeIds.entrySet()) {
			btf = new BillTypeFile();
			List<String> billTypes = billType.getValue();
			String billTypeId = billType.getKey();
			// The file name joins the entity number, the id's UTF-8 bytes passed through
			// HexUtils.toHex, and the current time in milliseconds. For example, id 100 gives
			// bos_billtype_<hex of "100">_<millis>.
			String fileName =entityId+"_"+ HexUtils.toHex(billTypeId.getBytes(StandardCharsets.UTF_8))+"_"+System.currentTimeMillis();
			btf.setFileName(fileName);
			//查询sql查询
			StringBuilder billTypeLSql = new StringBuilder();
			billTypeLSql.append(SELECT).append(billTypeTableLFieldStr)
					.append(FROM).append(billTypeTableNameL)
					.append(" where fid = ?");

			params = new SqlParameter[1];
			params[0] = new SqlParameter(":fid", java.sql.Types.BIGINT,
					DbTypeConverter.safeConvert(java.sql.Types.BIGINT, billTypeId));
			// The handler writes straight into billTypes, the list held by the map entry, and
			// returns null; DB.query's return value is ignored.
			DB.query(DBRoute.basedata, billTypeLSql.toString(), params,
					new ResultSetHandler<List<String>>() {

						@Override
						public List<String> handle(ResultSet rs)
								throws Exception{
							try {
								int num=0;
								while (rs.next()) {
									// num makes only the first row with a non-empty FID add a
									// DELETE for the whole fid. That keeps exactly one DELETE
									// before the INSERTs, so running the script replaces the rows
									// instead of duplicating them.
									if(num==0) {
										if(StringUtils.isNotEmpty(rs.getString("FID"))) {
											String sql=DELETE_FROM+billTypeTableNameL
													+ WHERE_FID + Long.parseLong(billTypeId)+";";
											billTypes.add(sql);
											num++;
										}
									}
									appendSqlByEntity(billTypes,rs,billTypeTableNameL);
								}
							} catch (SQLException e) {
								throw new KDException(e, BosErrorCode.sQL,String.format(ERROR_S, e.getMessage()));
							}
							return null;
						}
					});

			// 查询sql查询
			StringBuilder billTypeEntrySql = new StringBuilder();
			billTypeEntrySql.append(SELECT).append(billTypeEntryTableFieldStr)
					.append(FROM).append(billTypeEntryTableName)
					.append(" where fid = ? ");

			params = new SqlParameter[1];
			params[0] = new SqlParameter(":fid", java.sql.Types.BIGINT,
					DbTypeConverter.safeConvert(java.sql.Types.BIGINT, billTypeId));
			// Field-control entry ids are gathered here because their language rows are keyed by
			// FENTRYID, not FID.
			List<String> entryIds = new ArrayList<>();
			DB.query(DBRoute.basedata, billTypeEntrySql.toString(), params,
					new ResultSetHandler<List<String>>() {

						@Override
						public List<String> handle(ResultSet rs)
								throws Exception {
							try {
								int num=0;
								while (rs.next()) {
									String entryId = rs.getString("FENTRYID");
									entryIds.add(entryId);
									if(num==0) {
										if(StringUtils.isNotEmpty(entryId)) {
											String sql=DELETE_FROM+billTypeEntryTableName
													+ WHERE_FID + Long.parseLong(billTypeId)+";";
											billTypes.add(sql);
											num++;
										}
									}
									appendSqlByEntity(billTypes,rs,billTypeEntryTableName);
								}
							} catch (SQLException e) {
								throw new KDException(e, BosErrorCode.sQL,String.format(ERROR_S, e.getMessage()));
							}
							return null;
						}
					});

			// One query per field-control entry; each entry with language rows gets its own DELETE
			// by fentryid before its INSERTs.
			for (String entryId : entryIds) {
				// 查询sql查询
				StringBuilder billTypeEntryLSql = new StringBuilder();
				billTypeEntryLSql.append(SELECT).append(billTypeEntryTableLFieldStr)
						.append(FROM).append(billTypeEntryTableNameL)
						.append(" where fentryid = ?");

				params = new SqlParameter[1];
				params[0] = new SqlParameter(":fentryid", java.sql.Types.BIGINT,
						DbTypeConverter.safeConvert(java.sql.Types.BIGINT, entryId));
				DB.query(DBRoute.basedata, billTypeEntryLSql.toString(), params,
						new ResultSetHandler<List<String>>() {

							@Override
							public List<String> handle(
									ResultSet rs) throws Exception{
								try {
									int num=0;
									while (rs.next()) {
										if(num==0) {
											if(StringUtils.isNotEmpty(rs.getString("FENTRYID"))) {
												String sql=DELETE_FROM+billTypeEntryTableNameL
														+ " where fentryid = " + Long.parseLong(entryId)+";";
												billTypes.add(sql);
												num++;
											}
										}
										appendSqlByEntity(billTypes,rs,billTypeEntryTableNameL);

									}
								} catch (SQLException e) {
									throw new KDException(e, BosErrorCode.sQL,String.format(ERROR_S, e.getMessage()));
								}
								return null;

							}
						});
			}

			// 查询sql查询
			StringBuilder billTypesSql = new StringBuilder();
			billTypesSql.append(SELECT).append(billTypesTableLFieldStr)
					.append(FROM).append(billTypesTableName)
					.append(" where fid = ?");

			params = new SqlParameter[1];
			params[0] = new SqlParameter(":fid", java.sql.Types.BIGINT,
					DbTypeConverter.safeConvert(java.sql.Types.BIGINT, billTypeId));
			// Workflow-control rows follow the same pattern: one DELETE for the fid, then one
			// INSERT per row.
			DB.query(DBRoute.basedata, billTypesSql.toString(), params,
					new ResultSetHandler<List<String>>() {

						@Override
						public List<String> handle(ResultSet rs)
								throws Exception {
							try {
								int num=0;
								while (rs.next()) {
									if(num==0) {
										if(StringUtils.isNotEmpty(rs.getString("FID"))) {
											String sql=DELETE_FROM+billTypesTableName
													+ WHERE_FID + Long.parseLong(billTypeId)+";";
											billTypes.add(sql);
											num++;
										}
									}
									appendSqlByEntity(billTypes,rs,billTypesTableName);
								}
							} catch (SQLException e) {
								throw new KDException(e, BosErrorCode.sQL,String.format(ERROR_S, e.getMessage()));
							}
							return null;
						}
					});
			
			// The file content is the same list the handlers appended to, so it already holds
			// every statement.
			btf.setFileContent(billTypes);
			billTypeList.add(btf);
		}
		return billTypeList;
	}

    
    


	/**
	 * 
	 * 创建数据插入表SQL
	 * 
	 * @param entityStrs
	 * @param rs
	 * @param tableName
	 * @return
	 */
	private static List<String> appendSqlByEntity(List<String> entityStrs,ResultSet rs,String tableName)
			throws SQLException {
		// Adds one INSERT for the current result-set row, and for the main table only also adds a
		// DELETE before it. The column list comes from the same constant string used in the
		// SELECT, so INSERT columns and values stay aligned.
		StringBuilder sb = new StringBuilder();
		String entityDelStr="";
		String[] fields=null;
		// Only the main table's fid is read, for its DELETE. Long.parseLong throws
		// NumberFormatException if fid is not numeric.
		String  billTypeId;
		// The case labels are the compile-time constants above; an unknown table name leaves
		// fields null, and the requireNonNull below throws.
		switch (tableName)
		{
			case billTypeTableName:
				fields=billTypeTableFieldStr.split(",");
				billTypeId = rs.getString("fid");
				entityDelStr = DELETE_FROM+billTypeTableName
						+ WHERE_FID + Long.parseLong(billTypeId)+";";
				entityStrs.add(entityDelStr);
                sb.append(" INSERT INTO ").append(billTypeTableName)
						.append("(").append(billTypeTableFieldStr).append(VALUES);
                break;
			// Child tables get no DELETE here, because queryBillType adds it once per fid or
			// entry.
			case billTypeTableNameL:
                fields=billTypeTableLFieldStr.split(",");
   				sb.append("INSERT INTO ").append(billTypeTableNameL)
				.append("(").append(billTypeTableLFieldStr).append(VALUES);
				break;
            case billTypeEntryTableName:
     			fields=billTypeEntryTableFieldStr.split(",");
            	sb.append("INSERT INTO ").append(billTypeEntryTableName)
					.append("(").append(billTypeEntryTableFieldStr).append(VALUES);
				break;
            case billTypeEntryTableNameL:
      			fields=billTypeEntryTableLFieldStr.split(",");
     			sb.append("INSERT INTO ").append(billTypeEntryTableNameL)
					.append("(").append(billTypeEntryTableLFieldStr).append(VALUES);
                  break;
            case billTypesTableName:
     			fields=billTypesTableLFieldStr.split(",");
            	sb.append("INSERT INTO ").append(billTypesTableName)
					.append("(").append(billTypesTableLFieldStr).append(VALUES);
        		break;
         default:
			break;
		}

		Objects.requireNonNull(fields);
		if (fields != null) {
			List<String> resultList = new ArrayList<>(fields.length);
			for (String field : fields) {
				// Reads every column as a string in constant order, so resultList[i] lines up with
				// fields[i] in joinString.
				resultList.add(rs.getString(field));
			}

			if (!resultList.isEmpty()) {
				// Closes the VALUES list and ends the statement with ";", which makes each list
				// element one complete statement.
				sb.append(joinString(resultList, fields)).append(");");
				entityStrs.add(sb.toString());
			}
		}
		return entityStrs;
	}

	/**
	 * Renders values according to their column. Numeric columns are written bare, date columns
	 * become JDBC {ts '...'} escapes, and other values are single-quoted. The list must not be
	 * empty, since the final deleteCharAt would then throw.
	 */
	private static String joinString(List<String> inputData, String[] fields) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < inputData.size(); i++) {
			boolean isNumber = false;
			boolean isDate = false;
			List<String> numberFields = Stream
					.of("FID","FCREATORID","FMODIFIERID","FMAXPRINTCOUNT","FMASTERID","FENTRYID","FSEQ","FDEFAULTVALUETYPE",
							"FDEFAULTFUNCID","FFIELDELEMENTTYPE")
					.collect(Collectors.toList());
			List<String> dateFields = Stream.of("FCREATETIME", "FMODIFYTIME","FBEGINDATE","FENDDATE")
					.collect(Collectors.toList());
			// A column name found in neither list is treated as text.
			if (numberFields.contains(fields[i])) {
				isNumber = true;
			} else {
				if (dateFields.contains(fields[i])) {
					isDate = true;
				}
			}
			// Numeric values are emitted unquoted, e.g. FSEQ "3" becomes 3.
			if (inputData.get(i) != null && isNumber) {
				sb.append(inputData.get(i)).append(',');
			} else if (inputData.get(i) != null && isDate) {
				// Any fractional-second part is cut at the last '.' before wrapping, so a value
				// ending in ":00.0" is written ending in ":00".
				if (inputData.get(i).lastIndexOf('.') != -1) {
					sb.append("{ts '")
							.append(inputData.get(i).substring(0,
									inputData.get(i).lastIndexOf('.')))
							.append("' },");
				} else {
					sb.append("{ts '").append(inputData.get(i))
							.append("' },");
				}
			} else if (inputData.get(i) != null && !isNumber && !isDate) {
				// An empty text value is written as a quote, a space and a quote, not as two
				// adjacent quotes.
				if ("".equals(inputData.get(i))) {
					sb.append("' ").append(inputData.get(i)).append("',");
				} else {
					// 转义单引号，保证生成的脚本可正确执行
					sb.append('\'').append(inputData.get(i).replace("'", "''")).append("',");
				}
			} else {
				// A null numeric column becomes 0. A null date or text column goes through
				// StringBuilder.append(null), which writes the word null, giving SQL NULL.
				if (isNumber) {
					sb.append(0).append(',');
				} else {
					sb.append(inputData.get(i)).append(',');
				}
			}
		}
		// Removes the trailing comma after the last value.
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Collects the numbers of bill-form and base-form metadata in each app. The HashSet drops
	 * repeats and empty numbers, so the order of the returned list is not fixed. An empty app list
	 * gives an empty list.
	 */
	private static List<String> getEntityIDByAppId(List<String> appIDList){
		Set<String> entityIDSet = new HashSet<>();
		String[] modeltypes={"BillFormModel","BaseFormModel"};
		for(String appID : appIDList){
			
			DynamicObject[] entitys = BusinessDataServiceHelper.load(
					BOS_FORMMETA, "id,number", new QFilter[]{new QFilter("bizappid", "=", appID),new QFilter("modeltype","in",modeltypes)});
			if(null!=entitys&&entitys.length>0){
				for(DynamicObject entity:entitys){
					String number=entity.getString(NUMBER);
					if(StringUtils.isNotEmpty(number)){
						entityIDSet.add(entity.getString(NUMBER));
					}
				}
			}
		}
		return new ArrayList<String>(entityIDSet);
	}
	
	
	/**
	 * 
	 * 根据单据编号，获取单据信息的列表
	 * 
	 * @param formId
	 * @return
	 */
	public static List<Map<String, Object>> getBillLayoutByFormId(String formId) {
        // Desktop layouts: derived forms are searched with model type BillFormModel.
        return getBillLayoutByFormId(formId, "BillFormModel");
    }
	
	/**
	 * Mobile layouts: same lookup, but derived forms must have model type MobileBillFormModel.
	 */
	public static List<Map<String, Object>> getMobileBillLayoutByFormId(String formId) {
        return getBillLayoutByFormId(formId, "MobileBillFormModel");
    }
	
	/**
	 * The first entry is always the form itself. It is followed by every other form sharing its
	 * basedatafield with the given model type and type not equal to "2". formId must match a
	 * bos_formmeta row whose basedatafield is set, because both results are dereferenced directly.
	 */
	public static List<Map<String, Object>> getBillLayoutByFormId(String formId, String domainModelType) {
		
		List<Map<String, Object>> layouts = new ArrayList<Map<String, Object>>(10);

		QFilter f = new QFilter(NUMBER, "=", formId);
		QFilter[] filters = new QFilter[] { f };
		DynamicObject formData = BusinessDataServiceHelper.loadSingle(
				BOS_FORMMETA, "id, number,name, basedatafield", filters);

		Map<String, Object> layout = new HashMap<String, Object>();
		layout.put("id", formData.getString("id"));
		layout.put(NUMBER, formData.getString(NUMBER));
		layout.put("name", formData.get("name"));
		layouts.add(layout);

		// Derived layouts are grouped by the metadata named in basedatafield; this id is the group
		// key.
		String layoutEntityId = formData.getDynamicObject("basedatafield").getString("id");
		
		//查找派生的单据列表
		filters = new QFilter[] { QFilter.of("id <> basedatafield")
				.and(new QFilter("basedatafield", "=", layoutEntityId))
				.and(new QFilter("modeltype", "=", domainModelType))
				.and(new QFilter("type", "!=", "2")) };

		DynamicObject[] formDatas = BusinessDataServiceHelper.load(
				BOS_FORMMETA, "id, number, name", filters);

		for (DynamicObject form : formDatas) {
			layout = new HashMap<String, Object>();
			layout.put("id", form.getString("id"));
			layout.put(NUMBER, form.getString(NUMBER));
			layout.put("name", form.get("name"));
			layouts.add(layout);
		}

		return layouts;
	}

	/**
	 * Same lookup as the model-type overload, but it tries BillFormModel first and only queries
	 * BaseFormModel when no bill-form layout is found.
	 */
	public static List<Map<String, Object>> getBillLayoutByFormId(String formId, boolean baseOrBill) {
		List<Map<String, Object>> layouts = new ArrayList<Map<String, Object>>(10);

		QFilter f = new QFilter(NUMBER, "=", formId);
		QFilter[] filters = new QFilter[] { f };
		DynamicObject formData = BusinessDataServiceHelper.loadSingle(
				BOS_FORMMETA, "id, number,name, basedatafield", filters);

		Map<String, Object> layout = new HashMap<String, Object>();
		layout.put("id", formData.getString("id"));
		layout.put(NUMBER, formData.getString(NUMBER));
		layout.put("name", formData.get("name"));
		layouts.add(layout);

		String layoutEntityId = formData.getDynamicObject("basedatafield").getString("id");

		filters = new QFilter[] { QFilter.of("id <> basedatafield")
				.and(new QFilter("basedatafield", "=", layoutEntityId))
				.and(new QFilter("modeltype", "=", "BillFormModel"))
				.and(new QFilter("type", "!=", "2")) };

		DynamicObject[] formDatas = BusinessDataServiceHelper.load(
				BOS_FORMMETA, "id, number, name", filters);
		// The fallback runs only on an empty or null result, so bill-form layouts take priority
		// whenever any exist.
		if(formDatas==null||formDatas.length==0) {
			filters=new QFilter[] {
					QFilter.of("id <> basedatafield").and(new QFilter("basedatafield", "=", layoutEntityId)).and(
							new QFilter("modeltype", "=", "BaseFormModel")).and(
									new QFilter("type", "!=", "2")) };
			
			formDatas = BusinessDataServiceHelper.load(
					BOS_FORMMETA, "id, number, name", filters);	
		}

		for (DynamicObject form : formDatas) {
			layout = new HashMap<String, Object>();
			layout.put("id", form.getString("id"));
			layout.put(NUMBER, form.getString(NUMBER));
			layout.put("name", form.get("name"));
			layouts.add(layout);
		}

		return layouts;

	}

	/**
	 * 根据表单的Id，获取单据类型
	 * @param formId 单据Id
	 * @return 单据类型列表
	 */
	public static Map<Object, DynamicObject> getBillTypeObject(String formId) {
		// Matches bill types by the number of the form they belong to.
		QFilter f = new QFilter(BILLFORMID, "=", formId);
		QFilter[] filters = new QFilter[] { f };

		// Loaded through the cache helper; the map is keyed as loadFromCache returns it.
		return BusinessDataServiceHelper.loadFromCache(entityId, filters);
	}

	/**
	 * 设置单据类型默认值
	 * @param billTypeId 单据类型Id
	 */
	public static void setDefaultBillType(Long billTypeId) {
        // Looks up which form the given bill type belongs to; an unknown id yields null, and the
        // method returns without changes.
        String sql = "select fid,fbillformid from t_bas_billtype where fid = ? ";
		String formId = DB.query(DBRoute.basedata, sql, new Object[]{billTypeId}, new ResultSetHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws Exception {
                if (rs.next()) {
                    return rs.getString("fbillformid");
                }
                return null;
            }
        });
		if(StringUtils.isBlank(formId)){
			return;
		}

		// All bill types of that form are reset together, so only one of them ends up as the
		// default.
		Map<Object, DynamicObject> billTypeObject = getBillTypeObject(formId);
		if(billTypeObject == null || billTypeObject.isEmpty()){
			return;
		}

		// Copies the primary keys in map order so the full entities can be reloaded for saving.
		Object[] billTypePkIds = new Object[billTypeObject.size()];
		int i =0;
		for(Map.Entry<Object, DynamicObject> billTypeEntry : billTypeObject.entrySet()) {
			billTypePkIds[i] = billTypeEntry.getValue().getPkValue();
			i++;
		}
		MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityId);
		DynamicObject[] dataEntities = BusinessDataServiceHelper.load(billTypePkIds, mainEntityType);
		for(DynamicObject object : dataEntities){
			// equals compares against the boxed Long argument, so a match needs the primary key to
			// come back as a Long with the same value; every other bill type of the form gets 0.
			if(object.getPkValue() != null && object.getPkValue().equals(billTypeId)) {
				object.set("isdefault", 1);
			}else{
				object.set("isdefault", 0);
			}
		}
		// Saves every loaded bill type of the form in one call, writing both the new default and
		// the cleared flags.
		BusinessDataWriter.save(mainEntityType, dataEntities);
	}

}
