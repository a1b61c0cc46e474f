/*
 * Adds, subtracts and divides values that may be BigDecimal, other numbers or numeric text,
 * converting each one through toBigDecimal.
 */
package kd.taxc.tctsa.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Arithmetic on amounts given as objects; null or empty text counts as zero. */
public class BigDecimalUtil {

    public static BigDecimal addObject(Object a, Object b) {
        return toBigDecimal(a).add(toBigDecimal(b));
    }

    public static BigDecimal subtractObject(Object a, Object b, int scale) {
        // Rounds HALF_UP, so 10.005 minus null at scale 2 gives 10.01.
        return toBigDecimal(a).subtract(toBigDecimal(b)).setScale(scale, RoundingMode.HALF_UP);
    }

    public static BigDecimal divideObject(Object a, Object b, int scale) {
        // An empty divisor becomes zero, and BigDecimal.divide then throws ArithmeticException. 1
        // divided by 3 at scale 4 gives 0.3333.
        return toBigDecimal(a).divide(toBigDecimal(b), scale, RoundingMode.HALF_UP);
    }

    private static BigDecimal toBigDecimal(Object value) {
        if (EmptyCheckUtils.isEmpty(value)) {
            return BigDecimal.ZERO;
        }
        // Other values are converted from their trimmed toString, and non-numeric text throws
        // NumberFormatException.
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
    }
}
