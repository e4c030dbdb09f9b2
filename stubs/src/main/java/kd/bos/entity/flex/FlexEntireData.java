/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.flex;

import java.util.Map;
import java.util.TreeMap;

/** One combination of flex property values (flex property key to value) of a flex type. */
public class FlexEntireData {
    private int flexTypeId;
    private final Map<String, Object> values = new TreeMap<>();

    public int getFlexTypeId() { return flexTypeId; }
    public void setFlexTypeId(int flexTypeId) { this.flexTypeId = flexTypeId; }
    public Map<String, Object> getValues() { return values; }
    public void setValue(String key, Object value) { values.put(key, value); }
    public Object getValue(String key) { return values.get(key); }
}
