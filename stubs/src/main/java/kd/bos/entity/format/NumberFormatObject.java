/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.format;

public class NumberFormatObject {
    private String decimalPoint;
    private String groupingSymbol;
    private int groupingSize;
    private int precision;

    public String getDecimalPoint() { return decimalPoint; }
    public void setDecimalPoint(String decimalPoint) { this.decimalPoint = decimalPoint; }
    public String getGroupingSymbol() { return groupingSymbol; }
    public void setGroupingSymbol(String groupingSymbol) { this.groupingSymbol = groupingSymbol; }
    public int getGroupingSize() { return groupingSize; }
    public void setGroupingSize(int groupingSize) { this.groupingSize = groupingSize; }
    public int getPrecision() { return precision; }
    public void setPrecision(int precision) { this.precision = precision; }
}
