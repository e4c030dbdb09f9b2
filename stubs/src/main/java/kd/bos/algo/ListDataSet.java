/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import kd.bos.dataentity.entity.DynamicObject;

/** A DataSet over rows held in memory; field names are matched without regard to case. */
public class ListDataSet implements DataSet {
    private final String[] fields;
    private final Map<String, Integer> index = new HashMap<>();
    private final List<Object[]> rows;
    private int pos;

    public ListDataSet(String[] fields, List<Object[]> rows) {
        this.fields = fields;
        this.rows = rows;
        for (int i = 0; i < fields.length; i++) {
            index.putIfAbsent(fields[i].toLowerCase(), i);
        }
    }

    public String[] getFieldNames() { return fields.clone(); }

    int indexOf(String field) {
        Integer i = index.get(field.toLowerCase());
        if (i == null) {
            throw new IllegalArgumentException("field " + field + " is not in " + Arrays.toString(fields));
        }
        return i;
    }

    public boolean hasNext() { return pos < rows.size(); }

    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new ArrayRow(rows.get(pos++));
    }

    public Iterator<Row> iterator() { return this; }

    public boolean isEmpty() { return !hasNext(); }

    public DataSet copy() { return new ListDataSet(fields, new ArrayList<>(rows.subList(pos, rows.size()))); }

    public void close() { pos = rows.size(); }

    public DataSet union(DataSet other) {
        List<Object[]> all = new ArrayList<>(rows.subList(pos, rows.size()));
        for (Row r : other) {
            Object[] values = new Object[fields.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = r.get(i);
            }
            all.add(values);
        }
        close();
        return new ListDataSet(fields, all);
    }

    public JoinDataSet join(DataSet right) { return join(right, JoinType.INNER); }

    public JoinDataSet join(DataSet right, JoinType type) { return new Join(this, (ListDataSet) right, type); }

    private static class Join implements JoinDataSet {
        private final ListDataSet left;
        private final ListDataSet right;
        private final JoinType type;
        private final List<String[]> on = new ArrayList<>();
        private String[] leftFields;
        private String[] rightFields = new String[0];

        Join(ListDataSet left, ListDataSet right, JoinType type) {
            this.left = left;
            this.right = right;
            this.type = type;
        }

        public JoinDataSet on(String leftField, String rightField) {
            on.add(new String[] {leftField, rightField});
            return this;
        }

        public JoinDataSet select(String[] leftFields, String[] rightFields) {
            this.leftFields = leftFields;
            this.rightFields = rightFields;
            return this;
        }

        public JoinDataSet select(String[] leftFields) {
            return select(leftFields, new String[0]);
        }

        private boolean matches(Object[] l, Object[] r) {
            for (String[] pair : on) {
                Object a = l[left.indexOf(pair[0])];
                Object b = r[right.indexOf(pair[1])];
                if (a == null || b == null || !String.valueOf(a).equals(String.valueOf(b))) {
                    return false;
                }
            }
            return true;
        }

        public DataSet finish() {
            String[] lf = leftFields == null ? left.fields : leftFields;
            String[] names = new String[lf.length + rightFields.length];
            System.arraycopy(lf, 0, names, 0, lf.length);
            System.arraycopy(rightFields, 0, names, lf.length, rightFields.length);
            List<Object[]> out = new ArrayList<>();
            List<Object[]> rs = right.rows.subList(right.pos, right.rows.size());
            for (Object[] l : left.rows.subList(left.pos, left.rows.size())) {
                boolean found = false;
                for (Object[] r : rs) {
                    if (matches(l, r)) {
                        found = true;
                        out.add(pick(l, r, lf));
                    }
                }
                if (!found && type == JoinType.LEFT) {
                    out.add(pick(l, null, lf));
                }
            }
            left.close();
            right.close();
            return new ListDataSet(names, out);
        }

        private Object[] pick(Object[] l, Object[] r, String[] lf) {
            Object[] v = new Object[lf.length + rightFields.length];
            for (int i = 0; i < lf.length; i++) {
                v[i] = l[left.indexOf(lf[i])];
            }
            for (int i = 0; i < rightFields.length; i++) {
                v[lf.length + i] = r == null ? null : r[right.indexOf(rightFields[i])];
            }
            return v;
        }
    }

    private class ArrayRow implements Row {
        private final Object[] values;

        ArrayRow(Object[] values) {
            this.values = values;
        }

        public Object get(int i) { return values[i]; }
        public Object get(String f) { return values[indexOf(f)]; }
        public String getString(int i) { return values[i] == null ? null : values[i].toString(); }
        public String getString(String f) { return getString(indexOf(f)); }
        public Long getLong(int i) { return values[i] == null ? null : (Long) DynamicObject.convert(Long.class, values[i]); }
        public Long getLong(String f) { return getLong(indexOf(f)); }
        public Integer getInteger(int i) { return values[i] == null ? null : (Integer) DynamicObject.convert(Integer.class, values[i]); }
        public Integer getInteger(String f) { return getInteger(indexOf(f)); }
        public Boolean getBoolean(int i) { return values[i] == null ? null : (Boolean) DynamicObject.convert(Boolean.class, values[i]); }
        public Boolean getBoolean(String f) { return getBoolean(indexOf(f)); }
        public BigDecimal getBigDecimal(int i) { return values[i] == null ? null : (BigDecimal) DynamicObject.convert(BigDecimal.class, values[i]); }
        public BigDecimal getBigDecimal(String f) { return getBigDecimal(indexOf(f)); }
        public Date getDate(int i) { return (Date) values[i]; }
        public Date getDate(String f) { return getDate(indexOf(f)); }

        @Override
        public String toString() {
            return Arrays.toString(values);
        }
    }
}
