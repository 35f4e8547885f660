/*
 * Maps a fixed set of key constants to event tokens read from string resources, so tracking code
 * can name an event by constant and get back the token to hand to Adjust. The map is filled once,
 * in the static initializer, when the class is first initialized. Each value is read through the
 * application context, so that context must be reachable by then or class initialization fails.
 * After that, lookups only read the map.
 */
package wl.mx.chilis.android.analytics;

import java.util.HashMap;
import java.util.Map;

import wl.mx.chilis.android.FoodpandaApplication;
import wl.mx.chilis.android.R;

public class AdjustKeys {

    /**
     * Each constant is only a lookup key into sAdjustEvents. The values must stay distinct, since
     * two equal values would share one entry and the later put would overwrite the earlier one.
     */
    public static final String FOODPANDA_VOUCHER_CHECKOUT_EVENT = "3zd93i";
    public static final String FOODPANDA_VOUCHER_REJECTED_EVENT = "dmg7bm";
    public static final String FOODPANDA_VOUCHER_ACCEPTED_EVENT = "cd1hqi";
    public static final String FOODPANDA_LOGIN_EVENT = "pf52qq";
    public static final String FOODPANDA_SIGNUP_EVENT = "swzgdx";
    public static final String FOODPANDA_CUSTOMER_EVENT = "e2tgd1";
    public static final String FOODPANDA_LOGOUT_EVENT = "5uj8nb";
    public static final String FOODPANDA_ADD_TO_CART_EVENT = "l206wv";
    public static final String FOODPANDA_REMOVED_FROM_CART_EVENT = "kdr1zi";
    public static final String FOODPANDA_LAUNCH_EVENT = "s2on09";
    public static final String FOODPANDA_SALE_EVENT = "vaclt0";
	/**
	 * These six keys are registered in the map below too, so getAdjustEvent resolves them like the
	 * others.
	 */
	public static final String FOODPANDA_SELECT_LOCATION_EVENT = "q9bvnd";
	public static final String FOODPANDA_RESTAURANT_LIST_EVENT = "kknle7";
	public static final String FOODPANDA_RESTAURANT_CATEGORY_EVENT = "z4vz6d";
	public static final String FOODPANDA_RESTAURANT_PRODUCTS_EVENT = "iibg29";
	public static final String FOODPANDA_DEALS_EVENT = "kenzob";
	public static final String FOODPANDA_SEARCH_QUERY_EVENT = "4p1597";


    /**
     * Written only inside the static block. Java class initialization makes those writes visible
     * to every thread that later calls getAdjustEvent.
     */
    private static final Map<String, String> sAdjustEvents = new HashMap<>();

    static {
        // The order of these puts does not matter, because each key is put exactly once.
        sAdjustEvents.put(FOODPANDA_VOUCHER_CHECKOUT_EVENT, FoodpandaApplication.getAppContext().getString(R.string.VOUCHER_CHECKOUT_EVENT));
        sAdjustEvents.put(FOODPANDA_SELECT_LOCATION_EVENT, FoodpandaApplication.getAppContext().getString(R.string.LOCATION_EVENT));
        sAdjustEvents.put(FOODPANDA_RESTAURANT_LIST_EVENT, FoodpandaApplication.getAppContext().getString(R.string.RESTAURANT_LIST_EVENT));
        sAdjustEvents.put(FOODPANDA_RESTAURANT_CATEGORY_EVENT, FoodpandaApplication.getAppContext().getString(R.string.RESTAURANT_CATEGORY_EVENT));
        sAdjustEvents.put(FOODPANDA_RESTAURANT_PRODUCTS_EVENT, FoodpandaApplication.getAppContext().getString(R.string.RESTAURANT_PRODUCTS_EVENT));
        sAdjustEvents.put(FOODPANDA_DEALS_EVENT, FoodpandaApplication.getAppContext().getString(R.string.RESTAURANT_DEALS_EVENT));
        sAdjustEvents.put(FOODPANDA_SEARCH_QUERY_EVENT, FoodpandaApplication.getAppContext().getString(R.string.SEARCH_QUERY_EVENT));
        sAdjustEvents.put(FOODPANDA_LOGIN_EVENT, FoodpandaApplication.getAppContext().getString(R.string.LOGIN_EVENT));
        sAdjustEvents.put(FOODPANDA_SIGNUP_EVENT, FoodpandaApplication.getAppContext().getString(R.string.SIGNUP_EVENT));
        sAdjustEvents.put(FOODPANDA_CUSTOMER_EVENT, FoodpandaApplication.getAppContext().getString(R.string.CUSTOMER_EVENT));
        sAdjustEvents.put(FOODPANDA_LOGOUT_EVENT, FoodpandaApplication.getAppContext().getString(R.string.LOGOUT_EVENT));
        sAdjustEvents.put(FOODPANDA_ADD_TO_CART_EVENT, FoodpandaApplication.getAppContext().getString(R.string.ADD_TO_CART_EVENT));
        sAdjustEvents.put(FOODPANDA_REMOVED_FROM_CART_EVENT, FoodpandaApplication.getAppContext().getString(R.string.REMOVED_FROM_CART_EVENT));
        sAdjustEvents.put(FOODPANDA_LAUNCH_EVENT, FoodpandaApplication.getAppContext().getString(R.string.LAUNCH_EVENT));
        sAdjustEvents.put(FOODPANDA_SALE_EVENT, FoodpandaApplication.getAppContext().getString(R.string.SALE_EVENT));
        sAdjustEvents.put(FOODPANDA_VOUCHER_REJECTED_EVENT, FoodpandaApplication.getAppContext().getString(R.string.VOUCHER_REJECTED_EVENT));
        sAdjustEvents.put(FOODPANDA_VOUCHER_ACCEPTED_EVENT, FoodpandaApplication.getAppContext().getString(R.string.VOUCHER_ACCEPTED_EVENT));
    }

    /**
     * Returns null for any key that was not registered above. That null is passed straight on to
     * Adjust by the callers.
     */
    public static String getAdjustEvent(final String event){
        return sAdjustEvents.get(event);
    }

}
