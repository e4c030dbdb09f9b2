/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata.domainmodel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A designer domain model (BillFormModel, BaseFormModel, BizAppModel, ...), one instance per name. */
public class DomainModelType {
    private static final Map<String, DomainModelType> TYPES = new ConcurrentHashMap<>();

    private final String id;

    private DomainModelType(String id) {
        this.id = id;
    }

    public static DomainModelType getDomainModelType(String id, boolean fromCache) {
        if (id == null || id.trim().isEmpty()) {
            throw new IllegalArgumentException("domain model type is blank");
        }
        return TYPES.computeIfAbsent(id, DomainModelType::new);
    }

    public String getId() {
        return id;
    }
}
