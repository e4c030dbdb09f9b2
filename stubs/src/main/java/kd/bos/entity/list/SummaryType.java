/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.list;

public enum SummaryType {
    NONE(0), SUM(1), AVG(2), MAX(3), MIN(4), COUNT(5);

    private final int value;

    SummaryType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
