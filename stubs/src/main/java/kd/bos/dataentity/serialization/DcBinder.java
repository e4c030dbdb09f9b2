/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dataentity.serialization;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

/** Tells a serializer which type an element name stands for. */
public class DcBinder {
    private final Map<String, Class<?>> classes = new HashMap<>();
    private String lcId;

    public DcBinder() {
    }

    /** Binds each class to its simple name. */
    public DcBinder(Class<?>... types) {
        for (Class<?> type : types) {
            classes.put(type.getSimpleName(), type);
        }
    }

    /** The bean class for an element name, or null. */
    public Class<?> bindToClass(String typeName) {
        return classes.get(typeName);
    }

    public IDataEntityType tryBindToType(String typeName, Map<String, String> properties) {
        return null;
    }

    public String getLCId() { return lcId; }
    public void setLCId(String lcId) { this.lcId = lcId; }
}
