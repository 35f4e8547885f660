/*
 * Sends analytics events to Adjust through static helpers. Each event method builds a string map
 * that starts from DeviceUtils.getTrackingInfo for the stored country code and adds event-specific
 * fields. It then turns an AdjustKeys constant into a token with AdjustKeys.getAdjustEvent and
 * passes both to Adjust.trackEvent, or to Adjust.trackRevenue for a sale. Every event method
 * catches all exceptions and drops them, so a tracking failure never reaches the caller. Voucher
 * events read the ShoppingCart singleton, while saleEvent works on the cart it is given. The class
 * keeps no state of its own.
 */
package wl.mx.chilis.android.analytics;

import android.content.Context;

import com.adjust.sdk.Adjust;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import wl.mx.chilis.android.data.models.checkout.LocalShoppingCartProduct;
import wl.mx.chilis.android.data.models.checkout.ShoppingCart;
import wl.mx.chilis.android.data.models.checkout.Voucher;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.DeviceUtils;
import wl.mx.chilis.android.utils.PreinstallStore;

/**
 * Class for tracking AdXs
 */
public abstract class AdXTrackingManager {
    /**
     * Its only effect is saving the update flag through PreinstallStore when a context is given. A
     * null context makes it do nothing.
     */
    public static void initialize(Context context, String publicKey) {
        if (context != null) {
            PreinstallStore.saveIsUpdate(true);
        }
    }

    /**
     * Return the currencyCode based on the country code
     *
     * @param sCountryCode short code of the country , tr, qa etc.
     * @return currency code
     */
    public static String getCurrencyCode(String sCountryCode) {
        // Stays null if neither source gives a currency, so callers must accept a null code.
        String currencyCode = null;
        try {
            // The configured API currency symbol wins over the locale lookup whenever the
            // configuration provides one.
            if (null != ConfigurationStore.getConfiguration() && null != ConfigurationStore.getConfiguration().getApiConfiguration()) {
                currencyCode = ConfigurationStore.getConfiguration().getApiConfiguration().getCurrencyIsoSymbol();
            }
            if (null == currencyCode) {
                // Fallback on ISO 4217 country to currency map
                Locale locale = new Locale("", sCountryCode);
                // The Locale constructor upper-cases the country, so "tr" becomes country TR and
                // gives "TRY". Currency.getInstance throws IllegalArgumentException for an
                // unsupported country, which is caught below, leaving the result null.
                currencyCode =  Currency.getInstance(locale).getCurrencyCode();
            }
        } catch (IllegalArgumentException ex) {

        }
        return currencyCode;
    }

    /**
     * Track events like login , signup , logout
     *
     * @param sEvent event name like login, signup
     */
    public static void sendEvent(String sEvent) {
        try {
            // The stored country code keys the device tracking info that goes into every event of
            // this class.
            String sCountryCode = SharedPreferencesData.getCountryCode();
            HashMap<String, String> trackingInfo = new HashMap<>();
            trackingInfo = DeviceUtils.getTrackingInfo(trackingInfo, sCountryCode);
            // The match ignores case, so "login" and "LOGIN" both count. A name outside the four
            // below sends nothing.
            if ("Login".equalsIgnoreCase(sEvent)) {
                String sEvenToken = AdjustKeys.FOODPANDA_LOGIN_EVENT;
                Adjust.trackEvent(AdjustKeys.getAdjustEvent(sEvenToken), trackingInfo);
            } else if ("Signup".equalsIgnoreCase(sEvent)) {
                String sEvenToken = AdjustKeys.FOODPANDA_SIGNUP_EVENT;
                Adjust.trackEvent(AdjustKeys.getAdjustEvent(sEvenToken), trackingInfo);
            } else if ("Customer".equalsIgnoreCase(sEvent)) {
                String sEvenToken = AdjustKeys.FOODPANDA_CUSTOMER_EVENT;
                Adjust.trackEvent(AdjustKeys.getAdjustEvent(sEvenToken), trackingInfo);
            } else if ("Logout".equalsIgnoreCase(sEvent)) {
                String sEvenToken = AdjustKeys.FOODPANDA_LOGOUT_EVENT;
                Adjust.trackEvent(AdjustKeys.getAdjustEvent(sEvenToken), trackingInfo);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Send add to cart/remove from cart event
     *
     * @param sEvent    name of tje event like Add to cart/remove from cart
     * @param dCost     dish price
     * @param nDishId   dish id
     * @param nVendorId vendor id
     */
    public static void cartEvent(String sEvent, double dCost, int nDishId, int nVendorId) {
        try {
            HashMap<String, String> trackingInfo = new HashMap<>();
            String sCountryCode = SharedPreferencesData.getCountryCode();
            String sCurrencyCode = getCurrencyCode(sCountryCode);
            // These two ids are added before getTrackingInfo, and the currency and price after it.
            // Because put replaces an existing key, the later two win over any same-named entries
            // in the returned map.
            trackingInfo.put("dish_id", "" + nDishId);
            trackingInfo.put("vendor_id", "" + nVendorId);
            trackingInfo = DeviceUtils.getTrackingInfo(trackingInfo, sCountryCode);
            // The currency may be null when getCurrencyCode finds none. HashMap accepts a null
            // value.
            trackingInfo.put("currency_code", sCurrencyCode);
            // The price is sent as Java's decimal text of the double, for example 12.5 gives
            // "12.5".
            trackingInfo.put("price", "" + dCost);
            // Any event name other than "AddToCart", ignoring case, is reported as a removal from
            // the cart.
            if ("AddToCart".equalsIgnoreCase(sEvent)) {
                String sEvenToken = AdjustKeys.FOODPANDA_ADD_TO_CART_EVENT;
                Adjust.trackEvent(AdjustKeys.getAdjustEvent(sEvenToken), trackingInfo);
            } else {
                String sEvenToken = AdjustKeys.FOODPANDA_REMOVED_FROM_CART_EVENT;
                Adjust.trackEvent(AdjustKeys.getAdjustEvent(sEvenToken), trackingInfo);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Track application launch
     *
     * @param duration launch duration
     */
    public static void launchEvent(long duration) {
        try {
            String sCountryCode = SharedPreferencesData.getCountryCode();
            HashMap<String, String> trackingInfo = new HashMap<>();
            trackingInfo = DeviceUtils.getTrackingInfo(trackingInfo, sCountryCode);
            // The duration is sent as plain decimal text of the long value passed in.
            trackingInfo.put("duration", "" + duration);
            String sEvenToken = AdjustKeys.FOODPANDA_LAUNCH_EVENT;
            Adjust.trackEvent(AdjustKeys.getAdjustEvent(sEvenToken), trackingInfo);
        } catch (Exception ex) {

        }
    }

    /**
     * Track a sale
     *
     * @param dRevenue             total revenue
     * @param transactionId        transaction id
     * @param localShoppingCart    localShoppingCart
     * @param distanceToRestaurant unused
     * @param isGuestOrder         is order by a guest
     */
    public static void saleEvent(double dRevenue, String transactionId, ShoppingCart localShoppingCart, double distanceToRestaurant, boolean isGuestOrder) {
        try {
            String sCountryCode = SharedPreferencesData.getCountryCode();
            HashMap<String, String> map = new HashMap<>();
            map = DeviceUtils.getTrackingInfo(map, sCountryCode);
            getCurrencyCode(sCountryCode);
            map.put("transaction_id", transactionId);
            // When the cart is null, no event is sent at all.
            if (null != localShoppingCart) {
                String dishIds = "";
                if (null != localShoppingCart.getCurrentVendor()) {
                    map.put("vendor_id", "" + localShoppingCart.getCurrentVendor().getId());
                }
                if (null != localShoppingCart.getShoppingCartProducts()) {
                    // pDishIds only feeds the first "dish_ids" value. That entry is replaced later
                    // by the hand-built dishIds string before sending.
                    JSONArray pDishIds = new JSONArray();
                    int i = 0;
                    for (LocalShoppingCartProduct localShoppingCartProduct : localShoppingCart.getShoppingCartProducts()) {
                        pDishIds.put("" + localShoppingCartProduct.getProductVariation().getId());
                        // This builds a JSON-style list by hand. For ids 5, 7 and 9, the steps
                        // give ["5" then ,"7" then ,"9"], which ends as ["5","7","9"].
                        if (i == 0) {
                            dishIds += "[\"" + localShoppingCartProduct.getProductVariation().getId() + "\"";
                        } else if (i == localShoppingCart.getShoppingCartProducts().size() - 1) {
                            dishIds += ",\"" + localShoppingCartProduct.getProductVariation().getId() + "\"]";
                        } else {
                            dishIds += ",\"" + localShoppingCartProduct.getProductVariation().getId() + "\"";
                        }
                        // A single-item cart takes only the first branch above, so this closes it:
                        // id 5 gives ["5"].
                        if (i == 0 && i == localShoppingCart.getShoppingCartProducts().size() - 1) {
                            dishIds += "]";
                        }
                        i++;
                    }
                    map.put("dish_ids", "" + pDishIds);
                }
                // The flag is sent as the string "1" for a guest order and "0" otherwise.
                String sGuest = "0";
                if (isGuestOrder == true) {
                    sGuest = "1";
                }
                map.put("guest_sale", sGuest);
                if (null != localShoppingCart.getSelectedPayment()) {
                    map.put("payment", localShoppingCart.getSelectedPayment().getTypeCode());
                }
                if (null != localShoppingCart.getVoucher()) {
                    JSONObject voucher = putVoucher(localShoppingCart.getVoucher());
                    map.put("voucher", voucher.toString());
                }

                // This overwrites the earlier "dish_ids" entry, so the value sent is the
                // hand-built string. It is "" when the cart has no product list or an empty one.
                map.put("dish_ids", "" + dishIds);
                String sEventToken = AdjustKeys.FOODPANDA_SALE_EVENT;
                // The revenue is scaled by 100 before sending, so 12.34 goes out as 1234.0.
                Adjust.trackRevenue(100 * dRevenue, AdjustKeys.getAdjustEvent(sEventToken), map);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Track voucher checkout
     *
     * @param voucherCode voucher code
     */
    public static void voucherCheckout(String voucherCode) {
        // The singleton is fetched outside the try, so any exception thrown while getting it is
        // not swallowed here.
        ShoppingCart localShoppingCart = ShoppingCart.getInstance();
        try {
            String sCountryCode = SharedPreferencesData.getCountryCode();
            HashMap<String, String> map = new HashMap<>();
            map = DeviceUtils.getTrackingInfo(map, sCountryCode);
            if (null != localShoppingCart && null != localShoppingCart.getCurrentVendor()) {
                map.put("vendor_id", "" + localShoppingCart.getCurrentVendor().getId());
            }
            JSONObject voucher = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null code sends "{}".
            voucher.put("code", voucherCode);
            map.put("voucher", voucher.toString());
            String sEventToken = AdjustKeys.FOODPANDA_VOUCHER_CHECKOUT_EVENT;
            Adjust.trackEvent(AdjustKeys.getAdjustEvent(sEventToken), map);
        } catch (Exception ex) {

        }
    }

    /**
     * Track on voucher is accepted
     */
    public static void voucherAccepted() {
        ShoppingCart localShoppingCart = ShoppingCart.getInstance();
        try {
            String sCountryCode = SharedPreferencesData.getCountryCode();
            HashMap<String, String> map = new HashMap<>();
            map = DeviceUtils.getTrackingInfo(map, sCountryCode);
            if (null != localShoppingCart) {
                if (null != localShoppingCart.getCurrentVendor()) {
                    map.put("vendor_id", "" + localShoppingCart.getCurrentVendor().getId());
                }
                if (null != localShoppingCart.getVoucher()) {
                    JSONObject voucher = putVoucher(localShoppingCart.getVoucher());
                    map.put("voucher", voucher.toString());
                }
            }
            // The event is sent even when there is no cart or voucher. In that case it carries
            // only the tracking info.
            String sEventToken = AdjustKeys.FOODPANDA_VOUCHER_ACCEPTED_EVENT;
            Adjust.trackEvent(AdjustKeys.getAdjustEvent(sEventToken), map);
        } catch (Exception ex) {

        }
    }

    /**
     * Track if voucher is rejected
     *
     * @param sRejectionReason rejection reason
     */
    public static void voucherRejected(String sRejectionReason) {
        ShoppingCart localShoppingCart = ShoppingCart.getInstance();
        try {
            String sCountryCode = SharedPreferencesData.getCountryCode();
            HashMap<String, String> map = new HashMap<>();
            map = DeviceUtils.getTrackingInfo(map, sCountryCode);
            if (null != localShoppingCart) {
                if (null != localShoppingCart.getCurrentVendor()) {
                    map.put("vendor_id", "" + localShoppingCart.getCurrentVendor().getId());
                }
                // The rejection reason is added only when a cart exists. Without a cart the event
                // goes out with no voucher field.
                JSONObject voucher = new JSONObject();
                voucher.put("rejection", sRejectionReason);
                map.put("voucher", voucher.toString());
            }
            String sEventToken = AdjustKeys.FOODPANDA_VOUCHER_REJECTED_EVENT;
            Adjust.trackEvent(AdjustKeys.getAdjustEvent(sEventToken), map);
        } catch (Exception ex) {

        }

    }

    /**
     * Track voucher
     *
     * @param mVoucher voucher object
     * @return created voucher json
     */
    public static JSONObject putVoucher(Voucher mVoucher) {
        // Returned even on failure. An exception part-way, such as a null voucher, leaves the
        // object holding only the fields put before it.
        JSONObject voucher = new JSONObject();
        try {
            // The id is stored as a string, while the other three fields keep the types their
            // getters return.
            voucher.put("id", "" + mVoucher.getId());
            voucher.put("code", mVoucher.getCode());
            voucher.put("type", mVoucher.getType());
            voucher.put("value", mVoucher.getValue());
        } catch (Exception ex) {

        }
        return voucher;
    }


}
