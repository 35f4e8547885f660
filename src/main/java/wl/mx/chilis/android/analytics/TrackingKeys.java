/*
 * String constants for analytics event names and parameter keys. TrackingMaster passes the login,
 * signup, logout, add-to-cart, remove-from-cart and customer event names to AdXTrackingManager.
 * The receiving services see the string values, so changing a value changes the reported name,
 * while renaming a constant only touches Java callers.
 */
package wl.mx.chilis.android.analytics;

public class TrackingKeys {

    public static final String EVENT_CUSTOMER = "Customer";
    public static final String EVENT_SALE = "Sale";
    public static final String EVENT_LAUNCH = "Launch";
    /**
     * TrackingMaster sends this once per unit added, so a quantity of 3 produces three events.
     */
    public static final String EVENT_ADD_TO_CART = "AddToCart";
    public static final String EVENT_LOGIN = "Login";
    public static final String EVENT_SIGNUP = "Signup";
    public static final String EVENT_LOGOUT = "Logout";

    /**
     * Keys are lower snake case, while event names are upper camel case; keep each new entry in
     * the style of its group.
     */
    public static final String TRACK_PARAM_TRANSACTION_ID = "transaction_id";
    public static final String TRACK_PARAM_VENDOR_ID = "vendor_id";
    public static final String TRACK_PARAM_ID = "id";
    public static final String TRACK_PARAM_DISPLAY = "display_size";
    public static final String TRACK_PARAM_IMEI = "imei";
    public static final String TRACK_PARAM_CURRENCY = "currency_code";
    public static final String TRACK_PARAM_DISH_IDS = "dish_ids";
    public static final String TRACK_PARAM_DISH = "dish_id";
    public static final String TRACK_PARAM_COUNTRY = "shop_country";
    public static final String TRACK_PARAM_PRICE = "price";
    public static final String TRACK_PARAM_APP_VERSION = "app_version";
    public static final String TRACK_PARAM_CODE = "code";
    public static final String TRACK_PARAM_USER_ID = "user_id";
    public static final String TRACK_PARAM_MANUFACTURE = "device_manufacturer";
    public static final String TRACK_PARAM_MODEL = "device_model";
    public static final String TRACK_PARAM_VOUCHER = "voucher";
    public static final String TRACK_PARAM_TYPE = "type";
    public static final String EVENT_VOUCHER_ACCEPTED = "VoucherAccepted";
    public static final String EVENT_VOUCHER_REJECTED = "VoucherRejected";
    public static final String EVENT_VOUCHER_CHECKOUT = "VoucherCheckout";
    /**
     * TrackingMaster.trackRemovedFromCart sends this once per unit removed; the string value, not
     * the constant name, is what gets reported.
     */
    public static final String EVENT_REMOVE_FROM_CART = "RemoveFormCart";

    public static final String TRACK_PARAM_PAYMENT = "payment";
    public static final String TRACK_PARAM_VALUE = "value";
    public static final String TRACK_PARAM_DURATION = "duration";
    public static final String TRACK_PARAM_GUEST = "guest_sale";

    public static final String TRACK_PARAM_REJECTION = "rejection";
}
