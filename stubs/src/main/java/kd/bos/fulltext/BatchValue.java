/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.fulltext;

/** One row to index: its primary key and its property values. */
public class BatchValue {
    private final Object pk;
    private final PropertyValue[] values;

    public BatchValue(Object pk, PropertyValue[] values) {
        this.pk = pk;
        this.values = values;
    }

    public Object getPk() { return pk; }
    public PropertyValue[] getValues() { return values; }
}
