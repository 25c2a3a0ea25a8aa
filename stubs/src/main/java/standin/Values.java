// Part of the host stand-in: conversions between the values the project's code and the JSON inputs carry.
package standin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;

public final class Values {
    private Values() {
    }

    public static Object defaultOf(String type) {
        if (type == null) {
            return "";
        }
        switch (type) {
            case "decimal": return BigDecimal.ZERO;
            case "boolean": return Boolean.FALSE;
            case "int": return 0;
            case "long": return 0L;
            case "text": return "";
            default: return null;
        }
    }

    public static Object coerce(String type, Object v) {
        if (v == null || type == null) {
            return v;
        }
        switch (type) {
            case "decimal": return "".equals(v) ? null : toDecimal(v);
            case "boolean": return v instanceof Boolean ? v : "true".equals(v.toString()) || "1".equals(v.toString());
            case "int": return "".equals(v) ? null : (int) toLong(v);
            case "long": return "".equals(v) ? null : toLong(v);
            case "date": return toDate(v);
            case "locale": return v instanceof OrmLocaleValue ? v : new OrmLocaleValue(v.toString());
            default: return v;
        }
    }

    public static BigDecimal toDecimal(Object v) {
        if (v == null || "".equals(v)) {
            return BigDecimal.ZERO;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        return new BigDecimal(v.toString().trim());
    }

    public static long toLong(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null || "".equals(v)) {
            return 0L;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return new BigDecimal(v.toString().trim()).longValue();
    }

    public static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "yyyyMMddHHmmss", "yyyyMMdd"}) {
            if (f.replace("'", "").length() == s.length()) {
                try {
                    return new SimpleDateFormat(f).parse(s);
                } catch (ParseException ignored) {
                    // next format
                }
            }
        }
        throw new IllegalArgumentException("not a date: " + s);
    }

    /** Compares two values as the store's filters do: numbers by value, dates by time, else as text. */
    public static int compare(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a instanceof OrmLocaleValue) {
            a = a.toString();
        }
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Date || b instanceof Date) {
            return toDate(a).compareTo(toDate(b));
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(Boolean.parseBoolean(a.toString()) || "1".equals(a.toString()),
                    Boolean.parseBoolean(b.toString()) || "1".equals(b.toString()));
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return toDecimal(a).compareTo(toDecimal(b));
            } catch (NumberFormatException e) {
                return a.toString().compareTo(b.toString());
            }
        }
        return a.toString().compareTo(b.toString());
    }
}
