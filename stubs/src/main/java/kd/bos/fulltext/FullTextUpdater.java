/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.fulltext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.fulltext.common.util.CommonUtil;

/** Keeps full-text indexes and their rows in memory: entity -> index name -> state, entity -> pk -> values. */
public class FullTextUpdater {
    private final Map<String, Map<String, FTStatuEnum>> indexes = new ConcurrentHashMap<>();
    private final Map<String, Map<Object, List<PropertyValue>>> rows = new ConcurrentHashMap<>();

    /** Creates the index of each property (one a language for a multi-language one). */
    public void addProperty(String entityName, MatchProperty[] properties) {
        Map<String, FTStatuEnum> entityIndexes = indexes.computeIfAbsent(entityName.toLowerCase(), k -> new LinkedHashMap<>());
        for (MatchProperty p : properties) {
            entityIndexes.put(CommonUtil.getLangPN(p.getName(), p.getLang()), FTStatuEnum.ADDED);
        }
    }

    /** Writes rows into the entity's index; a row written again replaces its values. */
    public void insert(String entityName, BatchValue[] values) {
        Map<Object, List<PropertyValue>> entityRows = rows.computeIfAbsent(entityName.toLowerCase(), k -> new ConcurrentHashMap<>());
        for (BatchValue v : values) {
            List<PropertyValue> list = new ArrayList<>();
            for (PropertyValue pv : v.getValues()) {
                list.add(pv);
            }
            entityRows.put(v.getPk(), list);
        }
    }

    /** The primary keys of the entity's rows with a value containing the word (ignoring case). */
    public List<Object> search(String entityName, String word) {
        List<Object> pks = new ArrayList<>();
        Map<Object, List<PropertyValue>> entityRows = rows.get(entityName.toLowerCase());
        if (entityRows == null || word == null) {
            return pks;
        }
        for (Map.Entry<Object, List<PropertyValue>> row : entityRows.entrySet()) {
            for (PropertyValue pv : row.getValue()) {
                if (pv.getValue() != null && pv.getValue().toLowerCase().contains(word.toLowerCase())) {
                    pks.add(row.getKey());
                    break;
                }
            }
        }
        return pks;
    }

    Map<String, FTStatuEnum> indexesOf(String entityName) {
        return indexes.get(entityName.toLowerCase());
    }
}
