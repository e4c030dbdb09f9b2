/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.license.api;

import java.util.Date;

/** One entry of the licence operation log. */
public class RegisterUserLog {
    private final String optName;
    private final String opDescription;
    private final Date opTime;
    private final long userID;

    public RegisterUserLog(String optName, String opDescription, Date opTime, long userID) {
        this.optName = optName; this.opDescription = opDescription; this.opTime = opTime; this.userID = userID;
    }
    public String getOptName() { return optName; }
    public String getOpDescription() { return opDescription; }
    public Date getOpTime() { return opTime; }
    public long getUserID() { return userID; }
}
