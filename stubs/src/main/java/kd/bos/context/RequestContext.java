/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.context;

import kd.bos.lang.Lang;

/** The current request: user, org, tenant, account and language, bound to the thread. */
public class RequestContext {
    private static final InheritableThreadLocal<RequestContext> CURRENT = new InheritableThreadLocal<>();

    private long currUserId;
    private long orgId;
    private String userName = "";
    private String userOpenId = "";
    private String tenantId = "";
    private String accountId = "";
    private String traceId = "";
    private String clientType = "WEB";
    private String globalSessionId = "";
    private Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        RequestContext rc = CURRENT.get();
        if (rc == null) {
            rc = new RequestContext();
            CURRENT.set(rc);
        }
        return rc;
    }

    public static RequestContext getOrCreate() {
        return get();
    }

    /** Starts a request on this thread: its per-request quotas count from zero again. */
    public static void set(RequestContext rc) {
        CURRENT.set(rc);
        kd.bos.dataentity.limiter.ThreadObjectStateService.clearThread();
    }

    public long getCurrUserId() { return currUserId; }
    public void setCurrUserId(long currUserId) { this.currUserId = currUserId; }
    public String getUserId() { return String.valueOf(currUserId); }
    public void setUserId(String userId) { this.currUserId = Long.parseLong(userId); }
    public long getOrgId() { return orgId; }
    public void setOrgId(long orgId) { this.orgId = orgId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getUserOpenId() { return userOpenId; }
    public void setUserOpenId(String userOpenId) { this.userOpenId = userOpenId; }
    public String getTenantId() { return tenantId; }
    public void setTenantId(String tenantId) { this.tenantId = tenantId; }
    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public String getTraceId() { return traceId; }
    public String getClient() { return clientType; }
    public void setClient(String clientType) { this.clientType = clientType; }
    public String getGlobalSessionId() { return globalSessionId; }
    public void setGlobalSessionId(String globalSessionId) { this.globalSessionId = globalSessionId; }
    public Lang getLang() { return lang; }
    public void setLang(Lang lang) { this.lang = lang; }
    private String tenantCode = "";
    public String getTenantCode() { return tenantCode; }
    public void setTenantCode(String tenantCode) { this.tenantCode = tenantCode; }
}
