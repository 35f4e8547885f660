/*
 * Keeps a preinstallation key and an update flag in the app's private SharedPreferences.
 * initWithContext must run first, because saving and reading the update flag use the preferences
 * it opens, and the key is loaded there.
 */
package wl.mx.chilis.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import wl.mx.chilis.android.R;

public class PreinstallStore {

    private static final String PREINSTALATION_KEY = "preinstalation_key";
    private static final String IS_UPDATE = "isUpdate";
    private static SharedPreferences mSharedPrefs = null;
    private static String sPreinstalationKey = null;

    public static void initWithContext(Context context, String preinstall){

        String sharedPrefsTag = context.getString(R.string.shared_preferences_tag);
        mSharedPrefs = context.getSharedPreferences(sharedPrefsTag,Context.MODE_PRIVATE);

        load();
        // The key is written only once: a stored value is never overwritten, and a null or empty
        // argument stores nothing.
        if (sPreinstalationKey == null && !TextUtils.isEmpty(preinstall))
            savePreinstall(preinstall);
    }


    private static void load() 
    {
        sPreinstalationKey = mSharedPrefs.getString(PREINSTALATION_KEY,null);
    }

    private static void savePreinstall(String preinstall)
    {
        // commit writes synchronously; its boolean result is ignored, and the cached field is set
        // either way.
        mSharedPrefs.edit().putString(PREINSTALATION_KEY,preinstall).commit();
        sPreinstalationKey = preinstall;
    }


    public static void saveIsUpdate(boolean isUpdate){

        mSharedPrefs.edit().putBoolean(IS_UPDATE,isUpdate).commit();
    }

    public static boolean IsUpdate(){

        return mSharedPrefs.getBoolean(IS_UPDATE,false);
    }

    public static String getPreinstalationKey(){

        return sPreinstalationKey;
    }
}
