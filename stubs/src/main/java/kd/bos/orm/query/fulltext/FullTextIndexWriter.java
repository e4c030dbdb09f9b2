/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.orm.query.fulltext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the full-text settings of entities in memory, one a entity number. */
public class FullTextIndexWriter {
    private static final Map<String, FullTextIndex> SAVED = new ConcurrentHashMap<>();

    /** Saves a copy of the setting; one without an entity number is refused with a message. */
    public void saveFullTextIndex(FullTextIndex index, StringBuilder errorMessage) {
        if (index.getEntityNumber() == null || index.getEntityNumber().trim().isEmpty()) {
            errorMessage.append("full-text index without an entity number;");
            return;
        }
        FullTextIndex copy = new FullTextIndex();
        copy.setEntityNumber(index.getEntityNumber());
        copy.setFieldName(index.getFieldName());
        copy.setSyncTime(index.getSyncTime());
        SAVED.put(index.getEntityNumber().toLowerCase(), copy);
    }

    /** The saved setting of an entity, or null. */
    public static FullTextIndex load(String entityNumber) {
        return SAVED.get(entityNumber.toLowerCase());
    }
}
