package kd.bos.servicehelper;

import java.sql.ResultSet;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.orm.sequence.SequenceReader;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class DBServiceHelper {
    /**
     * 获取全局序列Id
     * 
     * @return 全局Id
     */
    public static long genGlobalLongId() {
        return DB.genGlobalLongId();
    }

    /**
     * 获取表整形id
     * 
     * @param tableName 获取默认表名的数据库中序列
     * @param length id数量
     * @return 整形Id数组
     */
    @Deprecated
    public static int[] genIntIds(String tableName, int length) {
        return DB.genIntIds(tableName, length);
    }

    /**
     * 获取表长整形id
     * 
     * @param tableName 获取默认表名的数据库中序列
     * @param length id数量
     * @return 长整形Id数组
     */
    public static long[] genLongIds(String tableName, int length) {
        return DB.genLongIds(tableName, length);
    }

    /**
     * 获取字符串序列Id
     * 
     * @return 字符串Id
     */
    public static String genStringId() {
        // An empty table name selects the default sequence; only the first of one generated id is
        // returned.
        return DB.genStringIds("", 1)[0];
    }

    /**
     * 获取默认表名的字符串序列Id
     * 
     * @param length 数量
     * @return 字符串Id
     */
    public static String[] genStringIds(int length) {
        return DB.genStringIds("", length);
    }

    /**
     * 获取指定表名的字符串序列Id
     * 
     * @param tableName 表名
     * @param length 数量
     * @return 字符串Id
     */
    public static String[] genStringIds(String tableName, int length) {
        return DB.genStringIds(tableName, length);
    }

    /**
     * <p>
     * 获取数据库中 表的Id
     * </p>
     * 
     * @param dbRouteKey 数据库路由key
     * @param tableName 数据库表名称
     * @param idLen id数量
     */
    public static Integer[] genIntIds(String dbRouteKey, String tableName, int idLen) {
        // Unlike the two-argument overload, this reads the sequence through the given database
        // route rather than the default one.
        SequenceReader sReader = new SequenceReader(new DBRoute(dbRouteKey));
        return (Integer[])sReader.getSequences(new Integer[idLen], tableName, idLen);
    }

    /**
     * 获取数据库序列Id
     * 
     * @param dbRouteKey 数据库路由key
     * @param tableName 数据库表名称
     * @param length 数量
     * @return 长整形Id数组
     */
    public static Long[] genLongIds(String dbRouteKey, String tableName, int length) {
        SequenceReader sReader = new SequenceReader(new DBRoute(dbRouteKey));
        // The preallocated array fixes the element type of the result, and the cast relies on
        // getSequences returning that same array type.
        return (Long[])sReader.getSequences(new Long[length], tableName, length);
    }

    /**
     * 根据单据FID，从表中查询当前的最大分录行序号
     * 
     * @param route - 数据库路由
     * @param entryTableName - 分录表名称
     * @param fid - 单据FID
     * @return int 当前最大分录行序号
     */
    public static int getDBCurrentMaxSeq(String route, String entryTableName, String fid) {
        // The table name is concatenated into the SQL, so it must be a known table name; only fid
        // is bound as a parameter.
        String sql = "select max(fseq) as seq from " + entryTableName + " where FID = ?";
        return DB.query(DBRoute.of(route), sql, new Object[] { fid }, new ResultSetHandler<Integer>() {
            @Override
            public Integer handle(ResultSet resultSet) throws Exception {
                // Stays 0 when there is no row; max() over no matching rows yields SQL NULL, which
                // getInt reads as 0, so an entry-less bill also gives 0.
                int maxSeq = 0;
                if (resultSet.next()) {
                    maxSeq = resultSet.getInt(1);
                }
                return maxSeq;
            }
        });
    }
}
