package wl.mx.chilis.android.analytics;

import android.os.Bundle;

import com.ad4screen.sdk.analytics.Cart;
import com.ad4screen.sdk.analytics.Item;
import com.ad4screen.sdk.analytics.Purchase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import wl.mx.chilis.android.FoodpandaApplication;
import wl.mx.chilis.android.data.models.CountryLocalData;
import wl.mx.chilis.android.data.models.checkout.LocalShoppingCartProduct;
import wl.mx.chilis.android.data.models.checkout.ShoppingCart;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.DeviceUtils;
import wl.mx.chilis.android.utils.ProductCostUtils;
import wl.mx.chilis.android.utils.Utils;

/**
 * Ad4Push stuff
 */
public class Ad4Push {

    /**
     * Every device-info bundle starts from this, so each update carries "gps_adid" whenever an
     * advertising id is available. When there is none, the key is simply absent.
     */
    private static Bundle prepareBundle() {
        Bundle bundle = new Bundle();
        if (DeviceUtils.getAdevertisingId() != null)
            bundle.putString("gps_adid", DeviceUtils.getAdevertisingId());
        return bundle;
    }

    /**
     * Send city name as device info
     *
     * @param cityName user selected city
     */
    public static void trackCity(String cityName) {
        Bundle bundle = prepareBundle();
        bundle.putString("City", cityName);
        FoodpandaApplication.getA4S().updateDeviceInfo(bundle);
    }

    /**
     * Track area name which user has chosen
     *
     * @param address user selected area
     */
    public static void trackAddress(String address) {
        Bundle bundle = prepareBundle();
        bundle.putString("Address", address);
        FoodpandaApplication.getA4S().updateDeviceInfo(bundle);
    }

    /**
     * Track country user has selected
     *
     * @param countryCode country code like tr, ua etc.
     * @param languageCode language code
     */
    public static void trackCountry(String countryCode, String languageCode) {
        Bundle bundle = prepareBundle();
        bundle.putString("ShopCountry", countryCode);
        bundle.putString("ShopLanguage", languageCode);
        FoodpandaApplication.getA4S().updateDeviceInfo(bundle);
    }

    /**
     * Track user first name
     *
     * @param firstName user first name
     */
    public static void trackFirstName(String firstName) {
        Bundle bundle = prepareBundle();
        bundle.putString("FirstName", firstName);
        FoodpandaApplication.getA4S().updateDeviceInfo(bundle);
    }

    /**
     * Track user which user id
     *
     * @param userId user id
     */
    public static void trackUserId(String userId) {
        Bundle bundle = prepareBundle();
        // The user id is prefixed with the stored country code. Example: country "tr" and id "42"
        // give "tr_42". The same format is used by trackUserIdEvent, so both stay consistent.
        bundle.putString("UserID", SharedPreferencesData.getCountryCode() + "_" + userId);
        FoodpandaApplication.getA4S().updateDeviceInfo(bundle);
    }

    /**
     * Track user which user id, as an ad4push event
     *
     * @param userId user id
     */
    public static void trackUserIdEvent(String userId) {
        // Event 1001 carries the id as a "user_id=" key/value string, not as a bundle.
        FoodpandaApplication.getA4S().trackEvent(1001L, "user_id=" + SharedPreferencesData.getCountryCode() + "_" + userId);
    }

    /**
     * When registration start
     */
    public static void trackOnRegistrationStart() {
        Bundle bundle = prepareBundle();
        bundle.putString("RegistrationStatus", "started");
        FoodpandaApplication.getA4S().updateDeviceInfo(bundle);
    }

    /**
     * Track registration done
     */
    public static void trackRegistrationDone() {
        Bundle bundle = prepareBundle();
        bundle.putString("RegistrationStatus", "done");
        FoodpandaApplication.getA4S().updateDeviceInfo(bundle);
        // Registration completion is sent both as device info and as event 10, which has an empty
        // payload.
        FoodpandaApplication.getA4S().trackEvent(10L, "");
    }

    /**
     * Track order status as initiated
     */
    public static void trackOrderStarted() {
        Bundle bundle = prepareBundle();
        bundle.putString("OrderStatus", "initiated");
        FoodpandaApplication.getA4S().updateDeviceInfo(bundle);
    }

    /**
     * Track order status as done
     */
    public static void trackOrderDone() {
        Bundle bundle = prepareBundle();
        bundle.putString("OrderStatus", "done");
        FoodpandaApplication.getA4S().updateDeviceInfo(bundle);
    }

    /**
     * Track type so customer , used in case when first order is completed
     */
    public static void trackFirstOrder() {
        Bundle bundle = prepareBundle();
        // Type is overwritten to "Customer" here and to "Prospect" in trackProspect, so whichever
        // is called last wins.
        bundle.putString("Type", "Customer");
        FoodpandaApplication.getA4S().updateDeviceInfo(bundle);
    }

    /**
     * Track checkout action
     *
     * @param localShoppingCart cart
     * @param sOrderID          transcation id
     * @param shippingCost      purchase total
     */
    public static void trackCheckout(ShoppingCart localShoppingCart, String sOrderID, double shippingCost) {
        // Nothing is sent unless a configuration exists and the cart has at least one product. An
        // empty cart produces no purchase event at all.
        if (ConfigurationStore.getConfiguration() != null && localShoppingCart != null && localShoppingCart.getShoppingCartProducts() != null && localShoppingCart.getShoppingCartProducts().size() > 0) {
            // The array is sized to the whole cart, but only products with a positive quantity are
            // written into it, in cart order from index 0.
            Item[] items = new Item[localShoppingCart.getShoppingCartProducts().size()];
            int i = 0;
            String currency = Utils.getCurrencyCode(SharedPreferencesData.getCountryCode());
            for (LocalShoppingCartProduct localShoppingCartProduct : localShoppingCart.getShoppingCartProducts()) {
                if (localShoppingCartProduct.getQuantity() > 0) {
                    String productName = localShoppingCartProduct.getProduct().getTitle();
                    // A missing title is sent as an empty string, so the Item always receives a
                    // non-null name.
                    if (productName == null) {
                        productName = "";
                    }
                    // The variation id, not the product id, becomes the item id. The price is the
                    // single-unit cost from ProductCostUtils, and the quantity is passed
                    // separately.
                    Item item = new Item(localShoppingCartProduct.getProductVariation().getId() + "", "Product", productName, currency, ProductCostUtils.getCostForSingleLocalShoppingPr(localShoppingCartProduct), localShoppingCartProduct.getQuantity());
                    items[i] = item;
                    i++;
                }
            }
            // Any exception from building or sending the purchase is swallowed, so checkout never
            // fails because of tracking.
            try {
                Purchase purchase = new Purchase(sOrderID, currency, shippingCost, items);
                FoodpandaApplication.getA4S().trackPurchase(purchase);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Track add to cart action
     *
     * @param dishid        dish id
     * @param dishName      dish name
     * @param categoryName  category name of the dish
     * @param dishPrice     price of the dish
     * @param dishQuantity  quantity of the dish
     */
    public static void trackAddTobasket(int dishid, String dishName, String categoryName, double dishPrice, int dishQuantity) {
        String currency = Utils.getCurrencyCode(SharedPreferencesData.getCountryCode());
        Item item = null;
        // An add-to-cart event is sent only when both the name and the category are present.
        // Otherwise the call does nothing.
        if (dishName != null && categoryName != null)
            item = new Item(dishid + "", dishName, categoryName, currency, dishPrice, dishQuantity);
        if (item != null)
            FoodpandaApplication.getA4S().trackAddToCart(new Cart(ShoppingCart.mCartHash, item));
    }

    /**
     * Track number of orders that user has done
     *
     * @param orders number of orders
     */
    public static void trackNumberOfOrders(int orders) {
        Bundle bundle = prepareBundle();
        // Stored as an int, unlike the other device-info values, which are strings.
        bundle.putInt("Orders", orders);
        FoodpandaApplication.getA4S().updateDeviceInfo(bundle);
    }

    /**
     * Track last search done by user
     *
     * @param search last search
     */
    public static void trackLastAbandondedSearch(String search) {
        Bundle bundle = prepareBundle();
        bundle.putString("LastAbandondedSearch", search);
        FoodpandaApplication.getA4S().updateDeviceInfo(bundle);
    }

    /**
     * Track last viewed dish URL
     *
     * @param dishLink dish link
     */
    public static void trackLastAbandondedDishLink(String dishLink) {
        Bundle bundle = prepareBundle();
        bundle.putString("LastAbandondedDishLink", dishLink);
        FoodpandaApplication.getA4S().updateDeviceInfo(bundle);
    }

    /**
     * Track last category user has viewed
     *
     * @param menuCategoryLink menu/category link
     */
    public static void trackLastAbandondedMenuCategoryLink(String menuCategoryLink) {
        Bundle bundle = prepareBundle();
        bundle.putString("LastAbandondedMenuCategoryLink", menuCategoryLink);
        FoodpandaApplication.getA4S().updateDeviceInfo(bundle);
    }


    /**
     * Track last vendor link user has viewed
     *
     * @param vendorLink vendor link
     */
    public static void trackLastAbandondedVendorLink(String vendorLink) {
        Bundle bundle = prepareBundle();
        bundle.putString("LastAbandondedVendorLink", vendorLink);
        FoodpandaApplication.getA4S().updateDeviceInfo(bundle);
    }

    /**
     * Track last menu link user has viewed
     *
     * @param menuLink menu link
     */
    public static void trackLastAbandondedMenuLink(String menuLink) {
        Bundle bundle = prepareBundle();
        bundle.putString("LastAbandondedMenuLink", menuLink);
        FoodpandaApplication.getA4S().updateDeviceInfo(bundle);
    }

    /**
     * Track last vendor name
     *
     * @param vendorName name of a vendor
     */
    public static void trackLastAbandondedVendorName(String vendorName) {
        Bundle bundle = prepareBundle();
        bundle.putString("LastAbandondedVendorName", vendorName);
        FoodpandaApplication.getA4S().updateDeviceInfo(bundle);
    }

    /**
     * Track last category user has selected
     *
     * @param categoryName name of the last selected category
     */
    public static void trackLastAbandondedMenuCategoryName(String categoryName) {
        Bundle bundle = prepareBundle();
        bundle.putString("LastAbandondedMenuCategoryName", categoryName);
        FoodpandaApplication.getA4S().updateDeviceInfo(bundle);
    }

    /**
     * Track last selected dish name
     *
     * @param dishName dish name
     */
    public static void trackLastAbandondedDishName(String dishName) {
        Bundle bundle = prepareBundle();
        bundle.putString("LastAbandondedDishName", dishName);
        FoodpandaApplication.getA4S().updateDeviceInfo(bundle);
    }

    /**
     * Track last menu user has visited
     *
     * @param menuName menu name
     */
    public static void trackLastAbandondedMenuName(String menuName) {
        Bundle bundle = prepareBundle();
        bundle.putString("LastAbandondedMenuName", menuName);
        FoodpandaApplication.getA4S().updateDeviceInfo(bundle);
    }

    /**
     * Used when user did not do any orders
     */
    public static void trackProspect() {
        Bundle bundle = prepareBundle();
        bundle.putString("Type", "Prospect");
        FoodpandaApplication.getA4S().updateDeviceInfo(bundle);

    }
    /**
     * Track date of last order
     */
    public static void trackLastOrderDate() {
        Bundle bundle = prepareBundle();
        // The date is formatted in the device's default time zone, and the zone name is included.
        // Locale.ENGLISH keeps the digits and the zone text stable across device languages.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz", Locale.ENGLISH);
        bundle.putString("LastOrderDate", format.format(new Date()));
        FoodpandaApplication.getA4S().updateDeviceInfo(bundle);
    }

    /**
     * Track on rate app call
     */
    public static void trackUserRatedApp() {
        Bundle bundle = prepareBundle();
        bundle.putString("PollRating", "proceeded");
        FoodpandaApplication.getA4S().updateDeviceInfo(bundle);
    }

    /**
     * Track rate app canceled
     */
    public static void trackUserNotRatedApp() {
        Bundle bundle = prepareBundle();
        bundle.putString("PollRating", "cancelled");
        FoodpandaApplication.getA4S().updateDeviceInfo(bundle);
    }

    /**
     * Track search user has done
     *
     * @param search search
     */
    public static void trackSearch(String search) {
        // Events 1003 and 1005 through 1009 pass the caller's string through unchanged as the
        // event data.
        FoodpandaApplication.getA4S().trackEvent(1003L, search);
    }

    /**
     * Track vendor opened
     *
     * @param vendorOpened data of vendor opened
     */
    public static void trackVendorOpen(String vendorOpened) {
        FoodpandaApplication.getA4S().trackEvent(1008L, vendorOpened);
    }

    /**
     * Track menu opened
     *
     * @param menuOpened data of menu opened
     */
    public static void trackMenuOpened(String menuOpened) {
        FoodpandaApplication.getA4S().trackEvent(1005L, menuOpened);
    }

    /**
     * Track category opened
     *
     * @param categoryOpened data of category opened
     */
    public static void trackMenuCategoryOpened(String categoryOpened) {
        FoodpandaApplication.getA4S().trackEvent(1006L, categoryOpened);
    }

    /**
     * Track prroduct opened
     *
     * @param categoryOpened data of product opened
     */
    public static void trackProductOpened(String categoryOpened) {
        FoodpandaApplication.getA4S().trackEvent(1007L, categoryOpened);
    }

    /**
     * Track top 2 vendor seen by user with all attributes
     *
     * @param vendors list of vendors
     */
    public static void trackRestaurants(ArrayList<Vendor> vendors) {
        // Only the first two vendors are written, numbered from 1, each ending in ";". The
        // location suffix follows directly. Example:
        // "vendor_1_id=5;vendor_1_name=A;vendor_2_id=9;vendor_2_name=B;area_id=3". An empty list
        // sends just the location text. A null list throws.
        String restaurants = "";
        int i = 1;
        for (Vendor vendor : vendors) {
            restaurants += "vendor_" + i + "_id=" + vendor.getId() + ";vendor_" + i + "_name=" + vendor.getName() + ";";
            // The check comes before the increment, so the loop stops after the second vendor.
            if (i == 2) break;
            i++;
        }
        restaurants += getLocationString();
        FoodpandaApplication.getA4S().trackEvent(1009L, restaurants);
    }

    /**
     * Builds the location suffix appended to the restaurants event. Empty when there is no
     * configuration or selected area. When the area has coordinates, the coordinate form replaces
     * area_id rather than being added to it, so at most one of the two appears. Example: longitude
     * 13.4 and latitude 52.5 give "(long=13.4;lat=52.5)".
     */
    private static String getLocationString() {
        CountryLocalData config = ConfigurationStore.getConfiguration();
        String location = "";
        if (config != null && config.getSelectedArea() != null) {
            // An area id of 0 is treated as unset and adds nothing.
            if (config.getSelectedArea().getAreaId() != 0)
                location = "area_id" + "=" + config.getSelectedArea().getAreaId();
            // A point at exactly 0.0/0.0 counts as "no coordinates", so the area_id text set above
            // is kept in that case.
            if (config.getSelectedArea().getLatitudeAsPrimitive() != 0.0 || config.getSelectedArea().getLongitudeAsPrimitive() != 0.0)
                location = "(" + "long" + "=" + config.getSelectedArea().getLongitudeAsPrimitive() + ";" +
                        "lat" + "=" + config.getSelectedArea().getLatitudeAsPrimitive() + ")";
        }
        return location;
    }
}
