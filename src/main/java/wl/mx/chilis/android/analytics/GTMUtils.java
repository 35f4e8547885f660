/*
 * Sends app analytics events to the Google Tag Manager data layer. load opens the container,
 * stores it in ContainerHolderSingleton once it loads, and starts an hourly refresh scheduler.
 * Each event method builds a new map of fields and adds device identifiers through addDeviceInfo.
 * Many also add location fields through getLocationMap, or a timestamp, app token and IMEI through
 * addAdjustParameters. The method pushes the map under a fixed event name and then usually calls
 * refresh, which uses the shared sRefreshTime to allow at most one container refresh per 30
 * minutes. The static attribution fields sSource, sMedium and sCampaign are read only by openApp,
 * which callOpen schedules on mHandler.
 */
package wl.mx.chilis.android.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import wl.mx.chilis.android.FoodpandaApplication;
import wl.mx.chilis.android.R;
import wl.mx.chilis.android.data.models.ContainerHolderSingleton;
import wl.mx.chilis.android.data.models.CountryLocalData;
import wl.mx.chilis.android.data.models.checkout.LocalShoppingCartProduct;
import wl.mx.chilis.android.data.models.checkout.ShoppingCart;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.DeviceUtils;
import wl.mx.chilis.android.utils.PreinstallStore;
import wl.mx.chilis.android.utils.ProductCostUtils;
import wl.mx.chilis.android.utils.Utils;

public class GTMUtils {

  /**
   * Attribution source reported by openApp. It stays "organic" unless load finds a preinstall key.
   * The field is public and mutable, so other code may overwrite it.
   */
  public static String sSource = "organic";
  /**
   * Medium reported by openApp. It is left out of the event while null.
   */
  public static String sMedium;
  public static String sCampaign;
  /**
   * Created without a Looper argument, so it binds to the Looper of the thread that initializes
   * GTMUtils. That thread needs a Looper, or class initialization throws.
   */
  private static Handler mHandler = new Handler();
  /**
   * One shared instance, so callOpen can cancel a pending openApp by identity before it posts
   * again.
   */
  private static Runnable openAppCall = new Runnable() {

    @Override public void run() {
      openApp();
    }
  };

  /**
   * Must run before refresh can do anything, because refresh returns early until the result
   * callback here has stored a container holder. Each call starts another scheduler.
   */
  public static void load(final Context _Context) {

    TagManager tagManager = TagManager.getInstance(_Context);

    // A preinstall key replaces the attribution values. For example, key "abc" gives source
    // "preinstall_abc" and campaign "abc".
    if (PreinstallStore.getPreinstalationKey() != null) {
      sSource = "preinstall_" + PreinstallStore.getPreinstalationKey();
      sCampaign = PreinstallStore.getPreinstalationKey();
    }
    // Verbose Tag Manager logging stays off.
    tagManager.setVerboseLoggingEnabled(false);

    // Prefers a non-default container, with R.raw.default_container as the bundled fallback. The
    // callback receives a result within 4 seconds, with a failed status if the load has not
    // finished by then.
    PendingResult<ContainerHolder> pending =
        tagManager.loadContainerPreferNonDefault("GTM-XXXXXX",
            R.raw.default_container);
    pending.setResultCallback(new ResultCallback<ContainerHolder>() {

      @Override public void onResult(ContainerHolder containerHolder) {
        // Only a successful status stores the holder. On failure or timeout the stored holder is
        // left as it was.
        if (containerHolder.getStatus().isSuccess()) {
          refresh();
          ContainerHolderSingleton.setContainerHolder(containerHolder);
          // The period is in seconds, so Google Analytics dispatches queued hits every 120
          // seconds.
          GoogleAnalytics.getInstance(_Context).setLocalDispatchPeriod(120);
        }
      }
    }, 4, TimeUnit.SECONDS);
    // The initial delay is 0, so refresh runs at once and then every hour on this scheduler's own
    // thread.
    ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    scheduler.scheduleAtFixedRate(new Runnable() {

      public void run() {
        refresh();
      }
    }, 0, 1, TimeUnit.HOURS);
  }

  /**
   * Milliseconds of the last container refresh. It starts at 0, so the first check made while a
   * holder exists always passes the 30-minute test.
   */
  public static long sRefreshTime;

  /**
   * Refreshes only if more than 30*60*1000 = 1,800,000 ms have passed since sRefreshTime. For
   * example, an event 10 minutes after a refresh does nothing, while one 31 minutes after triggers
   * another refresh.
   */
  private static void refresh() {
    if ((System.currentTimeMillis() - sRefreshTime) > 30 * 60 * 1000) {
      // Returning before sRefreshTime is stamped means a missing holder does not use up the
      // window. The first call after the holder is stored can therefore refresh immediately.
      if (ContainerHolderSingleton.getContainerHolder() == null) {
        return;
      }
      sRefreshTime = System.currentTimeMillis();
      // Besides refreshing the container, it pushes a "refresh" event with an empty map.
      ContainerHolderSingleton.getContainerHolder().refresh();
      TagManager.getInstance(FoodpandaApplication.getAppContext())
          .getDataLayer()
          .pushEvent("refresh", DataLayer.mapOf());
    }
  }

  /**
   * Debounces openApp. Each call removes the pending post and schedules a new one 4000 ms later,
   * so calls at 0 s, 2 s and 3 s push a single openApp at about 7 s.
   */
  public static void callOpen() {
    mHandler.removeCallbacks(openAppCall);
    mHandler.postDelayed(openAppCall, 4 * 1000);
  }

  /**
   * Writes into the caller's map. Each of mac, androidId and gpsAdid is skipped when DeviceUtils
   * returns null, so that key is absent rather than mapped to null.
   */
  public static void addDeviceInfo(Map<String, Object> _Map) {
    String macAddress = DeviceUtils.getMacAddress(FoodpandaApplication.getAppContext());
    String androidId = DeviceUtils.getAndroidId(FoodpandaApplication.getAppContext());
    String gpsAdid = DeviceUtils.getAdevertisingId();
    if (macAddress != null) {
      _Map.put("mac", macAddress);
    }
    if (androidId != null) {
      _Map.put("androidId", androidId);
    }
    if (gpsAdid != null) {
      _Map.put("gpsAdid", gpsAdid);
    }
  }

  /**
   * Always adds s2s "1", created_at, app_token from R.string.adjust_key and imei. Callers add
   * event_token afterwards.
   */
  public static void addAdjustParameters(Map<String, Object> _Map) {
    String formattedDate;
    // The pattern prints local time, a literal Z and then the numeric zone offset, so 14:05:09 at
    // offset -0600 ends in "T14:05:09Z-0600". SimpleDateFormat is not thread-safe, so a new one is
    // made on each call.
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'Z");
    formattedDate = df.format(Calendar.getInstance().getTime());
    _Map.put("s2s", "1");
    _Map.put("created_at", formattedDate);
    _Map.put("app_token",
        FoodpandaApplication.getAppContext().getString(R.string.adjust_key));
    TelephonyManager mngr = (TelephonyManager) FoodpandaApplication.getAppContext()
        .getSystemService(Context.TELEPHONY_SERVICE);
    // If the service is unavailable or getDeviceId returns null, the key still gets the string
    // "Undefined".
    if (mngr != null && mngr.getDeviceId() != null) {
      _Map.put("imei", mngr.getDeviceId());
    } else {
      _Map.put("imei", "Undefined");
    }
  }

  /**
   * The installed flag is set before the push, so any later call returns without pushing. Null
   * arguments leave their keys out. Unlike most events, this one does not call refresh.
   */
  public static void appinstall(String _Network, String _AdGroup, String _Campaign,
                                 String _Creative) {

    if (!ConfigurationStore.isAppInstalled()) {

      ConfigurationStore.setAppinstalled(true);

      DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
          .getDataLayer();
      Map<String, Object> resultMap = new HashMap<>();
      if (_Network != null) {
        resultMap.put("installNetwork", _Network);
      }
      if (_AdGroup != null) {
        resultMap.put("installAdgroup", _AdGroup);
      }
      if (_Campaign != null) {
        resultMap.put("installCampaign", _Campaign);
      }
      if (_Creative != null) {
        resultMap.put("installCreative", _Creative);
      }

      addDeviceInfo(resultMap);

      dataLayer.pushEvent("appInstall", resultMap);
    }
  }

  /**
   * Runs on mHandler through openAppCall. A NameNotFoundException from getPackageInfo skips the
   * rest of the try block, so no openApp event is pushed in that case.
   */
  private static void openApp() {
    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();
    Map<String, Object> resultMap = new HashMap<>();
    try {
      if (sCampaign != null) {
        resultMap.put("campaign", sCampaign);
      }
      if (sMedium != null) {
        resultMap.put("medium", sMedium);
      }
      // Always present, unlike campaign and medium. It is "organic" unless load or other code
      // changed it.
      resultMap.put("source", sSource);

      PackageManager manager = FoodpandaApplication.getAppContext().getPackageManager();
      if (manager != null) {
        PackageInfo info = manager.getPackageInfo(
            FoodpandaApplication.getAppContext().getPackageName(),
            0);
        resultMap.put("appVersion", info.versionName);
      }

      if (SharedPreferencesData.getCountryCode() != null) {
        resultMap.put("shopCountry", SharedPreferencesData.getCountryCode());
      }

      addDeviceInfo(resultMap);
      addAdjustParameters(resultMap);
      // The token comes from AdjustKeys.getAdjustEvent with this event's fixed key, after
      // addAdjustParameters has filled the other fields.
      resultMap.put("event_token", AdjustKeys.getAdjustEvent("s2on09"));
      dataLayer.pushEvent("openApp", resultMap);
      refresh();
    } catch (PackageManager.NameNotFoundException ignore) {

    }
  }

  /**
   * Starts from getLocationMap, so the event also carries city, area, coordinates, country and
   * device info. Ids are turned into text with "" +, so a null id becomes "null", while price and
   * quantity stay numeric.
   */
  public static void addToCart(String _EventName, String _DishId, String _MenuCategoryId,
                                String _MenuId, double _Price, String _Currency, int _Quantity,
                                int _VendorId) {

    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();
    Map<String, Object> resultMap = getLocationMap();

    resultMap.put("dishId", "" + _DishId);
    resultMap.put("menuCategoryId", "" + _MenuCategoryId);
    resultMap.put("menuId", "" + _MenuId);
    resultMap.put("price", _Price);
    resultMap.put("currency", _Currency);
    resultMap.put("quantity", _Quantity);
    resultMap.put("vendorId", "" + _VendorId);
    addAdjustParameters(resultMap);
    // _EventName must not be null. "addItemToCart", in any letter case, selects one token, and
    // every other name selects the other. The event is pushed under _EventName as given.
    if (_EventName.equalsIgnoreCase("addItemToCart")) {
      resultMap.put("event_token", AdjustKeys.getAdjustEvent("l206wv"));
    } else {
      resultMap.put("event_token", AdjustKeys.getAdjustEvent("kdr1zi"));
    }
    dataLayer.pushEvent(_EventName, resultMap);
    refresh();
  }

  /**
   * userId is customerId exactly as passed, including null.
   */
  public static void login(String _LoginMethod, String customerId, String _LoginLocation) {
    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();

    Map<String, Object> resultMap = new HashMap<>();
    resultMap.put("loginMethod", _LoginMethod);
    resultMap.put("loginLocation", _LoginLocation);
    resultMap.put("userId", customerId);

    addDeviceInfo(resultMap);
    addAdjustParameters(resultMap);
    resultMap.put("event_token", AdjustKeys.getAdjustEvent("pf52qq"));
    dataLayer.pushEvent("login", resultMap);
    refresh();
  }

  /**
   * Carries only the login fields and device info, with no timestamp, IMEI or token.
   */
  public static void loginFailed(String _LoginMethod, String _LoginLocation) {
    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();

    Map<String, Object> resultMap = new HashMap<>();
    resultMap.put("loginMethod", _LoginMethod);
    resultMap.put("loginLocation", _LoginLocation);

    addDeviceInfo(resultMap);

    dataLayer.pushEvent("loginFailed", resultMap);
    refresh();
  }

  /**
   * The session id argument is reported under the customerId key.
   */
  public static void logout(String _SessionId) {
    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();

    Map<String, Object> resultMap = new HashMap<>();

    resultMap.put("customerId", _SessionId);

    addDeviceInfo(resultMap);
    addAdjustParameters(resultMap);
    resultMap.put("event_token", AdjustKeys.getAdjustEvent("5uj8nb"));
    dataLayer.pushEvent("logout", resultMap);
    refresh();
  }

  /**
   * Pushed as signUpSuccess. "" + a missing country code stores the string "null".
   */
  public static void register(String _CustomerId, String _RegistrationMethod) {
    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();

    Map<String, Object> resultMap = new HashMap<>();

    resultMap.put("userId", _CustomerId);
    resultMap.put("registrationMethod", _RegistrationMethod);
    resultMap.put("shopCountry", "" + SharedPreferencesData.getCountryCode());

    addDeviceInfo(resultMap);
    addAdjustParameters(resultMap);
    resultMap.put("event_token", AdjustKeys.getAdjustEvent("swzgdx"));
    dataLayer.pushEvent("signUpSuccess", resultMap);
    refresh();
  }

  /**
   * Pushed as signUpError, with no token fields.
   */
  public static void registerFailed(String eventLocation, String _Error) {

    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();

    Map<String, Object> resultMap = new HashMap<>();

    resultMap.put("shopCountry", "" + SharedPreferencesData.getCountryCode());
    resultMap.put("error", _Error);
    resultMap.put("registrationLocation", eventLocation);

    addDeviceInfo(resultMap);
    dataLayer.pushEvent("signUpError", resultMap);
    refresh();
  }

  /**
   * Pushed as signUpStart, with country, location and device info only.
   */
  public static void registerStart(String _EventLocation) {

    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();

    Map<String, Object> resultMap = new HashMap<>();

    resultMap.put("shopCountry", "" + SharedPreferencesData.getCountryCode());
    resultMap.put("registrationLocation", _EventLocation);

    addDeviceInfo(resultMap);
    dataLayer.pushEvent("signUpStart", resultMap);
    refresh();
  }

  /**
   * countryId is stored unconverted, so null stays null in the map.
   */
  public static void countryChange(String countryId) {

    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();

    Map<String, Object> resultMap = new HashMap<>();

    resultMap.put("shopCountry", countryId);

    addDeviceInfo(resultMap);

    dataLayer.pushEvent("changeCountry", resultMap);
    refresh();
  }

  /**
   * The result count is stored as text; for example 12 becomes "12".
   */
  public static void search(String _Terms, int _NumberOfResults) {

    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();

    Map<String, Object> resultMap = new HashMap<>();

    resultMap.put("searchTermsWithRestaurants", _Terms);
    resultMap.put("resultsNumber", "" + _NumberOfResults);

    addDeviceInfo(resultMap);
    addAdjustParameters(resultMap);
    resultMap.put("event_token", AdjustKeys.getAdjustEvent("4p1597"));
    dataLayer.pushEvent("search", resultMap);
    refresh();
  }

  /**
   * The customer id is read from the "id" entry of the stored customer data and cast to String.
   * The key is omitted when the data or the entry is null.
   */
  public static void customer() {

    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();

    Map<String, Object> resultMap = new HashMap<>();
    addDeviceInfo(resultMap);
    String customerId = null;

    if (ConfigurationStore.getCustomerData() != null) {
      customerId = (String) ConfigurationStore.getCustomerData().get("id");
    }

    if (customerId != null) {
      resultMap.put("customerId", customerId);
    }

    addAdjustParameters(resultMap);
    resultMap.put("event_token", AdjustKeys.getAdjustEvent("e2tgd1"));
    dataLayer.pushEvent("customer", resultMap);
    refresh();
  }

  /**
   * Only the five screen names below get timestamp, IMEI and a token. Any other name, including
   * null, since TextUtils.equals accepts null, pushes openScreen with just screenName and device
   * info.
   */
  public static void screen(String _ScreenName) {

    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();

    Map<String, Object> resultMap = new HashMap<>();

    resultMap.put("screenName", _ScreenName);

    addDeviceInfo(resultMap);

    String token = null;

    if (TextUtils.equals("Select Location Screen", _ScreenName)) {
      token = AdjustKeys.getAdjustEvent("q9bvnd");
    } else if (TextUtils.equals("Restaurants List Screen", _ScreenName)) {
      token = AdjustKeys.getAdjustEvent("kknle7");
    } else if (TextUtils.equals("Restaurant Categories Screen", _ScreenName)) {
      token = AdjustKeys.getAdjustEvent("z4vz6d");
    } else if (TextUtils.equals("Restaurant Products Screen", _ScreenName)) {
      token = AdjustKeys.getAdjustEvent("iibg29");
    } else if (TextUtils.equals("Deals Screen", _ScreenName)) {
      token = AdjustKeys.getAdjustEvent("kenzob");
    }

    if (token != null) {
      addAdjustParameters(resultMap);
      resultMap.put("event_token", token);
    }
    dataLayer.pushEvent("openScreen", resultMap);
    refresh();
  }

  /**
   * Nothing is pushed and refresh is not called when shoppingCart is null.
   */
  public static void transaction(ShoppingCart shoppingCart,
                                  String _Orderid,
                                  double _Total, int _NumberOfOrders, int _VendorId,
                                  boolean isGuestCheckout,
                                  double _Tax, double _DelvieryCharges) {

    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();

    Map<String, Object> resultMap = new HashMap<>();

    if (shoppingCart != null) {

      List<Object> products = DataLayer.listOf();

      // The currency is looked up once from the stored country and reused for every product.
      String _Currency = Utils.getCurrencyCode(SharedPreferencesData.getCountryCode());

      // Each cart line becomes one map in transactionProducts. price is the single-item cost from
      // ProductCostUtils, and "" + makes sku, price and quantity text.
      for (LocalShoppingCartProduct lscp : shoppingCart.getShoppingCartProducts()) {
        Map<String, Object> temp = new HashMap<>();

        temp.put("name", lscp.getProduct().getTitle());
        temp.put("sku", "" + lscp.getProductVariation().getId());
        temp.put("price", "" + ProductCostUtils.getCostForSingleLocalShoppingPr(lscp));
        temp.put("currency", _Currency);
        temp.put("quantity", "" + lscp.getQuantity());

        products.add(temp);
      }

      resultMap.put("shopCountry", "" + SharedPreferencesData.getCountryCode());
      resultMap.put("guestCheckout", "" + isGuestCheckout);
      // Uses the card type when one is set, and otherwise the type code of the selected payment.
      resultMap.put("paymentMethod", shoppingCart.getCardTypeUsed() != null
          ? shoppingCart.getCardTypeUsed()
          : shoppingCart.getSelectedPayment().getTypeCode());
      resultMap.put("transactionId", _Orderid);
      // Totals, counts, shipping and tax are all sent as text; for example 12.5 becomes "12.5".
      resultMap.put("transactionTotal", "" + _Total);
      resultMap.put("transactionCurrency",
          Utils.getCurrencyCode(SharedPreferencesData.getCountryCode()));
      resultMap.put("transactionProducts", products);
      resultMap.put("previousPurchases", "" + _NumberOfOrders);
      resultMap.put("vendorId", "" + _VendorId);
      resultMap.put("transactionShipping", "" + _DelvieryCharges);
      resultMap.put("transactionTax", "" + _Tax);

      // voucherAmount is present only with a voucher, and its value is put as getValue returns it.
      if (shoppingCart.getVoucher() != null) {
        resultMap.put("voucherAmount", shoppingCart.getVoucher().getValue());
      }

      addDeviceInfo(resultMap);
      addAdjustParameters(resultMap);

      resultMap.put("event_token", AdjustKeys.getAdjustEvent("vaclt0"));
      dataLayer.pushEvent("transaction", resultMap);
      refresh();
    }
  }

  /**
   * Pushes only country and device info.
   */
  public static void pickersCityListDisplay() {

    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();

    Map<String, Object> resultMap = new HashMap<>();

    resultMap.put("shopCountry", "" + SharedPreferencesData.getCountryCode());

    addDeviceInfo(resultMap);

    dataLayer.pushEvent("pickersCityListDisplay", resultMap);
    refresh();
  }

  /**
   * The city is stored as given.
   */
  public static void pickersCityListSelection(String _City) {

    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();

    Map<String, Object> resultMap = new HashMap<>();

    resultMap.put("shopCountry", "" + SharedPreferencesData.getCountryCode());
    resultMap.put("cityName", _City);

    addDeviceInfo(resultMap);

    dataLayer.pushEvent("pickersCityListSelection", resultMap);
    refresh();
  }

  /**
   * Same fields as the city selection, but under a display event.
   */
  public static void pickersAreaListDisplay(String _City) {

    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();
    Map<String, Object> resultMap = new HashMap<>();
    resultMap.put("shopCountry", "" + SharedPreferencesData.getCountryCode());
    resultMap.put("cityName", _City);
    addDeviceInfo(resultMap);
    dataLayer.pushEvent("pickersAreaListDisplay", resultMap);
    refresh();
  }

  /**
   * Adds the chosen area to the city and country.
   */
  public static void pickersAreaListSelection(String _City, String _Area) {

    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();
    Map<String, Object> resultMap = new HashMap<>();
    resultMap.put("shopCountry", "" + SharedPreferencesData.getCountryCode());
    resultMap.put("cityName", _City);
    resultMap.put("areaName", _Area);
    addDeviceInfo(resultMap);
    dataLayer.pushEvent("pickersAreaListSelection", resultMap);
    refresh();
  }

  /**
   * The raw search text is sent under "search".
   */
  public static void pickersAddressSearch(String _City, String _Search) {

    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();
    Map<String, Object> resultMap = new HashMap<>();
    resultMap.put("shopCountry", "" + SharedPreferencesData.getCountryCode());
    resultMap.put("cityName", _City);
    resultMap.put("search", _Search);
    addDeviceInfo(resultMap);
    dataLayer.pushEvent("pickersAddressSearch", resultMap);
    refresh();
  }

  /**
   * The chosen address is sent under selectedAddress.
   */
  public static void pickersAddressSelection(String _City, String _Address) {

    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();
    Map<String, Object> resultMap = new HashMap<>();
    resultMap.put("shopCountry", "" + SharedPreferencesData.getCountryCode());
    resultMap.put("cityName", _City);
    resultMap.put("selectedAddress", _Address);
    addDeviceInfo(resultMap);
    dataLayer.pushEvent("pickersAddressSelection", resultMap);
    refresh();
  }

  /**
   * Unlike most events, it omits shopCountry when no country is stored, instead of writing "null".
   */
  public static void clickOnGPS() {

    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();
    String countryId = SharedPreferencesData.getCountryCode();
    Map<String, Object> resultMap = new HashMap<>();
    if (countryId != null) {
      resultMap.put("shopCountry", countryId);
    }
    addDeviceInfo(resultMap);
    dataLayer.pushEvent("clickOnGPS", resultMap);
    refresh();
  }

  /**
   * Carries only device info.
   */
  public static void gpsError() {

    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();
    Map<String, Object> resultMap = new HashMap<>();
    addDeviceInfo(resultMap);
    dataLayer.pushEvent("gpsError", resultMap);
    refresh();
  }

  /**
   * A null city means no event and no refresh. Coordinates are sent as text, so 19.43 becomes
   * "19.43".
   */
  public static void gpsSuccess(String _City, double _Lat, double _Lng) {

    if (_City != null) {
      DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
          .getDataLayer();
      Map<String, Object> resultMap = new HashMap<>();
      resultMap.put("shopCountry", "" + SharedPreferencesData.getCountryCode());
      resultMap.put("cityName", _City);
      resultMap.put("lat", "" + _Lat);
      resultMap.put("lng", "" + _Lng);
      addDeviceInfo(resultMap);
      dataLayer.pushEvent("gpsSuccess", resultMap);
      refresh();
    }
  }

  /**
   * Returns a new map on each call, so callers may add keys to it. Coordinates are added when
   * either primitive is nonzero: lat 0.0 with lng -99.1 is included, while 0.0 with 0.0 is left
   * out.
   */
  private static Map<String, Object> getLocationMap() {
    Map<String, Object> resultMap = new HashMap<>();
    CountryLocalData localData = ConfigurationStore.getConfiguration();
    if (localData != null) {
      if (localData.getCity() != null && localData.getCity().getName() != null) {
        resultMap.put("cityName", localData.getCity().getName());
      }
      if (localData.getSelectedArea() != null) {
        if (localData.getSelectedArea().getName() != null) {
          resultMap.put("areaName", localData.getSelectedArea().getName());
        }
        if (localData.getSelectedArea().getLatitudeAsPrimitive() != 0.0
            || localData.getSelectedArea().getLongitudeAsPrimitive() != 0.0) {
          // The text comes from getLatitude and getLongitude, while the test above uses the
          // primitive getters.
          resultMap.put("lat", "" + localData.getSelectedArea().getLatitude());
          resultMap.put("lng", "" + localData.getSelectedArea().getLongitude());
        }
      }
    }
    // Stored unconverted, so the key is present with a null value when no country is stored.
    resultMap.put("shopCountry", SharedPreferencesData.getCountryCode());
    addDeviceInfo(resultMap);
    return resultMap;
  }

  /**
   * The location map is the whole payload.
   */
  public static void errorNoRestaurantInArea() {

    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();
    dataLayer.pushEvent("errorNoRestaurantInArea", getLocationMap());

    refresh();
  }

  /**
   * The restaurant id is sent as text under vendorId.
   */
  public static void reorderLastRestaurantSelection(int _RestaurantId) {

    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();
    Map<String, Object> resultMap = getLocationMap();
    resultMap.put("vendorId", "" + _RestaurantId);
    dataLayer.pushEvent("reorderLastRestaurantSelection", resultMap);
    refresh();
  }

  /**
   * Same fields as the selection event, under a display event name.
   */
  public static void reorderLastRestaurantDisplay(int _RestaurantId) {
    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();
    Map<String, Object> resultMap = getLocationMap();
    resultMap.put("vendorId", "" + _RestaurantId);
    dataLayer.pushEvent("reorderLastRestaurantDisplay", resultMap);

    refresh();
  }

  /**
   * menuId is reported under the dishId key. A null vendorId becomes "null".
   */
  public static void pickersToppingsDisplay(String vendorId, String menuId) {
    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();
    Map<String, Object> resultMap = getLocationMap();
    resultMap.put("vendorId", "" + vendorId);
    resultMap.put("dishId", menuId);
    dataLayer.pushEvent("pickersToppingsDisplay", resultMap);

    refresh();
  }

  /**
   * A null error becomes the text "null".
   */
  public static void xOFailed(String error) {
    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();
    Map<String, Object> resultMap = getLocationMap();
    resultMap.put("error", "" + error);
    dataLayer.pushEvent("xoFailed", resultMap);

    refresh();
  }

  /**
   * The vendor id is reported under the error key.
   */
  public static void xORestaurantDoesntDeliver(String vendorId) {
    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();
    Map<String, Object> resultMap = getLocationMap();
    resultMap.put("error", "" + vendorId);
    dataLayer.pushEvent("xoRestaurantDoesntDeliver", resultMap);

    refresh();
  }

  /**
   * Of the xO events, only this one and xOVoucherEntered add timestamp, IMEI and a token.
   */
  public static void xOVoucherError(String voucherCode, String error) {
    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();
    Map<String, Object> resultMap = getLocationMap();
    resultMap.put("error", "" + error);
    resultMap.put("voucher", "" + voucherCode);
    addAdjustParameters(resultMap);
    resultMap.put("event_token", AdjustKeys.getAdjustEvent("dmg7bm"));
    dataLayer.pushEvent("xoVoucherError", resultMap);

    refresh();
  }

  /**
   * Carries the voucher code as text, plus token fields with their own key.
   */
  public static void xOVoucherEntered(String voucherCode) {
    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();
    Map<String, Object> resultMap = getLocationMap();
    resultMap.put("voucher", "" + voucherCode);
    addAdjustParameters(resultMap);
    resultMap.put("event_token", AdjustKeys.getAdjustEvent("3zd93i"));
    dataLayer.pushEvent("xoVoucherEntered", resultMap);

    refresh();
  }

  /**
   * The chosen payment type is sent as text under paymentOption.
   */
  public static void paymentOption(String paymentType) {
    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();
    Map<String, Object> resultMap = getLocationMap();
    resultMap.put("paymentOption", "" + paymentType);
    dataLayer.pushEvent("paymentOption", resultMap);

    refresh();
  }

  /**
   * The session id is reported under the userId key.
   */
  public static void xOAlreadyLoggedIn(String sessionId) {
    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();
    Map<String, Object> resultMap = getLocationMap();
    resultMap.put("userId", "" + sessionId);
    dataLayer.pushEvent("xoAlreadyLoggedIn", resultMap);

    refresh();
  }

  /**
   * minValue is sent as text; for example 150 becomes "150.0".
   */
  public static void cartMinValueCalled(String vendorId, double minValue) {
    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();
    Map<String, Object> resultMap = getLocationMap();
    resultMap.put("vendorId", "" + vendorId);
    resultMap.put("minValue", "" + minValue);
    dataLayer.pushEvent("cartMinValueCalled", resultMap);

    refresh();
  }

  /**
   * Same fields as cartMinValueCalled, under the reached event name.
   */
  public static void cartMinValueReached(String vendorId, double minValue) {
    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();
    Map<String, Object> resultMap = getLocationMap();
    resultMap.put("vendorId", "" + vendorId);
    resultMap.put("minValue", "" + minValue);
    dataLayer.pushEvent("cartMinValueReached", resultMap);

    refresh();
  }

  /**
   * The dish id argument is reported under the vendorId key.
   */
  public static void pickersToppingsError(String _DishId) {
    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();
    Map<String, Object> resultMap = getLocationMap();
    resultMap.put("vendorId", _DishId);
    dataLayer.pushEvent("pickersToppingsError", resultMap);

    refresh();
  }

  /**
   * Both arguments are stored unconverted, so nulls stay null.
   */
  public static void pickersToppingsSuccess(String _RestaurantId, String _Dish) {
    DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext())
        .getDataLayer();
    Map<String, Object> resultMap = getLocationMap();

    resultMap.put("vendorId", _RestaurantId);
    resultMap.put("dish", _Dish);

    dataLayer.pushEvent("pickersToppingsSuccess", resultMap);

    refresh();
  }
}
