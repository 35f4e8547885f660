/*
 * Read-only carrier for a conversion outcome: the converted value, an Error for a failed
 * conversion, the order code, the value before conversion and a guest flag. Every getter returns a
 * field set by the five-argument constructor.
 */
package wl.mx.chilis.android.analytics.conversion;

public class ConversionResult {

    private Double value;
    private Error error;
    private String orderCode;
    private Double originalValue;
    private boolean isGuest;

    /**
     * Being private, the no-argument constructor leaves the full constructor as the only public
     * way in, and that constructor chains to it.
     */
    private ConversionResult() {
    }

    public ConversionResult(Double value, Error error, String orderCode, Double originalValue, boolean isGuest) {
        this();
        this.value = value;
        this.error = error;
        this.orderCode = orderCode;
        this.originalValue = originalValue;
        this.isGuest = isGuest;
    }

    public Error getError() {
        return error;
    }

    public Double getValue() {
        return value;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public Double getOriginalValue() {
        return originalValue;
    }

    public boolean isGuest() {
        return isGuest;
    }
}
