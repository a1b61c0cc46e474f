package kd.taxc.tctsa.common.util;

public class StringUtil {

    /** Null or blank. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
