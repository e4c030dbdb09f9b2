/*
 * Checks query and load requests against count limiters built from RateLimiterConfigProvider
 * configs, with a localized message for each limit. Single-request checks such as rows, cells,
 * PKs, fields and load ids create a fresh limiter from an ICreator on every call. The cumulative
 * checks go through ThreadObjectStateService.getOrCreate instead. These are call count, total time
 * and total rows. Callers take the start time from checkQueryCallTimes or checkLoadCallTimes and
 * pass it to checkQueryTimeout or checkTimeout when the work ends. Query and load calls both count
 * against the query call-count limiter.
 */
package kd.bos.servicehelper;

import kd.bos.config.RateLimiterConfigProvider;
import kd.bos.dataentity.limiter.CountLimiterPolicy;
import kd.bos.dataentity.limiter.ICreator;
import kd.bos.dataentity.limiter.IRateLimiter;
import kd.bos.dataentity.limiter.KingScriptHybridLimiterPolicy;
import kd.bos.dataentity.limiter.ThreadObjectStateService;
import kd.bos.dataentity.resource.ResManager;

/**
 * 业务数据限流器类。
 */
final class BusinessDataLimiter {

    // region QueryService 限流器

    // 查询行数限流器：脚本配置与 JVM 配置的混合策略
    private final static KingScriptHybridLimiterPolicy<IRateLimiter> queryRowsLimiterPolicy = new KingScriptHybridLimiterPolicy(
        new CountLimiterPolicy(RateLimiterConfigProvider.getQueryRowsConfig().getScriptConfig(),
            (limiter, count) -> String.format(ResManager.loadKDString(
                "读取服务传入的条件过于宽松，符合条件的数据行数超过了最大行数限制%1$s。请缩小取数范围，或改用QueryServiceHelper.queryDataSet流式读取。",
                "QueryServiceHelper_0", "bos-servicehelper", new Object[0]), limiter.getMax())),
        new CountLimiterPolicy(RateLimiterConfigProvider.getQueryRowsConfig().getJvmConfig(),
            (limiter, count) -> String.format(ResManager.loadKDString(
                "读取服务传入的条件过于宽松，符合条件的数据行数超过了最大行数限制%1$s。请缩小取数范围，或改用QueryServiceHelper.queryDataSet流式读取。",
                "QueryServiceHelper_0", "bos-servicehelper", new Object[0]), limiter.getMax())));
        
    /**
     * <pre> 查询总单元格数(字段数 * 行数)限流器 - 可从配置中心调整
     * 
     */
    private final static ICreator<IRateLimiter> queryCellsLimiterPolicy = RateLimiterConfigProvider.getQueryCellsConfig()
            .buildLimiterPolicy(config -> new CountLimiterPolicy(config, (limiter, count) -> String.format(
                    ResManager.loadKDString(
                            "读取服务传入的条件过于宽松，读取的字段过多，总单元格数(行数*字段数)超过了最大单元格数限制%1$s。请缩小取数范围、减少读取的字段，或改用QueryServiceHelper."
                                    + "queryDataSet流式读取。",
                            "QueryServiceHelper_1", "bos-servicehelper", new Object[0]),
                    limiter.getMax())));

    /**
     * <pre> 查询总数据内码数限流器 - 可从配置中心调整
     * 
     */
    private final static ICreator<IRateLimiter> queryPKsLimiterPolicy = RateLimiterConfigProvider.getQueryPKsConfig()
            .buildLimiterPolicy(config -> new CountLimiterPolicy(config, (limiter, count) -> String.format(
                    ResManager.loadKDString("读取服务传入的条件过于宽松，符合条件的数据内码个数超过了最大内码个数限制%1$s。请缩小取数范围。",
                            "QueryServiceHelper_5", "bos-servicehelper", new Object[0]),
                    limiter.getMax())));

    /**
     * <pre> 查询总字段数限流器 - 可从配置中心调整
     * 
     */
    private final static ICreator<IRateLimiter> queryFieldsLimiterPolicy = RateLimiterConfigProvider.getQueryFieldsConfig()
            .buildLimiterPolicy(config -> new CountLimiterPolicy(config, (limiter, count) -> String.format(
                    ResManager
                            .loadKDString(
                                    "读取服务传入的字段过多，超过字段数限制%1$s。请减少读取的字段，或改用QueryServiceHelper.queryDataSet流式读取。",
                                    "QueryServiceHelper_2", "bos-servicehelper", new Object[0]),
                    limiter.getMax())));

    /**
     * <pre> 查询调用次数限流器 - 可从配置中心调整
     * 
     */
    private final static ThreadObjectStateService<IRateLimiter> queryCallCountLimiter = new ThreadObjectStateService<IRateLimiter>(
            RateLimiterConfigProvider.getQueryCallTimesConfig().buildLimiterPolicy(config -> new CountLimiterPolicy(
                    config,
                    (limiter, count) -> String.format(
                            ResManager.loadKDString(
                                    "调用取数服务次数超过限制%1$s，请优化代码，避免频繁取数。",
                                    "QueryServiceHelper_3", "bos-servicehelper", new Object[0]),
                            limiter.getMax()))));

    /**
     * <pre> 查询总耗时限流器 - 可从配置中心调整
     * 
     */
    private final static ThreadObjectStateService<IRateLimiter> queryTotalTimeoutLimiter = new ThreadObjectStateService<IRateLimiter>(
            RateLimiterConfigProvider.getQueryTotalTimeoutConfig().buildLimiterPolicy(config -> new CountLimiterPolicy(
                    config,
                    (limiter, count) -> String.format(
                            ResManager.loadKDString(
                                    "调用查询服务累计耗时超过限制 %1$s 秒，请优化代码避免耗时过长。",
                                    "QueryServiceHelper_6", "bos-servicehelper", new Object[0]),
                            limiter.getMax()))));

    /**
     * <pre> 查询总行数限流器 - 可从配置中心调整
     * 
     */
    private final static ThreadObjectStateService<IRateLimiter> queryTotalRowsLimiter = new ThreadObjectStateService<IRateLimiter>(
            RateLimiterConfigProvider.getQueryTotalRowsConfig().buildLimiterPolicy(config -> new CountLimiterPolicy(
                    config,
                    (limiter, count) -> String.format(
                            ResManager.loadKDString(
                                    "调用取数服务累计取数已超过限制%1$s，请优化代码，缩减取数范围或者减少取数次数。",
                                    "QueryServiceHelper_4", "bos-servicehelper", new Object[0]),
                            limiter.getMax()))));

    /**
     * 获取限流策略
     */
    private static ICreator<IRateLimiter> getQueryRowsLimiterPolicy() {
        // Returns the hybrid policy, which is built from both the script config and the JVM config
        // of the query-rows settings.
        return queryRowsLimiterPolicy;
    }

    /**
     * 获取限流策略
     */
    private static ICreator<IRateLimiter> getQueryCellsLimiterPolicy() {
        return queryCellsLimiterPolicy;
    }

    /**
     * 获取限流策略
     */
    private static ICreator<IRateLimiter> getQueryPKsLimiterPolicy() {
        return queryPKsLimiterPolicy;
    }

    /**
     * 获取限流策略
     */
    private static ICreator<IRateLimiter> getQueryFieldsLimiterPolicy() {
        return queryFieldsLimiterPolicy;
    }

    /**
     * 获取线程级调用次数限流器
     */
    private static ThreadObjectStateService<IRateLimiter> getQueryCallCountLimiter() {
        return queryCallCountLimiter;
    }

    /**
     * 获取线程级累计行数限流器
     */
    private static ThreadObjectStateService<IRateLimiter> getQueryTotalRowsLimiter() {
        return queryTotalRowsLimiter;
    }

    /**
     * <pre> 获取QueryService 可取最大数据行数
     */
    public static int getQueryRowsMax() {
        // Reads the max from a newly created limiter, so no existing limiter's count is touched;
        // for rows, the hybrid policy decides which of its two configs supplies the value.
        return getQueryRowsLimiterPolicy().create().getMax();
    }

    /**
     * <pre> 获取QueryService 可取最大数据单元格数
     */
    public static int getQueryCellsMax() {
        return getQueryCellsLimiterPolicy().create().getMax();
    }

    /**
     * <pre> 获取QueryService 可取最大数据内码数
     */
    public static int getQueryPKsMax() {
        return getQueryPKsLimiterPolicy().create().getMax();
    }

    /**
     * <pre> 检查QueryService 查询的行数是否超阈值
     * 
     */
    public static void checkQueryRows(int rows) {
        // Each call creates a new limiter, so the rows of one query are measured alone;
        // checkQueryTotalRows is the check that adds counts across calls.
        getQueryRowsLimiterPolicy().create().acquire(rows);
    }

    /**
     * <pre> 检查QueryService 查询的单元个数是否超阈值
     * 
     */
    public static void checkQueryCells(int cells) {
        // The caller supplies cells as rows times fields, and the message for this limit is built
        // with the limiter's max.
        getQueryCellsLimiterPolicy().create().acquire(cells);
    }

    /**
     * <pre> 检查QueryService 查询的内码个数是否超阈值
     * 
     */
    public static void checkQueryPKs(int ids) {
        getQueryPKsLimiterPolicy().create().acquire(ids);
    }

    /**
     * <pre> 检查QueryService 调用次数是否过多
     * 
     * @return 当前时间（毫秒）
     */
    public static long checkQueryCallTimes() {

        // Records one call against the shared call-count limiter before the query runs.
        getQueryCallCountLimiter().getOrCreate().acquire();
        // The timestamp is taken after the check, so the returned start time excludes the limiter
        // call and feeds checkQueryTimeout or checkTimeout.
        return System.currentTimeMillis();
    }

    /**
     * <pre> 获取耗时（秒）
     */
    private static int getExecutionTime(long startTime) {
        // The cast applies to the millisecond difference and the division by 1000 truncates; for
        // example, start 10000 and now 12999 gives 2999 ms, which is 2 seconds. Any call shorter
        // than 1000 ms adds 0.
        return (int) (System.currentTimeMillis() - startTime) / 1000;
    }

    /**
     * <pre> 检查QueryService 累计耗时是否过长
     */
    public static void checkQueryTimeout(long startTime) {
        // Adds this call's whole elapsed seconds to the cumulative time limiter; it uses the field
        // directly, since no getter exists for it.
        queryTotalTimeoutLimiter.getOrCreate().acquire(getExecutionTime(startTime));
    }

    /**
     * <pre> 检查QueryService 调用查询行数是否超阈值
     */
    public static void checkQueryTotalRows(int rows) {
        // Uses getOrCreate rather than create, so these rows are added to the running total
        // instead of being checked on their own.
        getQueryTotalRowsLimiter().getOrCreate().acquire(rows);
    }

    /**
     * <pre> 检查QueryService 查询的字段数是否超阈值
     * 
     */
    public static void checkQueryFields(int fields) {
        // Checks only the field count of one query; the combined rows-times-fields limit is
        // checked separately by checkQueryCells.
        getQueryFieldsLimiterPolicy().create().acquire(fields);
    }

    // endregion

    // region LoadService 限流器

    /**
     * <pre> 按内码取数的内码个数限流器 - 可从配置中心调整
     */
    private final static ICreator<IRateLimiter> loadBillsByIdLimiterPolicy = RateLimiterConfigProvider
            .getLoadBillsConfig().buildLimiterPolicy(config -> new CountLimiterPolicy(config, (limiter, count) -> String
                    .format(ResManager.loadKDString("读取服务传入内码个数%1$s，超过了最大限制%2$s。请分批读取，或改用QueryServiceHelper.queryDataSet流式读取。",
                            "BusinessDataServiceHelper_0", "bos-servicehelper", new Object[0]),
                            count, limiter.getMax())));

    /**
     * <pre> 无内码条件取数限流策略 - 可从配置中心调整
     */
    private final static ICreator<IRateLimiter> loadBillsByFilterLimiterPolicy = RateLimiterConfigProvider
            .getLoadBillsConfig()
            .buildLimiterPolicy(config -> new CountLimiterPolicy(config, (limiter, count) -> String.format(ResManager
                    .loadKDString("读取服务传入的条件过于宽松，符合条件的内码个数超过了最大限制%1$s。请缩小取数范围，或改用QueryServiceHelper.queryDataSet流式读取。",
                            "BusinessDataServiceHelper_1", "bos-servicehelper", new Object[0]),
                            limiter.getMax())));

    /**
     * <pre> 获取限流策略
     */
    private static ICreator<IRateLimiter> getLoadBillsByIdLimiterPolicy() {
        return  loadBillsByIdLimiterPolicy;
    }

    /**
     * <pre> 获取限流策略
     */
    private static ICreator<IRateLimiter> getLoadBillsByFilterLimiterPolicy() {
        // Built from the same load-bills config source as the by-id policy; the two differ in
        // message, and the by-id message also reports the requested count.
        return loadBillsByFilterLimiterPolicy;
    }

    /**
     * <pre> 检查传入的内码个数是否超限，这个只针对有内码的取数
     * 
     * @param ids 内码个数
     */
    public static void checkLoadBillSizeByIds(int ids) {
        // The message for this limit reports both the given id count and the limiter's max.
        getLoadBillsByIdLimiterPolicy().create().acquire(ids);
    }

    /**
     * Hands back a new limiter without acquiring anything, so the caller must call acquire itself
     * with the number of ids its filter matched.
     */
    public static IRateLimiter getLoadBillSizeByFilterLimiter() {
        return getLoadBillsByFilterLimiterPolicy().create();
    }

    /**
     * <pre> 检查LoadService 调用次数是否过多
     * 
     * @return 当前时间（毫秒）
     */
    public static long checkLoadCallTimes() {

        // Uses the query call-count limiter, not a separate load limiter, so query calls and load
        // calls add to one shared count.
        getQueryCallCountLimiter().getOrCreate().acquire();
        return System.currentTimeMillis();
    }

    /**
     * Takes the result and returns it unchanged, so a caller can wrap the return expression, as in
     * return checkTimeout(load(...), start). The time check runs only after the work has produced
     * its result.
     */
    public static <R> R checkTimeout(R result, long startTime) {

        queryTotalTimeoutLimiter.getOrCreate().acquire(getExecutionTime(startTime));

        return result;
    }

    // endregion
}
