/*
 * Holds the app's stored settings in static SharedPreferences handles: the default file plus three
 * named files for abandoned carts, the saved cart and translations. initiate must run first,
 * because it opens all four files and then runs a one-time move of cart and translation entries
 * out of the default file into the named ones. Carts and translation maps are stored as Gson JSON
 * strings. Some accessors check their handle for null and return a default, while others use the
 * default file directly and so need initiate to have run.
 */
package wl.mx.chilis.android.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import wl.mx.chilis.android.data.models.checkout.ShoppingCart;

/**
 * This class is just to gather everything related with the SharedPreferences file that
 * is used to save some app params.
 */
public class SharedPreferencesData {
    @SuppressWarnings("unused")
    public static final int INVALID_DEFAULT_ADDRESS_ID = -1;
    public static final String SHARED_PREFERENCE_APP_INSTALLED = "app_installed";
    public static final String SHARED_PREFERENCE_CAN_SHOW_RATEDIALOG = "can_show_rate_dialog";
    @SuppressWarnings("unused")
    public static final String SHARED_PREFERENCE_NUMBER_OF_ORDERS = "number_of_orders";
    public static final String SHARED_PREFERENCE_SHOULD_DOWNLOAD_IMAGES = "should_download_images";
    private static final String SHARED_PREFERENCE_CLEANED_PREFS = "cleaned_prefs";
    private static final String SHARED_PREFERENCE_PUSH_NOTIFICATION = "push_notification";
    private static final String SHARED_PREFERENCE_ABANDONED_CART_NAME = "abandonedCarts";
    private static final String SHARED_PREFERENCE_SAVED_CART_NAME = "savedCart";
    private static final String SHARED_PREFERENCE_TRANSLATIONS_NAME = "translations";
    private static final String SHARED_PREFERENCE_SAVED_CART = "saved_cart";
    /**
     * Filled with a country code, e.g. code "X" gives "saved_cart_X", so every abandoned-cart key
     * contains "saved_cart", which the one-time move relies on to find them.
     */
    private static final String SHARED_PREFERENCE_SAVED_ABANDONED_CART = "saved_cart_%s";
    /**
     * One JSON entry per language code, e.g. "es" gives "translated_strings_language_es".
     */
    private static final String SHARED_PREFERENCE_TRANSLATED_STRINGS = "translated_strings_language_%s";
    private static final String SHARED_PREFERENCE_SELECTED_COUNTRY_CODE = "selected_country_code";
    private static final String SHARED_PREFERENCE_SELECTED_COUNTRY_URL = "selected_country_url";
    private static SharedPreferences mAbandonedCartPreferences;
    private static SharedPreferences mSavedCartPreferences;
    private static SharedPreferences mTranslationsPreferences;
    /**
     * Default preferences file of the app.
     */
    private static SharedPreferences mPreferences;

    /**
     * Runs the move only while the cleaned flag is unset. Cart keys go to the abandoned-cart file,
     * except the exact key "saved_cart", which goes to the saved-cart file. Translation keys are
     * matched on a prefix made by cutting 4 characters off the pattern, giving
     * "translated_strings_languag", which "translated_strings_language_es" contains.
     */
    private static final void cleanPreferences() {
        boolean cleaned = mPreferences.getBoolean(SHARED_PREFERENCE_CLEANED_PREFS, false);
        if (!cleaned) {
            final Map<String, ?> allEntries = mPreferences.getAll();
            final ArrayList<String> keysToRemove = new ArrayList<>();
            for (final Map.Entry<String, ?> entry : allEntries.entrySet()) {
                final String key = entry.getKey();
                final String translatedKey = SHARED_PREFERENCE_TRANSLATED_STRINGS.substring(0,
                        SHARED_PREFERENCE_TRANSLATED_STRINGS.length() - 4);
                // The cart test comes first, so a key matching both patterns is treated as a cart.
                // Values are cast to String, so a non-String value under a matching key throws
                // before the flag is written.
                if (key != null && key.contains(SHARED_PREFERENCE_SAVED_CART)) {
                    keysToRemove.add(key);
                    SharedPreferences _pref = mAbandonedCartPreferences;
                    if (key.equals(SHARED_PREFERENCE_SAVED_CART)) {
                        _pref = mSavedCartPreferences;
                    }
                    // Each copy is committed before any removal, so an entry leaves the default
                    // file only once its copy is stored.
                    _pref.edit().putString(key, (String) entry.getValue()).commit();
                } else if (key != null && key.contains(translatedKey)) {
                    keysToRemove.add(key);
                    mTranslationsPreferences.edit().putString(key, (String) entry.getValue()).commit();
                }
            }
            // Removals are gathered and applied in one commit after the scan, not while iterating
            // the map that getAll returned.
            if (keysToRemove.size() > 0) {
                final SharedPreferences.Editor editor = mPreferences.edit();
                for (final String key : keysToRemove) {
                    editor.remove(key);
                }
                editor.commit();
            }
            // Written even when nothing matched, so later launches skip the scan.
            mPreferences.edit().putBoolean(SHARED_PREFERENCE_CLEANED_PREFS, true).commit();
        }
    }

    /**
     * The named files must be opened before cleanPreferences, which writes into them. Mode 0 is
     * Context.MODE_PRIVATE.
     */
    public static void initiate(final Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mAbandonedCartPreferences = context.getSharedPreferences(SHARED_PREFERENCE_ABANDONED_CART_NAME, 0);
        mSavedCartPreferences = context.getSharedPreferences(SHARED_PREFERENCE_SAVED_CART_NAME, 0);
        mTranslationsPreferences = context.getSharedPreferences(SHARED_PREFERENCE_TRANSLATIONS_NAME, 0);
        cleanPreferences();
    }

    /**
     * Returns null both before initiate and when no country has been chosen.
     */
    public static String getCountryCode() {
        return mPreferences != null ? mPreferences.getString(SHARED_PREFERENCE_SELECTED_COUNTRY_CODE, null) : null;
    }

    /**
     * Unlike getCountryCode, this falls back to an empty string, never null.
     */
    public static String getCountryUrl() {
        return mPreferences == null ? "" : mPreferences.getString(SHARED_PREFERENCE_SELECTED_COUNTRY_URL, "");
    }

    /**
     * Code and URL go in one commit so they are stored as a pair. Before initiate the call does
     * nothing.
     */
    public static void updateCountryData(String countryCode, String baseUrl) {
        if (mPreferences != null) {
            mPreferences.edit().putString(SHARED_PREFERENCE_SELECTED_COUNTRY_CODE, countryCode)
                    .putString(SHARED_PREFERENCE_SELECTED_COUNTRY_URL, baseUrl).commit();
        }
    }

    /**
     * Returns null if initiate has not run or the language has no entry. The TypeToken keeps the
     * generic map type for Gson.
     */
    public static HashMap<String, String> getTranslatedStrings(String languageCode) {
        HashMap<String, String> translatedStrings = null;
        if (mTranslationsPreferences != null) {
            String json = mTranslationsPreferences.getString(String.format(SHARED_PREFERENCE_TRANSLATED_STRINGS,
                    languageCode), null);
            if (json != null) {
                Gson gson = new Gson();
                Type typeHashMap = new TypeToken<HashMap<String, String>>() {}.getType();
                translatedStrings = (HashMap<String, String>) gson.fromJson(json, typeHashMap);
            }
        }
        return translatedStrings;
    }

    /**
     * One abandoned cart is kept per country, and a new one replaces the old.
     */
    public static void putLastAbandonedCart(String countryCode, ShoppingCart shoppingCart) {
        String key = String.format(SHARED_PREFERENCE_SAVED_ABANDONED_CART, countryCode);
        saveCart(key, shoppingCart, mAbandonedCartPreferences);
    }

    public static ShoppingCart getLastAbandonedCart(String countryCode) {
        String key = String.format(SHARED_PREFERENCE_SAVED_ABANDONED_CART, countryCode);
        return loadCart(key, mAbandonedCartPreferences);
    }

    /**
     * A null cart deletes the stored entry instead of serializing null.
     */
    public static void putCart(ShoppingCart shoppingCart) {
        if (shoppingCart != null) {
            saveCart(SHARED_PREFERENCE_SAVED_CART, shoppingCart, mSavedCartPreferences);
        } else {
            removeCart();
        }
    }

    private static void removeCart() {
        if (mSavedCartPreferences != null) {
            mSavedCartPreferences.edit().remove(SHARED_PREFERENCE_SAVED_CART).commit();
        }
    }

    public static ShoppingCart getCart() {
        return loadCart(SHARED_PREFERENCE_SAVED_CART, mSavedCartPreferences);
    }

    /**
     * If serializing a very large cart runs out of memory, the error is swallowed and the
     * previously stored JSON stays unchanged. With a null file nothing is written.
     */
    private static void saveCart(final String key, final ShoppingCart shoppingCart, final SharedPreferences preferences) {
        try {
            if (preferences != null) {
                final Gson gson = new Gson();
                preferences.edit().putString(key, gson.toJson(shoppingCart)).commit();
            }
        } catch (final OutOfMemoryError e) {
            return;
        }
    }

    /**
     * Returns null when the file is missing or the key is absent. Every cart that is read back
     * passes through fixGsonQuantities before it is returned.
     */
    private static ShoppingCart loadCart(String key, SharedPreferences preferences) {
        ShoppingCart shoppingCart = null;
        if (preferences != null) {
            final String json = preferences.getString(key, null);
            if (json != null) {
                final Gson gson = new Gson();
                final Type typeShoppingCart = new TypeToken<ShoppingCart>() {}.getType();
                shoppingCart = (ShoppingCart) gson.fromJson(json, typeShoppingCart);
                if (shoppingCart != null) {
                    shoppingCart.fixGsonQuantities();
                }
            }
        }
        return shoppingCart;
    }

    /**
     * Defaults to 0 before initiate or when the key was never written.
     */
    public static int getNumberOfOrders() {
        return mPreferences != null ? mPreferences.getInt(SHARED_PREFERENCE_NUMBER_OF_ORDERS, 0) : 0;
    }

    /**
     * A null map is stored as the JSON text "null", which getTranslatedStrings turns back into
     * null.
     */
    public static void setTranslatedStrings(String languageCode, HashMap<String, String> translatedStrings) {
        if (mTranslationsPreferences != null) {
            String key = String.format(SHARED_PREFERENCE_TRANSLATED_STRINGS, languageCode);
            Gson gson = new Gson();
            mTranslationsPreferences.edit().putString(key, gson.toJson(translatedStrings)).commit();
        }
    }

    public static void savePushNotificationsSetting(boolean receivePushNotifications) {
        mPreferences.edit().putBoolean(SHARED_PREFERENCE_PUSH_NOTIFICATION, receivePushNotifications).commit();
    }

    /**
     * Defaults to true, so notifications count as enabled until the user saves a choice.
     */
    public static boolean getPushNotificationsSetting() {
        return mPreferences.getBoolean(SHARED_PREFERENCE_PUSH_NOTIFICATION, true);
    }

    public static SharedPreferences getPreferences() {
        return mPreferences;
    }

    /**
     * The caller's key is used unchanged in the default file, so it must not clash with the keys
     * above.
     */
    public static boolean wasTutorialShown(String tutorialKey) {
        return mPreferences.getBoolean(tutorialKey, false);
    }

    public static void setTutorialShown(String tutorialKey) {
        mPreferences.edit().putBoolean(tutorialKey, true).commit();
    }

    /**
     * On Android a null value acts as a remove, which lets callers delete an entry by saving null.
     */
    public static void saveString(final String key, final String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    public static String getString(final String key) {
        return getString(key, null);
    }

    /**
     * Reads only the default file, so the cart and translation entries moved to the named files
     * are no longer visible here.
     */
    public static String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public static void saveBoolean(final String key, final boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public static void saveInt(final String key, final int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(final String key, final boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }
}
