/*
 * Static helpers for device and app information. A device identifier is built once and cached in
 * default shared preferences. getUuidForDevice chooses among the telephony device id, a name-based
 * UUID of the android id, or the serial number, and processSerialNo gives that serial a random
 * UUID suffix that it stores. Other helpers cache the android id and MAC address, add tracking
 * parameters to a map, read the app version and name, show a GPS-off dialog, choose a force-update
 * value for this build and check whether a package is installed.
 */
package wl.mx.chilis.android.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import wl.mx.chilis.android.FoodpandaApplication;
import wl.mx.chilis.android.R;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;

public class DeviceUtils {

    /**
     * Keys in the default shared preferences, which are separate from the store behind
     * SharedPreferencesData.
     */
    private static final String SP_DEVICE_UUID = "device_unique_uuid";
    private static final String SP_SERIAL_NO_KEY = "serial_no";

    /**
     * Both fields are set from outside; getAdevertisingId reads them.
     */
    public static String sAdvertisingId;
    public static boolean sIsTrackingLimited;
    /**
     * Returns a unique id for this device, cached in the default shared preferences.
     */
    public static String getDeviceId(Context context) {
        String uuidDevice = null;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        uuidDevice = settings.getString(SP_DEVICE_UUID, null);

        // The first call computes and stores the id, and later calls return the stored value. Even
        // an empty string is stored and reused, because getString then returns "" rather than
        // null.
        if (uuidDevice == null) {
            uuidDevice = getUuidForDevice(context);
            settings.edit().putString(SP_DEVICE_UUID, uuidDevice).apply();
        }

        return uuidDevice;
    }

    private static String getUuidForDevice(Context context) {
        String finalId = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // A null telephony device id selects the android id path; otherwise the telephony id is
        // used.
        if (telephonyManager.getDeviceId() == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // Fall back to the serial number when the android id is missing or the known shared one
            if ("9774d56d682e549c".equalsIgnoreCase(androidId) || androidId == null) {
                try {
                    // The serial number is read through reflection on SystemProperties.get with
                    // the "ro.serialno" property. Any exception is printed, and finalId keeps
                    // whatever value it had reached.
                    Class<?> c = Class.forName("android.os.SystemProperties");
                    Method get = c.getMethod("get", String.class);
                    String serialnumber = (String) get.invoke(c, "ro.serialno");
                    finalId = serialnumber;

                    finalId = processSerialNo(context, finalId);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // A name-based UUID over the UTF-8 bytes, so the same android id always gives
                    // the same UUID.
                    finalId = java.util.UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        } else {

            // The telephony id is returned unchanged unless it equals "foobar" ignoring case,
            // which sends it to the serial-number path.
            finalId = telephonyManager.getDeviceId();

            if (finalId != null && "foobar".equalsIgnoreCase(finalId)) {

                try {
                    Class<?> c = Class.forName("android.os.SystemProperties");
                    Method get = c.getMethod("get", String.class);
                    String serialnumber = (String) get.invoke(c, "ro.serialno");
                    finalId = serialnumber;

                    finalId = processSerialNo(context, finalId);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        return finalId;
    }

    private static String processSerialNo(Context context, String finalId) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);



        // Reuse the stored serial number, otherwise append a random UUID to it
        // and store the result in the shared preferences
        if (settings.contains(SP_SERIAL_NO_KEY)) {
            // Once a value is stored it is returned for every later call, and the serial passed in
            // is ignored. This keeps the result stable.
            finalId = settings.getString(SP_SERIAL_NO_KEY, "");
        } else {

            // For example, the serial "abc" becomes "abc" followed by a 36-character random UUID.
            // commit writes the value synchronously before it is returned.
            StringBuffer generateSerialNo = new StringBuffer(finalId);
            generateSerialNo.append(UUID.randomUUID().toString());
            settings.edit().putString(SP_SERIAL_NO_KEY, generateSerialNo.toString()).commit();
            finalId = generateSerialNo.toString();
        }

        return finalId;
    }

    private static String sAndroidId;
    public static String getAndroidId(Context context) {
        // The value is cached for the life of the process; a null result is queried again on the
        // next call.
        if (sAndroidId == null) {
            sAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return sAndroidId;
    }

    private static String sMacAddress;
    public static String getMacAddress(Context context) {
        if (sMacAddress == null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wifiManager.getConnectionInfo();
            if (wInfo != null && wInfo.getMacAddress() != null){
                // Colons are removed, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". When no
                // address is available, "" is cached and no retry is made.
                sMacAddress = wInfo.getMacAddress().replace(":", "");
            } else {
                sMacAddress = "";
            }
        }

        return sMacAddress;
    }

    public static String getAdevertisingId() {
        // Returns null whenever tracking is limited, whatever id is stored.
        return sIsTrackingLimited ? null : sAdvertisingId;
    }

    /**
     * Resolves initial dataMap by adding TrackingInfo to it
     */
    public static HashMap<String, String> getTrackingInfo(HashMap<String, String> param, String countryCode) {
        // collect tracking info
        try {
            // shop_country, and user_id when the customer data has an "id", are added only when a
            // country code is given.
            if (countryCode != null) {
                String userID = null;

                if (ConfigurationStore.getCustomerData() != null) {
                    userID = ConfigurationStore.getCustomerData().get("id");
                }

                if (userID != null) {
                    param.put("user_id", userID);
                }

                param.put("shop_country", countryCode);
            }

            // The map is filled in order, and the first exception stops it. If getAppVersion
            // throws, for example, app_version and the device fields are missing. A null map fails
            // on its first put, and null is returned.
            TelephonyManager mngr = (TelephonyManager) FoodpandaApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (mngr != null && mngr.getDeviceId() != null) {
                param.put("imei", mngr.getDeviceId());
            } else {
                param.put("imei", "Undefined");
            }

            param.put("display_size", String.valueOf(getSreenSizeInches()));
            param.put("app_version", getAppVersion());

            param.put("device_manufacturer", android.os.Build.MANUFACTURER);
            param.put("device_model", android.os.Build.MODEL);

        } catch (Exception e) {
            // ignored, the map is returned with what was collected
        }
        return param;
    }

    /**
     * Returns null when there is no app context, and throws when package info is null or the
     * package lookup fails.
     */
    public static String getAppVersion() throws Exception {
        String appVersion = null;
        Context context = FoodpandaApplication.getAppContext();
        if (context != null) {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pInfo != null) {
                appVersion = pInfo.versionName;
            } else {
                throw new Exception("Accessing package information failed.");
            }
        }
        return appVersion;
    }

    private static float getSreenSizeInches() {
        DisplayMetrics dm = FoodpandaApplication.getAppContext().getResources().getDisplayMetrics();
        // Pixels divided by dpi gives inches, and the diagonal follows by Pythagoras. For example,
        // 1080x1920 at 432 dpi is 2.5 by about 4.444 inches, which gives sqrt(26.0), about 5.099.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);

        // Rounds to one decimal place: 5.099 times 10 is 50.99, which rounds to 51 and gives 5.1.
        return Math.round(screenInches * 10) / 10f;
    }

    public static String getAppName() {

        String appName = "";
        try {
            PackageInfo pInfo = FoodpandaApplication.getAppContext().getPackageManager()
                    .getPackageInfo(FoodpandaApplication.getAppContext().getPackageName(), 0);

            // For versionName "2.1" the result is "And_2.1"; if the package is not found, "" is
            // returned.
            appName = "And" + "_" + pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {

        }

        return appName;
    }

    public static void buildAlertMessageNoGps(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog cannot be cancelled by back or by touching outside it. Yes opens location
        // settings, and a missing settings activity is ignored; No closes the dialog.
        builder.setMessage(
                TranslationUtils.getInstance().loadString(context, null,null,R.string.NEXTGEN_GPS_SWITCHED_OFF))
                .setCancelable(false)
                .setPositiveButton(TranslationUtils.getInstance().loadString(context, null,null,R.string.NEXTGEN_YES),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    context.startActivity(new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                } catch (ActivityNotFoundException e) {
                                }

                            }
                        })
                .setNegativeButton(TranslationUtils.getInstance().loadString(context, null,null,R.string.NEXTGEN_NO),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    public static String getShouldForceUpdate(HashMap<String, String> map) {

        String forceUpdate = null;
        String deviceAppName = getAppName();

        // Keys are tried in order and the first match wins: the app name, then with the brand,
        // then with the stored country, then with the app-name resource. With version "2.1" the
        // second key is "And_2.1_hellofood". If no key matches, the result is null. The map must
        // not be null.
        if (map.containsKey(deviceAppName)) {
            forceUpdate = map.get(deviceAppName);
        } else if (map.containsKey(getAppName() + "_" + Constants.APP_BRAND)) {
            forceUpdate = map.get(getAppName() + "_" + Constants.APP_BRAND);
        } else {

            String countryCode = SharedPreferencesData.getCountryCode();
            if (countryCode != null && map.containsKey(getAppName() + "_" + countryCode)) {
                forceUpdate = map.get(getAppName() + "_" + countryCode);
            } else {

                // The resource name is lowercased with spaces turned into underscores, so "My App"
                // becomes "my_app".
                String appName =
                        FoodpandaApplication.getAppContext().getString(R.string.NEXTGEN_APP_NAME)
                                .replace(" ", "_").toLowerCase(Locale.ENGLISH);
                if (map.containsKey(getAppName() + "_" + appName)) {
                    forceUpdate = map.get(getAppName() + "_" + appName);
                }
            }
        }

        return forceUpdate;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        // Returns true only when the package manager finds info for the package.
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
