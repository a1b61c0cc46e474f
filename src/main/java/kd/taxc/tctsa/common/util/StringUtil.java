/*
 * Text emptiness checks that delegate to EmptyCheckUtils, so whitespace-only text counts as empty.
 */
package kd.taxc.tctsa.common.util;

public class StringUtil {

    /** Null or blank. */
    public static boolean isEmpty(String text) {
        return EmptyCheckUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
