/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.fulltext;

/** The state of the index of one property (language-suffixed for a multi-language one). */
public class MonitorValue {
    private final String propertyName;
    private final FTStatuEnum status;

    public MonitorValue(String propertyName, FTStatuEnum status) {
        this.propertyName = propertyName;
        this.status = status;
    }

    public String getPropertyName() { return propertyName; }
    public FTStatuEnum getStatus() { return status; }
}
