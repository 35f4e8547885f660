/*
 * Bundles an amount with its source and target currency codes, an order code and a guest flag.
 * Everything is set once by the constructor and is afterwards only read through getters.
 */
package wl.mx.chilis.android.analytics.conversion;

public class CurrencyConversionInput {

    /**
     * This is a boxed Double, so the amount may be null.
     */
    private Double value;
    private String currencyCode;
    private String targetCurrencyCode;
    private String orderCode;
    private boolean isGuest;

    public CurrencyConversionInput(Double value, String currencyCode, String targetCurrencyCode, String orderCode, boolean isGuest) {
        this.value = value;
        this.currencyCode = currencyCode;
        this.targetCurrencyCode = targetCurrencyCode;
        this.orderCode = orderCode;
        this.isGuest = isGuest;
    }

    public Double getValue() {
        return value;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getTargetCurrencyCode() {
        return targetCurrencyCode;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public boolean isGuest() {
        return isGuest;
    }
}
