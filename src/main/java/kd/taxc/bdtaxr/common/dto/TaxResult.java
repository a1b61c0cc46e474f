/*
 * Wraps one value returned by a service call; getData hands it back unchanged.
 */
package kd.taxc.bdtaxr.common.dto;

/** The result of a service call. */
public class TaxResult<T> {
    private final T data;

    public TaxResult(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
