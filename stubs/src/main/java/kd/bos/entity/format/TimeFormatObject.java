/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.format;

public class TimeFormatObject {
    private String timeFormat;
    private String am;
    private String pm;
    private String timeArea;
    private String localeStr;

    public String getTimeFormat() { return timeFormat; }
    public void setTimeFormat(String timeFormat) { this.timeFormat = timeFormat; }
    public String getAm() { return am; }
    public void setAm(String am) { this.am = am; }
    public String getPm() { return pm; }
    public void setPm(String pm) { this.pm = pm; }
    public String getTimeArea() { return timeArea; }
    public void setTimeArea(String timeArea) { this.timeArea = timeArea; }
    public String getLocaleStr() { return localeStr; }
    public void setLocaleStr(String localeStr) { this.localeStr = localeStr; }
}
