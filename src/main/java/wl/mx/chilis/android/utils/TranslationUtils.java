/*
 * Resolves every text through one lazily made instance. It keeps a map of server translations per
 * language, read from shared preferences or replaced by reloadData, and, for texts already on
 * screen, a reverse map from local resource text to NEXTGEN_ resource name. Each loadString or
 * getTranslatedString call returns a value at once; while any reloadData request is running, it
 * also queues its target or listener in mPending. When the last running request ends, every queued
 * entry is resolved again and delivered. A new entry replaces an older one with the same target
 * and listener.
 */
package wl.mx.chilis.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.CountryLocalData;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.GetTranslationsRequest;

/**
 * Texts of the app: the server's translations for the current language, keyed by the upper-cased
 * string resource name (NEXTGEN_...), with the local string resources as fallback. Views and
 * listeners asking while translations are being loaded get the text again once they arrive.
 */
public class TranslationUtils {

    public interface TranslationListener {
        void onStringTranslated(String translatedString);
    }

    private static final String KEY_PREFIX = "NEXTGEN_";

    private static TranslationUtils sInstance;

    /**
     * Translations for mStringsLanguage; getStrings reloads them from preferences whenever the
     * language code changes.
     */
    private HashMap<String, String> mStrings;
    private String mStringsLanguage;
    /**
     * Maps local resource text to resource name, built for the locale in mKeysLocale and rebuilt
     * when the default locale changes.
     */
    private HashMap<String, String> mKeysByText;
    private String mKeysLocale;
    /**
     * Number of reloadData requests not yet finished; queued entries wait until it drops to zero.
     */
    private int mRequestsRunning;
    private final ArrayList<PendingString> mPending = new ArrayList<PendingString>();

    public static synchronized TranslationUtils getInstance() {
        if (sInstance == null) {
            sInstance = new TranslationUtils();
        }
        return sInstance;
    }

    /**
     * Text of a string resource, translated when possible and formatted with the params; it is
     * also set on the target and given to the listener.
     */
    public String loadString(Context context, TextView target, TranslationListener listener, int resId, Object... params) {
        String value = getText(context, resId, params);
        if (target != null) {
            target.setText(value);
        }
        if (listener != null) {
            listener.onStringTranslated(value);
        }
        // Queued even though the value is already set, so the text is refreshed if translations
        // arrive later; addPending ignores the entry when nothing is loading or it has neither
        // target nor listener.
        addPending(new PendingString(context, target, listener, resId, null, false, params));
        return value;
    }

    /**
     * Translation of a key the server gave; null or empty when there is none.
     */
    public String loadString(Context context, TextView target, TranslationListener listener, String serverKey) {
        String value = getServerText(context, serverKey);
        // An empty value leaves the target's current text and does not call the listener.
        if (target != null && !TextUtils.isEmpty(value)) {
            target.setText(value);
        }
        if (listener != null && !TextUtils.isEmpty(value)) {
            listener.onStringTranslated(value);
        }
        addPending(new PendingString(context, target, listener, 0, serverKey, false, null));
        return value;
    }

    /**
     * Translation of a text already shown (a layout's text or hint); the text itself when there is
     * none.
     */
    public String getTranslatedString(Context context, TranslationListener listener, String text) {
        String value = getTranslation(getKeyForText(context, text));
        addPending(new PendingString(context, null, listener, 0, text, true, null));
        // A layout text with no translation is returned unchanged, for example a label that has no
        // NEXTGEN_ resource.
        return TextUtils.isEmpty(value) ? text : value;
    }

    public void removeListener(TextView target, TranslationListener listener) {
        Iterator<PendingString> iterator = mPending.iterator();
        while (iterator.hasNext()) {
            PendingString pending = iterator.next();
            // Entries match by identity, and a null argument matches nothing, so passing only a
            // listener removes only that listener's entries.
            if ((target != null && pending.mTarget == target) || (listener != null && pending.mListener == listener)) {
                iterator.remove();
            }
        }
    }

    /**
     * Fetches the translations of the current language; waiting views and listeners get their
     * texts when it ends.
     */
    public void reloadData(Listeners.FPLoadingListener loadingListener) {
        final String language = getLanguageCode();
        // Counted before the request starts, so calls made while it runs are queued.
        mRequestsRunning++;
        new GetTranslationsRequest(language, loadingListener, new VolleyListener<HashMap<String, String>>() {
            @Override
            public void onResponse(HashMap<String, String> response) {
                // A response for a language that is no longer current is dropped but still ends
                // the request; the next getStrings then reads the current language from
                // preferences.
                if (TextUtils.equals(language, getLanguageCode())) {
                    mStrings = response;
                    mStringsLanguage = language;
                }
                onRequestFinished();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                onRequestFinished();
            }
        }).start();
    }

    private void onRequestFinished() {
        mRequestsRunning--;
        // With two reloads running, the first to finish takes the count from 2 to 1 and delivers
        // nothing, and the second takes it to 0 and delivers everything. Clamping at 0 keeps an
        // extra finish from making it negative.
        if (mRequestsRunning <= 0) {
            mRequestsRunning = 0;
            // The list is copied and cleared before delivery, so a listener that calls
            // removeListener while being notified does not change the list being walked.
            ArrayList<PendingString> pendingStrings = new ArrayList<PendingString>(mPending);
            mPending.clear();
            for (PendingString pending : pendingStrings) {
                pending.deliver();
            }
        }
    }

    private void addPending(PendingString pending) {
        if (mRequestsRunning > 0 && (pending.mTarget != null || pending.mListener != null)) {
            Iterator<PendingString> iterator = mPending.iterator();
            while (iterator.hasNext()) {
                PendingString old = iterator.next();
                // Only the newest entry per target and listener pair is kept; two entries with a
                // null target and the same listener also count as the same pair.
                if (old.mTarget == pending.mTarget && old.mListener == pending.mListener) {
                    iterator.remove();
                }
            }
            mPending.add(pending);
        }
    }

    private static String getLanguageCode() {
        CountryLocalData data = ConfigurationStore.getConfiguration();
        if (data != null && data.getLanguage() != null) {
            return data.getLanguage().getLanCode();
        }
        // Without a configured language, the device locale's string, such as es_MX, is the
        // language code.
        return Locale.getDefault().toString();
    }

    private HashMap<String, String> getStrings() {
        String language = getLanguageCode();
        if (mStrings == null || !TextUtils.equals(language, mStringsLanguage)) {
            mStrings = SharedPreferencesData.getTranslatedStrings(language);
            mStringsLanguage = language;
        }
        return mStrings;
    }

    private String getTranslation(String key) {
        HashMap<String, String> strings = getStrings();
        // Keys are upper-cased with Locale.US so that lookups do not depend on the device locale's
        // case rules.
        return strings != null && key != null ? strings.get(key.toUpperCase(Locale.US)) : null;
    }

    private String getText(Context context, int resId, Object... params) {
        // The resource entry name, for example NEXTGEN_SAVE, is the server key; the local string
        // is used when the server has no text for it.
        String value = getTranslation(context.getResources().getResourceEntryName(resId));
        if (TextUtils.isEmpty(value)) {
            value = context.getString(resId);
        }
        if (params != null && params.length > 0) {
            // Formatting happens after the text is chosen, so a translation needs the same format
            // specifiers as the local string.
            value = String.format(value, params);
        }
        return value;
    }

    private String getServerText(Context context, String key) {
        String value = getTranslation(key);
        if (TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
            // A server key that is also a string resource name falls back to that resource; resId
            // 0 means there is none, and the value stays null or empty.
            int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
            if (resId != 0) {
                value = context.getString(resId);
            }
        }
        return value;
    }

    /**
     * A text that is a key itself stays as it is; else the NEXTGEN_ resource with this local text
     * gives the key.
     */
    private String getKeyForText(Context context, String text) {
        HashMap<String, String> strings = getStrings();
        // A text that already is a server key, in any case, is returned as it is.
        if (text == null || (strings != null && strings.containsKey(text.toUpperCase(Locale.US)))) {
            return text;
        }
        String locale = Locale.getDefault().toString();
        if (mKeysByText == null || !locale.equals(mKeysLocale)) {
            mKeysByText = new HashMap<String, String>();
            mKeysLocale = locale;
            // Every R.string field is read by reflection once per locale, and only NEXTGEN_ names
            // are mapped; when two resources share a text, the field read later wins.
            for (Field field : R.string.class.getFields()) {
                if (field.getName().startsWith(KEY_PREFIX)) {
                    try {
                        mKeysByText.put(context.getString(field.getInt(null)), field.getName());
                    } catch (Exception e) {
                        // a resource that can't be read has no text to match
                    }
                }
            }
        }
        // A text with no matching resource is returned as the key itself, so getTranslation looks
        // it up directly.
        String key = mKeysByText.get(text);
        return key != null ? key : text;
    }

    /**
     * Holds everything needed to redo the original call; as an inner class, deliver can use the
     * outer lookups.
     */
    private class PendingString {
        private final Context mContext;
        private final TextView mTarget;
        private final TranslationListener mListener;
        private final int mResId;
        private final String mKey;
        private final boolean mIsShownText;
        private final Object[] mParams;

        PendingString(Context context, TextView target, TranslationListener listener, int resId, String key,
                      boolean isShownText, Object[] params) {
            mContext = context;
            mTarget = target;
            mListener = listener;
            mResId = resId;
            mKey = key;
            mIsShownText = isShownText;
            mParams = params;
        }

        void deliver() {
            String value;
            // A non-zero resource id marks a loadString(resId) entry; otherwise mIsShownText tells
            // getTranslatedString texts apart from server keys.
            if (mResId != 0) {
                value = getText(mContext, mResId, mParams);
            } else if (mIsShownText) {
                value = getTranslation(getKeyForText(mContext, mKey));
            } else {
                value = getServerText(mContext, mKey);
            }
            // Empty results are not delivered, so a text already shown stays when there is still
            // no translation.
            if (!TextUtils.isEmpty(value)) {
                if (mTarget != null) {
                    mTarget.setText(value);
                }
                if (mListener != null) {
                    mListener.onStringTranslated(value);
                }
            }
        }
    }
}
