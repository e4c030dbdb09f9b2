/*
 * Finds which forms, entities or business objects reference a given plugin class, for the plugin
 * type named by a type code. queryScriptPluginLinkForms picks one query by scriptType and returns
 * that query's set of numbers or ids. Most queries search serialized metadata text with SQL LIKE
 * for the class name wrapped in <ClassName> tags, and skip rows whose app id equals
 * NO_CODE_BIZAPPID. The business extension query matches the class column exactly instead, and the
 * import query has no app filter. Each query collects one column into a HashSet, so duplicate rows
 * collapse.
 */
package kd.bos.servicehelper.util;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

public class QueryPluginUtil {

    /**
     * Rows with this app id are excluded by every query except the import template one.
     */
    private static final String NO_CODE_BIZAPPID = "2HGKTA7HH43C";

    /**
     * Codes compared with scriptType as strings; codes not listed here, such as "5", fall to the
     * default branch and yield an empty set.
     */
    interface ScriptPluginType {

        String  FORM_PLUGIN = "1" ;
        String  BILL_PLUGIN = "2" ;
        String  LIST_PLUGIN = "3" ;
        String  OPERATE_PLUGIN = "4" ;
        String  BUSINESS_EXT_PLUGIN = "6" ;
        String  BOTP_PLUGIN = "10" ;
        String  WRITEBACK_PLUGIN = "11" ;
        String  PRINT_PLUGIN = "12" ;
        String  IMPORT_PLUGIN = "13" ;
        String  BUSINESS_EARLY_WARNING_PLUGIN = "14" ;
    }

    /**
     * 1:表单插件 2:单据插件 3:列表插件 4:操作插件 6:业务扩展插件
     * 10:BOTP插件 11:反写插件 12:打印插件 13:引入插件 14:预警插件
     */
    public Set<String> queryScriptPluginLinkForms(String className,String scriptType) {
        // A blank type returns an immutable empty set, unlike the other empty results, which are
        // mutable HashSets.
        if (StringUtils.isBlank(scriptType)) {return Collections.emptySet();}
        Set<String> numbers = new HashSet<>(10);
        // A class name containing % returns empty before any query, so a caller-supplied % cannot
        // widen the LIKE pattern. className must be non-null, since contains is called on it.
        if (className.contains("%")) {
            return numbers;
        }
        switch (scriptType) {
            case (ScriptPluginType.FORM_PLUGIN):
                numbers = queryFormPluginNumbers(className);
                break;
            case (ScriptPluginType.BILL_PLUGIN):
                numbers = queryBillPluginNumbers(className);
                break;
            case (ScriptPluginType.LIST_PLUGIN):
                numbers = queryListPluginNumbers(className);
                break;
            case (ScriptPluginType.OPERATE_PLUGIN):
                numbers = queryOperatePluginNumbers(className);
                break;
            case (ScriptPluginType.BUSINESS_EXT_PLUGIN):
                numbers = queryBusinessExtPluginNumbers(className);
                break;
            case (ScriptPluginType.BOTP_PLUGIN):
                numbers = queryBotpPluginNumbers(className);
                break;
            case (ScriptPluginType.WRITEBACK_PLUGIN):
                numbers = queryWriteBackPluginNumbers(className);
                break;
            case (ScriptPluginType.PRINT_PLUGIN):
                numbers = queryPrintPluginNumbers(className);
                break;
            case (ScriptPluginType.IMPORT_PLUGIN):
                numbers = queryImportPluginNumbers(className);
                break;
            case (ScriptPluginType.BUSINESS_EARLY_WARNING_PLUGIN):
                numbers = queryBusinessEarlyWarnPluginNumbers(className);
                break;
            // Unknown codes fall through, returning the empty set created above.
            default:
        }
        return numbers;
    }

    private Set<String> queryFormPluginNumbers(String className) {
        // For className "kd.a.MyPlugin" the pattern becomes
        // "%<ClassName>kd.a.MyPlugin</ClassName>%". Only a tag whose whole content equals the name
        // matches, not "kd.a.MyPluginEx".
        String filterKey = String.format("%s%s%s", "<ClassName>", className, "</ClassName>");
        String sql = "select fnumber from t_meta_formdesign where fdata like ? and fbizappid != ?";
        // Parameters are listed in the same order as the ? placeholders in the SQL.
        SqlParameter[] params = new SqlParameter[]{
                new SqlParameter(":fdata", Types.VARCHAR, "%" + filterKey + "%"),
                new SqlParameter(":fbizappid",Types.VARCHAR,NO_CODE_BIZAPPID)
        };
        // Runs on the meta route; the handler collects fnumber from each row.
        return DB.query(DBRoute.meta, sql, params, new ResultSetHandler<Set<String>>() {
            @Override
            public Set<String> handle(final ResultSet resultSet) throws Exception {
                Set<String> numbers = new HashSet<>(10);
                while (resultSet.next()) {
                    numbers.add(resultSet.getString("fnumber"));
                }
                return numbers;
            }
        });
    }

    /**
     * Bill plugins are searched in the same form design table, so the form query is reused; list
     * plugins below do the same.
     */
    private Set<String> queryBillPluginNumbers(String className) {
        return queryFormPluginNumbers(className);
    }

    private Set<String> queryListPluginNumbers(String className) {
        return queryFormPluginNumbers(className);
    }

    private Set<String> queryOperatePluginNumbers(String className) {
        // Operation plugins are searched in the entity design table rather than the form design
        // table.
        String sql = "select fnumber from t_meta_entitydesign where fdata like ? and fbizappid != ?";
        String filterKey = String.format("%s%s%s", "<ClassName>", className, "</ClassName>");
        SqlParameter[] params = new SqlParameter[]{
                new SqlParameter(":fdata", Types.VARCHAR, "%" + filterKey + "%"),
                new SqlParameter(":fbizappid",Types.VARCHAR,NO_CODE_BIZAPPID)
        };
        return DB.query(DBRoute.meta, sql, params, new ResultSetHandler<Set<String>>() {
            @Override
            public Set<String> handle(final ResultSet resultSet) throws Exception {
                Set<String> numbers = new HashSet<>(10);
                while (resultSet.next()) {
                    numbers.add(resultSet.getString("fnumber"));
                }
                return numbers;
            }
        });
    }

    private Set<String> queryBusinessExtPluginNumbers(String className) {
        // Matches FPLUGINCLASS exactly with no LIKE, and returns the object type of each extension
        // case joined on FID.
        String sql = "SELECT ECA.FOBJECTTYPE FROM T_META_BIZEXTPLUGIN EPL JOIN " +
                "T_META_BIZEXTCASE ECA ON EPL.FID = ECA.FID WHERE EPL.FPLUGINCLASS = ? AND ECA.FBIZAPPID != ?";
        SqlParameter[] parameters = new SqlParameter[]{
                new SqlParameter(":FPLUGINCLASS", Types.VARCHAR, className),
                new SqlParameter(":FBIZAPPID",Types.VARCHAR,NO_CODE_BIZAPPID)
        };
        return DB.query(DBRoute.meta, sql, parameters, rs -> {
            Set<String> result = new HashSet<>(8);
            while (rs.next()) {
                result.add(rs.getString("FOBJECTTYPE"));
            }
            return result;
        });
    }


    private Set<String> queryBusinessEarlyWarnPluginNumbers(String className) {
        // Builds the same tagged pattern as the other queries, with a single format string.
        String filterKey = String.format("<ClassName>%s</ClassName>", className);
        String sql = "SELECT FDATASOURCEID FROM T_WARN_EARLYWARN WHERE FDATA LIKE ? AND FBIZAPPID != ?";
        SqlParameter[] params = new SqlParameter[]{
                new SqlParameter(":FDATA", Types.VARCHAR, "%" + filterKey + "%"),
                new SqlParameter(":FBIZAPPID",Types.VARCHAR,NO_CODE_BIZAPPID)
        };
        return DB.query(DBRoute.meta, sql, params, rs -> {
            Set<String> numbers = new HashSet<>(8);
            while (rs.next()) {
                // Rows with a blank data source id are skipped, so the result holds only non-blank
                // ids.
                if (StringUtils.isNotBlank(rs.getString("FDATASOURCEID"))) {
                    numbers.add(rs.getString("FDATASOURCEID"));
                }
            }
            return numbers;
        });
    }

    private Set<String> queryBotpPluginNumbers(String className) {
        String filterKey = String.format("%s%s%s", "<ClassName>", className, "</ClassName>");
        // Returns the source entity numbers of conversion rules whose data contains the tagged
        // class name.
        String sql = "select fsourceentitynumber from T_BOTP_ConvertRule where fdata like ? and fbizappid != ?";
        SqlParameter[] params = new SqlParameter[]{
                new SqlParameter(":fdata", Types.VARCHAR, "%" + filterKey + "%"),
                new SqlParameter(":fbizappid",Types.VARCHAR,NO_CODE_BIZAPPID)
        };
        return DB.query(DBRoute.meta, sql, params, new ResultSetHandler<Set<String>>() {
            @Override
            public Set<String> handle(final ResultSet resultSet) throws Exception {
                Set<String> numbers = new HashSet<>(10);
                while (resultSet.next()) {
                    numbers.add(resultSet.getString("fsourceentitynumber"));
                }
                return numbers;
            }
        });
    }

    private Set<String> queryWriteBackPluginNumbers(String className) {
        String filterKey = String.format("%s%s%s", "<ClassName>", className, "</ClassName>");
        // Same table and pattern as the operation plugin query, so write-back and operation
        // lookups return the same set for a class.
        String sql = "select fnumber from t_meta_entitydesign where fdata like ? and fbizappid != ?";
        SqlParameter[] params = new SqlParameter[]{
                new SqlParameter(":fdata", Types.VARCHAR, "%" + filterKey + "%"),
                new SqlParameter(":fbizappid",Types.VARCHAR,NO_CODE_BIZAPPID)
        };
        return DB.query(DBRoute.meta, sql, params, new ResultSetHandler<Set<String>>() {
            @Override
            public Set<String> handle(final ResultSet resultSet) throws Exception {
                Set<String> numbers = new HashSet<>(10);
                while (resultSet.next()) {
                    numbers.add(resultSet.getString("fnumber"));
                }
                return numbers;
            }
        });
    }

    private Set<String> queryPrintPluginNumbers(String className) {
        // No <ClassName> wrapping, so this is a plain substring match: "kd.a.P" also matches data
        // containing "kd.a.Plugin". Runs on the base route.
        String sql = "select fbillformid from t_svc_printmeta where fdata like ? and fbizappid != ?";
        SqlParameter[] params = new SqlParameter[]{
                new SqlParameter(":fdata", Types.VARCHAR, "%" + className + "%"),
                new SqlParameter(":fbizappid",Types.VARCHAR,NO_CODE_BIZAPPID)
        };
        return DB.query(DBRoute.base, sql, params, new ResultSetHandler<Set<String>>() {
            @Override
            public Set<String> handle(final ResultSet resultSet) throws Exception {
                Set<String> numbers = new HashSet<>(10);
                while (resultSet.next()) {
                    numbers.add(resultSet.getString("fbillformid"));
                }
                return numbers;
            }
        });
    }

    private Set<String> queryImportPluginNumbers(String className) {
        // Runs on the base route with a substring match on fplugin and no app filter; returns each
        // template's business object.
        String sql = "select fbizobject from T_BAS_IMPORTTEMPLATE where fplugin like ?";
        SqlParameter[] params = new SqlParameter[]{
                new SqlParameter(":fplugin", Types.VARCHAR, "%" + className + "%"),
        };
        return DB.query(DBRoute.base, sql, params, new ResultSetHandler<Set<String>>() {
            @Override
            public Set<String> handle(final ResultSet resultSet) throws Exception {
                Set<String> numbers = new HashSet<>(10);
                while (resultSet.next()) {
                    numbers.add(resultSet.getString("fbizobject"));
                }
                return numbers;
            }
        });
    }
}
