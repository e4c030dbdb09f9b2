/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.license.api;

/** The answer of a licence check: whether the licence holds, and why not. */
public class LicenseCheckResult {
    private final boolean hasLicense;
    private final String msg;

    public LicenseCheckResult(boolean hasLicense, String msg) { this.hasLicense = hasLicense; this.msg = msg; }
    public boolean getHasLicense() { return hasLicense; }
    public String getMsg() { return msg; }
}
