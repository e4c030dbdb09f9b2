/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.format;

public class DateFormatObject {
    private String dateFormat;
    private String timeArea;
    private String localeStr;

    public DateFormatObject() {
    }

    public DateFormatObject(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getDateFormat() { return dateFormat; }
    public void setDateFormat(String dateFormat) { this.dateFormat = dateFormat; }
    public String getTimeArea() { return timeArea; }
    public void setTimeArea(String timeArea) { this.timeArea = timeArea; }
    public String getLocaleStr() { return localeStr; }
    public void setLocaleStr(String localeStr) { this.localeStr = localeStr; }
}
