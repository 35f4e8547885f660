/*
 * Routes app analytics to the AdX, Ad4Push and GTM helpers through static methods. The shared map
 * sTrackingParams holds the current browsing context: keys such as "v", "m", "k", "p", "q", "a",
 * "la", "lo", the restaurant count and the screen name. Callers fill it through addTrackingParam,
 * addTrackingParamArea and trackScreen. The open, search and cart methods later read it to build
 * ';'-separated parameter strings and '&'-separated link strings, so the needed keys must be set
 * first, or the concatenated text contains "null". Search tracking is debounced through a static
 * Handler.
 */
package wl.mx.chilis.android.analytics;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.Reorder3;
import wl.mx.chilis.android.data.models.checkout.ShoppingCart;
import wl.mx.chilis.android.data.models.reorder.VendorReorder;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.UrlUtils;

public class TrackingMaster {

    /**
     * Created with the no-argument constructor when the class loads, so it binds to that thread's
     * Looper, and the delayed search runs on that thread.
     */
    private static Handler mHandler = new Handler();
    /**
     * Entries persist until overwritten; the only key ever removed here is "a", in
     * addTrackingParamArea.
     */
    public static HashMap <String , String> sTrackingParams = new HashMap<>();
    /**
     * trackSearch parses this key's value with Integer.valueOf, so it must hold a decimal integer
     * string before a search fires, or the delayed run throws NumberFormatException.
     */
    public static final String RESTAURANT_COUNT = "restaurant count";
    /**
     * trackScreen stores the latest screen name under this key.
     */
    public static final String SCREEN_NAME = "screen_key";

    public static void addTrackingParam(String key, String value){
        sTrackingParams.put(key,value);
    }

    /**
     * An area id above zero takes precedence over coordinates. Coordinates clear "a", but "la"/"lo"
     * are not cleared, so stale "la"/"lo" can remain beside a newer "a".
     */
    public static void addTrackingParamArea(Area area){
        // A null area leaves the map unchanged. For example, id 12 stores "a"="12", while id 0
        // stores the coordinates instead.
        if(area != null) {
            if (area.getId() > 0)
                sTrackingParams.put("a", "" + area.getId());
            else {
                sTrackingParams.remove("a");
                sTrackingParams.put("la", "" + area.getLatitudeAsPrimitive());
                sTrackingParams.put("lo", "" + area.getLongitude());
            }
        }
    }

    /**
     * Login
     * @param treeMap treemap with customer data fields
     */
    public static void trackLogin(final TreeMap<String, String> treeMap, final String screenName) {

        //AdX
        AdXTrackingManager.sendEvent(TrackingKeys.EVENT_LOGIN);

        //Ad4Push
        Ad4Push.trackFirstName(treeMap.get("first_name"));
        // treeMap must not be null: the first get above would throw after the AdX login event has
        // already gone out, and GTM would be skipped.
        Ad4Push.trackUserId(treeMap.get("id"));
        Ad4Push.trackUserIdEvent(treeMap.get("id"));

        //GTM
        GTMUtils.login("email", treeMap.get("id"),screenName);

        // Clearing the prospect flag makes later trackProspect calls send nothing.
        ConfigurationStore.setProspect(false);
    }

    /**
     * Only GTM is told, with the fixed method "email"; unlike trackLogin, the prospect flag is
     * left as it was.
     */
    public static void trackLoginFailed(final String screenName) {

        //GTM
        GTMUtils.loginFailed("email",screenName);

    }

    /**
     * LogOut
     *  @param userId
     */
    public static void logout(final String userId) {
        // GTM is called before AdX, and the prospect flag is not restored on logout.
        GTMUtils.logout(userId);
        AdXTrackingManager.sendEvent(TrackingKeys.EVENT_LOGOUT);
    }


    /**
     * Register
     * @param treeMap treemap with customer data fields
     */
    public static void trackRegister(final TreeMap<String, String> treeMap, String screenName) {

        //AdX
        AdXTrackingManager.sendEvent(TrackingKeys.EVENT_SIGNUP);

        //Ad4Push
        Ad4Push.trackFirstName(treeMap.get("first_name"));
        Ad4Push.trackUserId(treeMap.get("id"));
        Ad4Push.trackUserIdEvent(treeMap.get("id"));
        // Registration also sends the registration-done event, which login does not.
        Ad4Push.trackRegistrationDone();

        //GTM
        GTMUtils.register(treeMap.get("id"),"email");

        // As in trackLogin, registering ends prospect status.
        ConfigurationStore.setProspect(false);
    }

    /**
     * @param screenName
     */
    public static void trackOnRegistrationStart(String screenName) {
        //Ad4Push
        Ad4Push.trackOnRegistrationStart();
        //GTM
        GTMUtils.registerStart(screenName);
    }

    public static void trackOnOrderStarted() {
        //Ad4Push
        Ad4Push.trackOrderStarted();
    }

    /**
     * @param currentCountryCode
     * @param currentLanguageCode
     */
    public static void trackCountry(String currentCountryCode, String currentLanguageCode) {
        // Ad4Push gets both codes, GTM only the country code.
        Ad4Push.trackCountry(currentCountryCode,currentLanguageCode);
        GTMUtils.countryChange(currentCountryCode);
    }

    /**
     * @param vendorId
     * @param price
     * @param dishId
     * @param dishsku
     * @param quantity
     */
    public static void trackUpdateShoppingCart(int vendorId,double price, int dishId, String dishsku, int quantity) {

        //AdX
        for (int i = 0; i < quantity; i++) {
            // Sends one AdX event per unit, each with the unit price (the cart passes the price of
            // one unit). A quantity of zero or less sends nothing here.
            AdXTrackingManager.cartEvent(TrackingKeys.EVENT_ADD_TO_CART,price,dishId,vendorId);
        }

        //Ad4Push
        if(quantity > 0){
            // Ad4Push gets a single call carrying the quantity and the current category key "k",
            // whereas the GTM call below runs even when quantity is zero or less.
            Ad4Push.trackAddTobasket(dishId, dishsku,sTrackingParams.get("k"),price,quantity);
        }

        //GTM
        GTMUtils.addToCart("addItemToCart", dishId+"", sTrackingParams.get("k"), sTrackingParams.get("m"), price,
                AdXTrackingManager.getCurrencyCode(SharedPreferencesData.getCountryCode()), quantity, vendorId);
    }


    /**
     * Works like trackUpdateShoppingCart but without Ad4Push: one AdX removal per unit, then a
     * single GTM call that reuses addToCart with the "removeItemFromCart" action.
     */
    public static void trackRemovedFromCart(int vendorId,double price, int dishId, int quantity) {
        //AdX
        for (int i = 0; i < quantity; i++) {
            AdXTrackingManager.cartEvent(TrackingKeys.EVENT_REMOVE_FROM_CART,price,dishId,vendorId);
        }

        //GTM
        GTMUtils.addToCart("removeItemFromCart", dishId+"", sTrackingParams.get("k"), sTrackingParams.get("m"), price,
                AdXTrackingManager.getCurrencyCode(SharedPreferencesData.getCountryCode()), quantity, vendorId);

    }

    /**
     * @param shoppingCart
     */
    public static void trackOrderFinished(ShoppingCart shoppingCart, String orderId, double totalPrice, int numberOfOrders, boolean isGuest, double taxTotal, double shipingTotal ) {

        //Ad4Push
        Ad4Push.trackOrderDone();

        // With a null cart, only the Ad4Push order-done event above is sent.
        if(shoppingCart!= null){

            //GTM
            if(ConfigurationStore.isFirstOrder()){
                // The customer events fire once: setFirstOrderDone below flips the flag, so later
                // orders skip this block.
                GTMUtils.customer();
                //Ad4Push
                Ad4Push.trackFirstOrder();
                //AdX
                AdXTrackingManager.sendEvent(TrackingKeys.EVENT_CUSTOMER);

                ConfigurationStore.setFirstOrderDone();
            }

            Ad4Push.trackCheckout(shoppingCart,orderId,totalPrice);
            Ad4Push.trackNumberOfOrders(numberOfOrders);
            // The GTM transaction call that follows needs shoppingCart.getCurrentVendor() to be
            // non-null.
            Ad4Push.trackLastOrderDate();
            //GTM
            GTMUtils.transaction(shoppingCart,orderId,totalPrice,numberOfOrders,shoppingCart.getCurrentVendor().getId(),isGuest,taxTotal,shipingTotal);

        }

    }

    /**
     * The AdX sale event is sent only here, not from trackOrderFinished, so callers must call both
     * for a full sale.
     */
    public static void trackAdxSale(ShoppingCart shoppingCart, String orderId, double totalPrice, double originalValue, boolean guest) {
        //AdX
        AdXTrackingManager.saleEvent(totalPrice,orderId,shoppingCart,originalValue,guest);
    }

    public static void trackUserRatedApp() {
        //Ad4Push
        Ad4Push.trackUserRatedApp();
    }

    public static void trackUserNotRatedApp() {
        //Ad4Push
        Ad4Push.trackUserNotRatedApp();
    }


    /**
     * Returns "a=12" when an area id is stored, otherwise "lo=<lon>;la=<lat>", which becomes
     * "lo=null;la=null" if neither is set. There is no separator at either end, so callers put ';'
     * before it.
     */
    public static String  appendArea(){
        String specificParams = "";
        if(sTrackingParams.containsKey("a")){
            specificParams += "a=" + sTrackingParams.get("a");
        }else{
            specificParams += "lo=" + sTrackingParams.get("lo") + ";la=" + sTrackingParams.get("la");
        }

        return specificParams;
    }


    /**
     * Schedules the search tracking 5 seconds later, replacing any pending one.
     */
    public static void trackSearchTrigger() {
        // Removing first keeps at most one pending run, so three triggers within 5 seconds produce
        // one search event, 5 seconds after the last trigger.
        mHandler.removeCallbacks(trackSearchCall);
        mHandler.postDelayed(trackSearchCall,5000);
    }

    private static Runnable trackSearchCall = new Runnable() {
        @Override
        public void run() {
            trackSearch();
        }
    };

    /**
     * Worked example: with q="tacos" (assuming encoding leaves it unchanged) and "a"="12",
     * specificParams is "q=tacos;a=12", and the link becomes "q=tacos&a=12&c=" plus the country
     * code, then "&s=s".
     */
    private static void trackSearch(){
        String specificParams = "";
        specificParams += "q=" + UrlUtils.encodeString(TrackingMaster.sTrackingParams.get("q")) + ";";
        specificParams += appendArea();
        //Ad4Push
        Ad4Push.trackSearch(specificParams);

        // replaceAll swaps every ';' for '&'. The s value marks the link kind: s for search here,
        // n for vendor, menu and category, d for dish.
        String searchYandex = specificParams.replaceAll(";", "&");
        searchYandex += "&c="+SharedPreferencesData.getCountryCode();
        searchYandex += "&s=s";
        Ad4Push.trackLastAbandondedSearch(searchYandex);

        // Reads the literal "restaurant count" key, which equals RESTAURANT_COUNT.
        GTMUtils.search(UrlUtils.encodeString(sTrackingParams.get("q")), Integer.valueOf(sTrackingParams.get("restaurant count")));

    }



    /**
     * @param vendorName
     */
    public static void trackVendorOpen(String vendorName) {
        String specificParams = "";
        specificParams += "v=" + TrackingMaster.sTrackingParams.get("v") + ";";
        specificParams += appendArea();
        // The vendor name goes only into the Ad4Push parameters, not into the link built below.
        // For example, "v=7;a=12" becomes "v=7;a=12;vendor_name=X".
        String vendorParams = specificParams + ";vendor_name="+vendorName;
        //Ad4Push
        Ad4Push.trackVendorOpen(vendorParams);

        String searchYandex = specificParams.replaceAll(";", "&");
        searchYandex += "&c="+SharedPreferencesData.getCountryCode();
        searchYandex += "&s=n";
        Ad4Push.trackLastAbandondedVendorLink(searchYandex);
        Ad4Push.trackLastAbandondedVendorName(vendorName);
    }

    /**
     * @param menuName
     */
    public static void trackMenuOpened(String menuName) {
        String specificParams = "";
        specificParams += "v=" + TrackingMaster.sTrackingParams.get("v") + ";";
        specificParams += "m=" + TrackingMaster.sTrackingParams.get("m") + ";";
        specificParams += appendArea();
        // Same pattern as trackVendorOpen with the menu key "m" added; the menu name stays out of
        // the link.
        String menuParams = specificParams + ";menu_name="+menuName;
        //Ad4Push
        Ad4Push.trackMenuOpened(menuParams);

        String searchYandex = specificParams.replaceAll(";", "&");
        searchYandex += "&c="+SharedPreferencesData.getCountryCode();
        searchYandex += "&s=n";
        Ad4Push.trackLastAbandondedMenuLink(searchYandex);
        Ad4Push.trackLastAbandondedMenuName(menuName);
    }

    /**
     * @param menuCategoryName
     */
    public static void trackMenuCategoryOpened(String menuCategoryName) {
        String specificParams = "";
        specificParams += "v=" + TrackingMaster.sTrackingParams.get("v") + ";";
        specificParams += "m=" + TrackingMaster.sTrackingParams.get("m")+ ";";
        specificParams += "k=" + TrackingMaster.sTrackingParams.get("k")+ ";";
        specificParams += appendArea();
        // Adds the category key "k" after "v" and "m"; every key missing from sTrackingParams
        // appears as "null".
        String categoryParams = specificParams + ";menu_category_name="+menuCategoryName;
        //Ad4Push
        Ad4Push.trackMenuCategoryOpened(categoryParams);

        String searchYandex = specificParams.replaceAll(";", "&");
        searchYandex += "&c="+SharedPreferencesData.getCountryCode();
        searchYandex += "&s=n";
        Ad4Push.trackLastAbandondedMenuCategoryLink(searchYandex);
        Ad4Push.trackLastAbandondedMenuCategoryName(menuCategoryName);
    }


    /**
     * @param dishName
     */
    public static void trackProductOpened(final String dishName) {
        String specificParams = "";
        specificParams += "v=" + TrackingMaster.sTrackingParams.get("v") + ";";
        specificParams += "m=" + TrackingMaster.sTrackingParams.get("m")+ ";";
        specificParams += "k=" + TrackingMaster.sTrackingParams.get("k")+ ";";
        specificParams += "p=" + TrackingMaster.sTrackingParams.get("p")+ ";";
        specificParams += appendArea();
        // The deepest level, adding the product key "p"; the link is flagged with s=d.
        String productParams = specificParams + ";product_name="+dishName;
        //Ad4Push
        Ad4Push.trackProductOpened(productParams);

        String searchYandex = specificParams.replaceAll(";", "&");
        searchYandex += "&c="+SharedPreferencesData.getCountryCode();
        searchYandex += "&s=d";
        Ad4Push.trackLastAbandondedDishLink(searchYandex);
        Ad4Push.trackLastAbandondedDishName(dishName);

    }


    /**
     * Reads the current vendor "v" and product "p" from the shared map; the error variant below
     * sends only "v".
     */
    public static void pickersToppingsDisplay() {
        GTMUtils.pickersToppingsDisplay(sTrackingParams.get("v"),sTrackingParams.get("p"));
    }

    /**
     * startTime must come from System.currentTimeMillis for the difference to be the elapsed
     * milliseconds.
     */
    public static void trackAppStart(long startTime){
        long duration = System.currentTimeMillis() - startTime;
        AdXTrackingManager.launchEvent(duration);
    }

    public static void trackProspect() {
        // Sends only while the prospect flag is set; trackLogin and trackRegister clear it.
        if(ConfigurationStore.isProspect()){
            Ad4Push.trackProspect();
        }
    }

    public static void trackScreen(String screenName) {
        //GTM
        GTMUtils.screen(screenName);
        // Stored after the GTM call, so later events can read the current screen from
        // sTrackingParams.
        addTrackingParam(SCREEN_NAME,screenName);
    }

    public static void reorderLastRestaurantDisplay(ArrayList<Reorder3> reorders, String screenName) {
        if(reorders != null){
            for (Reorder3 reorder3 : reorders) {
                // Only the first vendor of each reorder is reported. The cast below throws
                // ClassCastException if that vendor is not a VendorReorder.
                if(reorder3.getVendors() != null && reorder3.getVendors().size() > 0 && reorder3.getVendors().get(0) != null)
                GTMUtils.reorderLastRestaurantDisplay(((VendorReorder) reorder3.getVendors().get(0)).getId());
            }
        }
    }

    public static void xOAlreadyLoggedIn(String screenName) {
        TreeMap<String, String> stringStringTreeMap = ConfigurationStore.getCustomerData();
        // Nothing is sent when no customer data is stored or it lacks an "id".
        if(stringStringTreeMap != null &&  stringStringTreeMap.containsKey("id")){
            GTMUtils.xOAlreadyLoggedIn(stringStringTreeMap.get("id"));
        }
    }

    public static void pickersToppingsSuccess() {
        GTMUtils.pickersToppingsSuccess(sTrackingParams.get("v"),sTrackingParams.get("p"));
    }

    public static void pickersToppingsError() {
        GTMUtils.pickersToppingsError(sTrackingParams.get("v"));
    }

    public static void pickersCityListSelection(String city) {
        GTMUtils.pickersCityListSelection(city);
        // GTM gets the city, and Ad4Push records it as the user's city.
        Ad4Push.trackCity(city);

    }

    public static void pickersAreaListSelection(String city, String area) {
        GTMUtils.pickersAreaListSelection(city,area);
        // Area and address picks both go to Ad4Push.trackAddress, so the later pick overwrites the
        // earlier one there.
        Ad4Push.trackAddress(area);
    }


    public static void pickersAddressSelection(String city, String address) {
        GTMUtils.pickersAddressSelection(city,address);
        Ad4Push.trackAddress(address);
    }

    public static void trackRestaurants(ArrayList<Vendor> vendors) {
        // The vendor list is passed through unchanged, with no null check here.
        Ad4Push.trackRestaurants(vendors);
    }

}
