package bip.gwm.scm.settlement.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Parses the dates the bank gateway sends as text.
 */
public class DateConversionUtils {

    /** yyyyMMdd; null or blank gives null. */
    public static Date getDateByString(String text) {
        return parse(text, "yyyyMMdd");
    }

    /** yyyyMMddHHmmss; null or blank gives null. */
    public static Date getDateSecondByString(String text) {
        return parse(text, "yyyyMMddHHmmss");
    }

    private static Date parse(String text, String pattern) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("日期格式错误(" + pattern + "): " + text, e);
        }
    }
}
