/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.config;

/** The quotas of the data services; each max is the system property "limiter.KEY" (e.g. limiter.queryRows). */
public class RateLimiterConfigProvider {
    public static RateLimiterConfig getQueryRowsConfig() { return new RateLimiterConfig("queryRows", 100000, 1000000); }
    public static RateLimiterConfig getQueryCellsConfig() { return new RateLimiterConfig("queryCells", 10000000, 100000000); }
    public static RateLimiterConfig getQueryPKsConfig() { return new RateLimiterConfig("queryPKs", 1000000, 1000000); }
    public static RateLimiterConfig getQueryFieldsConfig() { return new RateLimiterConfig("queryFields", 1000, 1000); }
    public static RateLimiterConfig getQueryCallTimesConfig() { return new RateLimiterConfig("queryCallTimes", 100000, 1000000); }
    public static RateLimiterConfig getQueryTotalTimeoutConfig() { return new RateLimiterConfig("queryTotalTimeout", 3600, 36000); }
    public static RateLimiterConfig getQueryTotalRowsConfig() { return new RateLimiterConfig("queryTotalRows", 10000000, 100000000); }
    public static RateLimiterConfig getLoadBillsConfig() { return new RateLimiterConfig("loadBills", 100000, 100000); }
    public static RateLimiterConfig getSaveCallTimesConfig() { return new RateLimiterConfig("saveCallTimes", 100000, 1000000); }
    public static RateLimiterConfig getSaveBillsConfig() { return new RateLimiterConfig("saveBills", 100000, 100000); }
    public static RateLimiterConfig getDmlTotalTimeoutConfig() { return new RateLimiterConfig("dmlTotalTimeout", 3600, 36000); }
}
