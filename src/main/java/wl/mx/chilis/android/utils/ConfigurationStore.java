/*
 * Keeps per-country app configuration and customer data in static fields, backed by shared
 * preferences as Gson JSON under keys formed from a country code. load switches the active
 * country. For a different country it drops cached customer data, puts that country's stored OAuth
 * data into the network consumer, reloads customer data, saves the outgoing configuration and then
 * installs the new one. Login state combines the cached customer map with the consumer's OAuth
 * validity. Smaller helpers persist flags and force-update values, several with a static cache
 * that is filled lazily from preferences.
 */
package wl.mx.chilis.android.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.TreeMap;

import wl.mx.chilis.android.analytics.TrackingMaster;
import wl.mx.chilis.android.data.models.CountryLocalData;
import wl.mx.chilis.android.data.models.OAuthData;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.utils.serverUtils.Network;

public class ConfigurationStore {

    /**
     * The %s is replaced by a country code, so each country has its own entry; for example the
     * code "ab" gives the key "configuration_ab".
     */
    private static final String CONFIGURATION = "configuration_%s";

    private static final String CUSTOMER_DATA = "customer_data_%s";

    private static final String GUEST_CUSTOMER_DATA = "guest_customer_data_%s";

    /**
     * Keys without a placeholder, here and below, are shared by all countries.
     */
    private static final String CUSTOMER_PROSPECT = "customer_id";

    private static final String CUSTOMER_AUTH_DATA = "customer_auth_%s";

    private static final String FIRST_ORDER = "customer_first_order";

    private static final String FORCE_UPDATE = "force_update";

    /**
     * Holds the active country's configuration; it is null until init, load or
     * setConfigurationInstance assigns it.
     */
    private static CountryLocalData sConfiguration;

    /**
     * A null Boolean here, and in sInstallApp, means the value has not yet been read from
     * preferences.
     */
    private static Boolean sShouldDownloadImages;

    private static Boolean sInstallApp;

    private static HashMap<String, String> sForceUpdate;

    /**
     * A null value means the data is not loaded or the user is logged out; isUserLoggedIn depends
     * on this.
     */
    private static TreeMap<String, String> sUserData;

    private static TreeMap<String, String> sGuestUserData;

    public static void init(String code) {
        // A null code leaves the current configuration unchanged.
        if (code != null) {
            sConfiguration = load(code);
        }
    }

    public static CountryLocalData getConfiguration() {
        return sConfiguration;
    }

    public static void setConfigurationInstance(CountryLocalData conf) {
        // The outgoing configuration is saved only when it has a country and the incoming one is
        // null or belongs to another country. The save must run before the assignment, because
        // saveConfiguration writes whatever sConfiguration holds.
        if (sConfiguration != null && sConfiguration.getCountry() != null && (conf == null || !sConfiguration.getCountry().equals(conf.getCountry()))) {
            saveConfiguration();
        }
        sConfiguration = conf;
    }

    public static void saveConfiguration() {

        long l = System.currentTimeMillis();

        if (sConfiguration != null && sConfiguration.getCountry() != null) {
            Gson gson = new Gson();
            // The instanceof test is always true for a freshly created Gson, so every
            // serialisation in this class goes through GsonInstrumentation.
            String config = !(gson instanceof Gson) ? gson.toJson(sConfiguration) : GsonInstrumentation.toJson(gson, sConfiguration);
            // The key comes from the configuration's own country, not from the country code stored
            // in preferences.
            String key = String.format(CONFIGURATION, sConfiguration.getCountry().getCode());

            SharedPreferencesData.saveString(key, config);
        }

        FPLog.println("save time " + (System.currentTimeMillis() - l));
    }

    public static CountryLocalData load(String countryCode) {

        long l = System.currentTimeMillis();
        CountryLocalData conf;
        // countryCode must not be null. If it matches the cached country, ignoring case, the
        // cached object is returned with no read from preferences and no timing log.
        if (sConfiguration != null && sConfiguration.getCountry() != null && sConfiguration.getCountry().getCode() != null && countryCode.equalsIgnoreCase(sConfiguration.getCountry().getCode())) {
            conf = sConfiguration;
        } else {
            // Clearing only the in-memory map forces getCustomerData below to read again from
            // preferences.
            clearTempUserData();
            conf = null;
            Gson gson = new Gson();
            String key = String.format(CONFIGURATION, countryCode);
            String val = SharedPreferencesData.getString(key);
            if (val != null) {
                conf = !(gson instanceof Gson) ? gson.fromJson(val, CountryLocalData.class) : GsonInstrumentation.fromJson(gson, val, CountryLocalData.class);
            }
            // When nothing is stored for this country, an empty CountryLocalData is used instead
            // of null.
            if (conf == null) {
                conf = new CountryLocalData();
            }
            // The consumer receives null when no auth has been saved for this country.
            Network.getConsumer().setOAuthData(getCustomerAuth(countryCode));
            // This reads under SharedPreferencesData.getCountryCode(), not under the countryCode
            // argument.
            getCustomerData();
            // Passing null makes setConfigurationInstance save the outgoing configuration, if it
            // has a country; the null it assigns is replaced on the next line.
            setConfigurationInstance(null);
            sConfiguration = conf;

            FPLog.println("load time " + (System.currentTimeMillis() - l));
        }
        return conf;
    }

    public static boolean isUserLoggedIn() {
        OAuthData oAuthData = Network.getConsumer().getOAuthData();
        boolean res = false;
        // Both the cached customer data and valid OAuth data are needed. When customer data is
        // present but the auth is missing or invalid, a full logout runs and clears the stored
        // data. When the customer data is null, the method returns false with no side effect.
        if (sUserData != null && oAuthData != null && oAuthData.isValid()) {
            res = true;
        } else if(sUserData != null){
            userLoggedOut();
        }
        return res;
    }

    public static OAuthData getCustomerAuth(String countryCode) {
        String key = String.format(CUSTOMER_AUTH_DATA, countryCode);
        String dataAsString = SharedPreferencesData.getString(key);
        OAuthData data = null;
        // Returns null when nothing is stored for that country.
        if (dataAsString != null) {
            Gson gson = new Gson();
            data = !(gson instanceof Gson) ? gson.fromJson(dataAsString, OAuthData.class) : GsonInstrumentation.fromJson(gson, dataAsString, OAuthData.class);
        }
        return data;
    }

    public static void saveCustomerAuth(String countryCode, OAuthData data) {
        // A null country or null data is ignored, and any existing entry stays.
        if (countryCode != null && data != null) {
            String key = String.format(CUSTOMER_AUTH_DATA, countryCode);
            Gson gson = new Gson();
            String val = !(gson instanceof Gson) ? gson.toJson(data) : GsonInstrumentation.toJson(gson, data);
            SharedPreferencesData.saveString(key, val);
        }
    }

    public static void saveCustomerData(TreeMap<String, String> customerData) {
        String countryCode = SharedPreferencesData.getCountryCode();
        if (countryCode != null && customerData != null) {
            Gson gson = new Gson();
            String dataAsString = !(gson instanceof Gson) ? gson.toJson(customerData) : GsonInstrumentation.toJson(gson, customerData);
            String key = String.format(CUSTOMER_DATA, countryCode);
            SharedPreferencesData.saveString(key, dataAsString);
            // The cache is updated only after the JSON has been written.
            sUserData = customerData;
        }
    }

    public static TreeMap<String, String> getCustomerData() {
        String countryCode = SharedPreferencesData.getCountryCode();
        // The map is loaded once and then served from cache until it is cleared. When there is no
        // country code and no cache, the result is null.
        if (sUserData == null && countryCode != null) {
            Gson gson = new Gson();
            String key = String.format(CUSTOMER_DATA, countryCode);
            String dataAsString = SharedPreferencesData.getString(key);
            Type type = new TypeToken<TreeMap<String, String>>() {
            }.getType();
            sUserData = !(gson instanceof Gson) ? gson.fromJson(dataAsString, type) : GsonInstrumentation.fromJson(gson, dataAsString, type);
        }
        return sUserData;
    }

    /**
     * Unlike clearTempUserData, this also overwrites the persisted entry for the current country
     * with null.
     */
    private static void clearUserData() {
        sUserData = null;
        String countryCode = SharedPreferencesData.getCountryCode();
        if (countryCode != null) {
            String key = String.format(CUSTOMER_DATA, countryCode);
            SharedPreferencesData.saveString(key, null);
        }
    }

    private static void clearTempUserData() {
        sUserData = null;
    }

    public static void userLoggedOut() {
        TreeMap<String, String> userData = getCustomerData();
        if (userData !=null){
            // The logout is tracked with the customer id before that data is cleared below.
            TrackingMaster.logout(userData.get("id"));
        }

        // OAuth data is reset only when the consumer holds some.
        OAuthData oAuthData = Network.getConsumer().getOAuthData();
        if (oAuthData != null) {
            oAuthData.resetValues();
        }

        String currentCountry = SharedPreferencesData.getCountryCode();
        // When no country code is stored, String.format renders null as "null", so the key cleared
        // is "customer_auth_null".
        SharedPreferencesData.saveString(String.format(CUSTOMER_AUTH_DATA, currentCountry), null);
        clearUserData();
    }

    public static void setFirstOrderDone() {
        // Stores false: the flag reads as true (a first order is pending) until this method is
        // called.
        SharedPreferencesData.saveBoolean(FIRST_ORDER, false);
    }

    public static boolean isFirstOrder() {
        return SharedPreferencesData.getBoolean(FIRST_ORDER, true);
    }

    public static void setProspect(boolean prospect) {
        SharedPreferencesData.saveBoolean(CUSTOMER_PROSPECT, prospect);
    }

    public static boolean isProspect() {
        // A user who was never set counts as a prospect, since the default is true.
        return SharedPreferencesData.getBoolean(CUSTOMER_PROSPECT, true);
    }

    /**
     * Every call increments and saves the count, so reading it also changes it; for example, a
     * stored 2 becomes 3, and 3 is returned.
     */
    public static int getNoumbersOfOrders() {
        int orders = SharedPreferencesData.getNumberOfOrders();
        orders++;
        SharedPreferencesData.saveInt("number_of_orders", orders);
        return orders;
    }

    public static void setIfCanShowRateAppDialog(boolean can) {
        SharedPreferencesData.saveBoolean("can_show_rate_dialog", can);
    }

    public static boolean canShowRateAppDialog() {
        return SharedPreferencesData.getBoolean("can_show_rate_dialog", true);
    }

    /************************* Guest Customer ***************************/
    public static void saveGuestCustomerData(TreeMap<String, String> customerData) {
        String countryCode = SharedPreferencesData.getCountryCode();
        if (countryCode != null) {
            Gson gson = new Gson();
            // Unlike saveCustomerData, a null map is accepted: null is stored and the cache is
            // cleared.
            String dataAsString = customerData == null ? null : !(gson instanceof Gson) ? gson.toJson(customerData) : GsonInstrumentation.toJson(gson, customerData);
            String key = String.format(GUEST_CUSTOMER_DATA, countryCode);
            SharedPreferencesData.saveString(key, dataAsString);
            sGuestUserData = customerData;
        }
    }

    public static TreeMap<String, String> getGuestCustomerData() {
        String countryCode = SharedPreferencesData.getCountryCode();
        // Same lazy pattern as getCustomerData; after a null save, the next call reads preferences
        // again.
        if (sGuestUserData == null && countryCode != null) {
            Gson gson = new Gson();
            String key = String.format(GUEST_CUSTOMER_DATA, countryCode);
            String dataAsString = SharedPreferencesData.getString(key);
            Type type = new TypeToken<TreeMap<String, String>>() {
            }.getType();
            sGuestUserData = !(gson instanceof Gson) ? gson.fromJson(dataAsString, type) : GsonInstrumentation.fromJson(gson, dataAsString, type);
        }
        return sGuestUserData;
    }

    public static void setDownloadImagesConfiguration(boolean shouldDownload) {
        sShouldDownloadImages = shouldDownload;
        SharedPreferencesData.saveBoolean("should_download_images", shouldDownload);
    }

    public static boolean shouldDownloadImagesConfiguration() {
        if (sShouldDownloadImages == null) {
            // Defaults to true when nothing is stored. The setter updates both the cache and the
            // preferences, so the two stay in step.
            sShouldDownloadImages = SharedPreferencesData.getBoolean("should_download_images", true);
        }
        return sShouldDownloadImages;
    }

    public static void setAppinstalled(boolean isInstalled) {
        sInstallApp = isInstalled;
        SharedPreferencesData.saveBoolean("app_installed", sInstallApp);
    }

    public static boolean isAppInstalled() {
        if (sInstallApp == null) {
            // Defaults to false when the flag has never been saved.
            sInstallApp = SharedPreferencesData.getBoolean("app_installed", false);
        }
        return sInstallApp;
    }

    public static void setForceUpdate(HashMap<String, String> forceUpdateValues) {
        // The cache is set before the save, so the next getForceUpdateValues call returns this map
        // without reading preferences.
        sForceUpdate = forceUpdateValues;
        Gson gson = new Gson();
        SharedPreferencesData.saveString(FORCE_UPDATE, !(gson instanceof Gson) ? gson.toJson(forceUpdateValues) : GsonInstrumentation.toJson(gson, forceUpdateValues));
    }

    public static HashMap<String, String> getForceUpdateValues() {
        // If nothing is stored, the cache stays null and every call checks preferences again.
        if (sForceUpdate == null) {
            Gson gson = new Gson();
            Type mapType = new TypeToken<HashMap<String, String>>() {
            }.getType();
            String json = SharedPreferencesData.getString(FORCE_UPDATE);
            if (json != null) {
                sForceUpdate = !(gson instanceof Gson) ? gson.fromJson(json, mapType) : GsonInstrumentation.fromJson(gson, json, mapType);
            }
        }
        return sForceUpdate;
    }
}
