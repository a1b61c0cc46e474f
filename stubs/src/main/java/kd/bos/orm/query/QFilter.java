// Stand-in of the platform (kd.bos): a plain replacement of the host, only what the report plug-ins call.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** A condition on a property; conditions joined with and() must all hold. */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        ands.add(new QFilter(property, cp, value));
        return this;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether a row holds this condition and every one joined to it. */
    public boolean test(Map<String, Object> row) {
        return holds(valueOf(row, property)) && ands.stream().allMatch(filter -> filter.test(row));
    }

    private boolean holds(Object actual) {
        if ("in".equalsIgnoreCase(cp)) {
            Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
            return values != null && values.stream().anyMatch(v -> compare(actual, v) == 0);
        }
        int result = compare(actual, value);
        switch (cp) {
            case "=":
                return result == 0;
            case ">":
                return actual != null && result > 0;
            case ">=":
                return actual != null && result >= 0;
            case "<":
                return actual != null && result < 0;
            case "<=":
                return actual != null && result <= 0;
            default:
                throw new IllegalArgumentException("unknown comparison " + cp);
        }
    }

    /** A row's value of a path: its key of that exact name, and "x.id" falls back to key "x". */
    public static Object valueOf(Map<String, Object> row, String path) {
        if (!row.containsKey(path) && path.endsWith(".id")) {
            return row.get(path.substring(0, path.length() - 3));
        }
        return row.get(path);
    }

    /** Numbers by value, dates by time, anything else by its text; null only equals null. */
    public static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
            } catch (NumberFormatException e) {
                return a.toString().compareTo(b.toString());
            }
        }
        return a.toString().compareTo(b.toString());
    }
}
