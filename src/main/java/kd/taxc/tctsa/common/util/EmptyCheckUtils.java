/*
 * Decides emptiness for any object. Numbers, zero included, are never empty, and whitespace-only
 * text counts as empty.
 */
package kd.taxc.tctsa.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class EmptyCheckUtils {

    /** Null, blank text, or an empty collection, map or array. */
    public static boolean isEmpty(Object value) {
        return value == null
                || value instanceof CharSequence && value.toString().trim().isEmpty()
                || value instanceof Collection && ((Collection<?>) value).isEmpty()
                || value instanceof Map && ((Map<?, ?>) value).isEmpty()
                || value.getClass().isArray() && Array.getLength(value) == 0;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }
}
