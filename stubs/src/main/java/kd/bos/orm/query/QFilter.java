/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * A condition on a property path (e.g. "org.number"), with and/or nests applied left to right. The stand-in's ORM
 * evaluates it in Java over the loaded objects.
 */
public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private String property;
    private String cp;
    private Object value;
    private boolean expressValue;
    private boolean valueIsProperty;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "=" : cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter(String property, String cp, Object value, boolean isExpressValue) {
        this(property, cp, value);
        this.expressValue = isExpressValue;
    }

    /** "lhs op rhs" where rhs is ?, a number, a quoted text or another property; "1=1" is always true. */
    public static QFilter of(String expression, Object... params) {
        String e = expression.trim();
        java.util.regex.Matcher m = Pattern.compile("^(\\S+)\\s*(<>|!=|>=|<=|=|>|<|not like|like|not in|in)\\s*(.+)$",
                Pattern.CASE_INSENSITIVE).matcher(e);
        if (!m.matches()) {
            throw new IllegalArgumentException("unsupported filter expression: " + expression);
        }
        String rhs = m.group(3).trim();
        QFilter f;
        if ("?".equals(rhs)) {
            f = new QFilter(m.group(1), m.group(2), params.length > 0 ? params[0] : null);
        } else if (rhs.startsWith("'") && rhs.endsWith("'")) {
            f = new QFilter(m.group(1), m.group(2), rhs.substring(1, rhs.length() - 1));
        } else if (rhs.matches("-?[0-9.]+")) {
            f = new QFilter(m.group(1), m.group(2), new BigDecimal(rhs));
            if (m.group(1).matches("-?[0-9.]+")) {
                f.valueIsProperty = false;
                f.property = "'" + m.group(1);
            }
        } else {
            f = new QFilter(m.group(1), m.group(2), rhs);
            f.valueIsProperty = true;
        }
        return f;
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null, null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, QCP.is_notnull, null);
    }

    public static QFilter and(QFilter a, QFilter b) {
        return a == null ? b : b == null ? a : a.and(b);
    }

    public static QFilter or(QFilter a, QFilter b) {
        return a == null ? b : b == null ? a : a.or(b);
    }

    public QFilter and(QFilter other) {
        nests.add(new QFilterNest("and", other));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        nests.add(new QFilterNest("or", other));
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() { return property; }
    public String getCP() { return cp; }
    public Object getValue() { return value; }
    public boolean isExpressValue() { return expressValue; }

    public List<QFilterNest> getNests(boolean withInner) {
        List<QFilterNest> all = new ArrayList<>(nests);
        if (withInner) {
            for (QFilterNest n : nests) {
                all.addAll(n.getFilter().getNests(true));
            }
        }
        return all;
    }

    /** Every property path this filter and its nests read. */
    public List<String> getProperties() {
        List<String> all = new ArrayList<>();
        if (!property.startsWith("'")) {
            all.add(property);
        }
        if (valueIsProperty) {
            all.add((String) value);
        }
        for (QFilterNest n : nests) {
            all.addAll(n.getFilter().getProperties());
        }
        return all;
    }

    /** Evaluates the filter; resolver gives the value of a property path. */
    public boolean test(Function<String, Object> resolver) {
        boolean result = testSelf(resolver);
        for (QFilterNest n : nests) {
            boolean r = n.getFilter().test(resolver);
            result = "and".equals(n.getOp()) ? result && r : result || r;
        }
        return result;
    }

    private boolean testSelf(Function<String, Object> resolver) {
        Object left = property.startsWith("'") ? new BigDecimal(property.substring(1)) : resolver.apply(property);
        Object right = valueIsProperty ? resolver.apply((String) value) : value;
        switch (cp) {
            case "=":
                return same(left, right);
            case "!=":
            case "<>":
                return !same(left, right);
            case ">":
                return compare(left, right) > 0;
            case ">=":
                return compare(left, right) >= 0;
            case "<":
                return compare(left, right) < 0;
            case "<=":
                return compare(left, right) <= 0;
            case "in":
                return in(left, right);
            case "not in":
                return !in(left, right);
            case "like":
                return like(left, right);
            case "not like":
                return !like(left, right);
            case "is null":
                return left == null || "".equals(left);
            case "is not null":
                return !(left == null || "".equals(left));
            default:
                throw new IllegalArgumentException("compare operator not supported: " + cp);
        }
    }

    private static boolean in(Object left, Object right) {
        for (Object v : values(right)) {
            if (same(left, v)) {
                return true;
            }
        }
        return false;
    }

    static Collection<?> values(Object v) {
        if (v instanceof Collection) {
            return (Collection<?>) v;
        } else if (v instanceof Object[]) {
            return Arrays.asList((Object[]) v);
        } else if (v != null && v.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(v); i++) {
                list.add(java.lang.reflect.Array.get(v, i));
            }
            return list;
        }
        return java.util.Collections.singletonList(v);
    }

    private static boolean like(Object left, Object right) {
        if (left == null || right == null) {
            return false;
        }
        StringBuilder re = new StringBuilder();
        for (char c : right.toString().toCharArray()) {
            re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(left.toString()).matches();
    }

    private static Object norm(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        } else if (v instanceof Enum) {
            return v.toString();
        } else if (v instanceof Character) {
            return v.toString();
        }
        return v;
    }

    private static BigDecimal number(Object v) {
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String && ((String) v).trim().matches("-?[0-9]+(\\.[0-9]+)?")) {
            return new BigDecimal(((String) v).trim());
        }
        return null;
    }

    static boolean same(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == b;
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null && (a instanceof Number || b instanceof Number)) {
            return x.compareTo(y) == 0;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() == ((Date) b).getTime();
        }
        return a.toString().equals(b.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(property).append(' ').append(cp);
        if (value != null) {
            sb.append(' ').append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        for (QFilterNest n : nests) {
            sb.append(' ').append(n.getOp()).append(" (").append(n.getFilter()).append(')');
        }
        return sb.toString();
    }

    /** A text that equal filters share: property, compare, value and nests. */
    public String toSerializedString() {
        return toString();
    }

    /** A copy in which this condition and each nest's are replaced by what the function gives for them. */
    public QFilter trans(Function<QFilter, QFilter> f) {
        QFilter self = new QFilter(property, cp, value, expressValue);
        self.valueIsProperty = valueIsProperty;
        QFilter r = f.apply(self);
        QFilter copy = new QFilter(r.property, r.cp, r.value, r.expressValue);
        copy.valueIsProperty = r.valueIsProperty;
        copy.nests.addAll(r.nests);
        for (QFilterNest n : nests) {
            copy.nests.add(new QFilterNest(n.getOp(), n.getFilter().trans(f)));
        }
        return copy;
    }

    /** One nested filter and how it joins the one before it. */
    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() { return op; }
        public QFilter getFilter() { return filter; }
    }
}
