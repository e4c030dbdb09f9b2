/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/** A filter grid's conditions: rows of field, compare type and values, joined with "and". */
public class FilterCondition {
    private List<FilterRow> filterRow = new ArrayList<>();

    public List<FilterRow> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<FilterRow> filterRow) {
        this.filterRow = filterRow;
    }

    /**
     * One condition. compareType is a QFilter operator ("=", "!=", "&gt;", "&gt;=", "&lt;", "&lt;=", "in", "not in",
     * "like") or one of the variable compares FilterBuilder resolves: "currentuser", "mydept", "today".
     */
    public static class FilterRow {
        private String fieldName;
        private String compareType;
        private List<Object> value = new ArrayList<>();

        public FilterRow() {
        }

        public FilterRow(String fieldName, String compareType, List<Object> value) {
            this.fieldName = fieldName;
            this.compareType = compareType;
            this.value = value;
        }

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getCompareType() {
            return compareType;
        }

        public void setCompareType(String compareType) {
            this.compareType = compareType;
        }

        public List<Object> getValue() {
            return value;
        }

        public void setValue(List<Object> value) {
            this.value = value;
        }
    }
}
