/*
 * Builds three limiters from RateLimiterConfigProvider settings, each a CountLimiterPolicy given a
 * function that formats its message from the limit and, for sizes, the passed count. Save and
 * update share one set of checks. A caller takes the start time from checkSaveCallTimes or
 * checkUpdateCallTimes, checks the object count with checkSaveSize, and passes that start time to
 * checkDmlTimeout after the write.
 */
package kd.bos.servicehelper.operation;

import kd.bos.config.RateLimiterConfigProvider;
import kd.bos.dataentity.limiter.CountLimiterPolicy;
import kd.bos.dataentity.limiter.ICreator;
import kd.bos.dataentity.limiter.IRateLimiter;
import kd.bos.dataentity.limiter.ThreadObjectStateService;
import kd.bos.dataentity.resource.ResManager;

/**
 * Quotas of the save and update services: calls per request, objects per call and the total time of the calls.
 */
final class BusinessDMLLimiter {
    private final static ThreadObjectStateService<IRateLimiter> dmlCallCountLimiter = new ThreadObjectStateService<IRateLimiter>(
            RateLimiterConfigProvider.getSaveCallTimesConfig().buildLimiterPolicy(config -> new CountLimiterPolicy(config,
                    (limiter, count) -> String.format(ResManager.loadKDString("调用保存服务次数超过限制%1$s，请优化代码，避免频繁保存。",
                            "SaveServiceHelper_0", "bos-servicehelper", new Object[0]), limiter.getMax()))));
    /**
     * Unlike the other two, this is kept as a creator: checkSaveSize makes a limiter from it on
     * each call, so the count is weighed for that call alone rather than accumulated.
     */
    private final static ICreator<IRateLimiter> dmlSizeLimiterPolicy = RateLimiterConfigProvider.getSaveBillsConfig()
            .buildLimiterPolicy(config -> new CountLimiterPolicy(config, (limiter, count) -> String.format(
                    ResManager.loadKDString("保存服务传入的数据个数%1$s，超过了最大限制%2$s。请分批保存。",
                            "SaveServiceHelper_1", "bos-servicehelper", new Object[0]), count, limiter.getMax())));
    private final static ThreadObjectStateService<IRateLimiter> dmlTotalTimeoutLimiter = new ThreadObjectStateService<IRateLimiter>(
            RateLimiterConfigProvider.getDmlTotalTimeoutConfig().buildLimiterPolicy(config -> new CountLimiterPolicy(config,
                    (limiter, count) -> String.format(ResManager.loadKDString("调用保存服务累计耗时超过限制 %1$s 秒，请优化代码避免耗时过长。",
                            "SaveServiceHelper_2", "bos-servicehelper", new Object[0]), limiter.getMax()))));

    private BusinessDMLLimiter() {
    }

    public static long checkSaveCallTimes() {
        dmlCallCountLimiter.getOrCreate().acquire();
        return System.currentTimeMillis();
    }

    public static void checkSaveSize(int size) {
        dmlSizeLimiterPolicy.create().acquire(size);
    }

    /**
     * Update shares the save counter, so saves and updates count against one call quota.
     */
    public static long checkUpdateCallTimes() {
        return checkSaveCallTimes();
    }

    public static void checkUpdateSize(int size) {
        checkSaveSize(size);
    }

    public static void checkDmlTimeout(long startTime) {
        // Elapsed milliseconds become whole seconds: a start 2500 ms ago adds 2 to the accumulated
        // total.
        dmlTotalTimeoutLimiter.getOrCreate().acquire((int) (System.currentTimeMillis() - startTime) / 1000);
    }
}
