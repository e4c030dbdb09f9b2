/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dc.api.model;

/** A data center (account) of a tenant. */
public class Account {
    private String accountId;
    private String tenantId;
    private String accountName;

    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public String getTenantId() { return tenantId; }
    public void setTenantId(String tenantId) { this.tenantId = tenantId; }
    public String getAccountName() { return accountName; }
    public void setAccountName(String accountName) { this.accountName = accountName; }
}
