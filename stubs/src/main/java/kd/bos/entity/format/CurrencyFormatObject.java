/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.format;

public class CurrencyFormatObject {
    private String currencySymbol;
    private String symbolPosition;

    public String getCurrencySymbol() { return currencySymbol; }
    public void setCurrencySymbol(String currencySymbol) { this.currencySymbol = currencySymbol; }
    public String getSymbolPosition() { return symbolPosition; }
    public void setSymbolPosition(String symbolPosition) { this.symbolPosition = symbolPosition; }
}
