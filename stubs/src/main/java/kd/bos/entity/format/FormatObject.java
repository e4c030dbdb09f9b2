/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.format;

/** A user's or a format definition's date, time, number and currency formats. */
public class FormatObject {
    private DateFormatObject dateFormat;
    private TimeFormatObject timeFormat;
    private NumberFormatObject numberFormat;
    private CurrencyFormatObject currencyFormat;

    public DateFormatObject getDateFormat() { return dateFormat; }
    public void setDateFormat(DateFormatObject dateFormat) { this.dateFormat = dateFormat; }
    public TimeFormatObject getTimeFormat() { return timeFormat; }
    public void setTimeFormat(TimeFormatObject timeFormat) { this.timeFormat = timeFormat; }
    public NumberFormatObject getNumberFormat() { return numberFormat; }
    public void setNumberFormat(NumberFormatObject numberFormat) { this.numberFormat = numberFormat; }
    public CurrencyFormatObject getCurrencyFormat() { return currencyFormat; }
    public void setCurrencyFormat(CurrencyFormatObject currencyFormat) { this.currencyFormat = currencyFormat; }
}
