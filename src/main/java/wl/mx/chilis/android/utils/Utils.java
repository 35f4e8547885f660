package wl.mx.chilis.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.util.SparseArrayCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.City;
import wl.mx.chilis.android.data.models.Country;
import wl.mx.chilis.android.data.models.Language;
import wl.mx.chilis.android.data.models.configuration.ApiConfiguration;
import wl.mx.chilis.android.data.models.configuration.FormElement;
import wl.mx.chilis.android.data.models.vendors.ListElement;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.net.requests.GetCountryRequest;
import wl.mx.chilis.android.utils.serverUtils.Network;

public abstract class Utils {

    public static final int PASS_MIN_LENGTH = 4;

    private static DecimalFormat mFormatter;
    private static DecimalFormatSymbols mDecimalFormatSymbols;
    private static String mDecimalFormatLanguage = null;

    public static Country getCountryWithCode(String countryCode, Collection<Country> countries) {
        Country ret = null;
        if (countryCode == null) {
            countryCode = SharedPreferencesData.getCountryCode();
        }
        if (countries != null && countryCode != null) {
            for (Country current : countries) {
                if (countryCode.equalsIgnoreCase(current.getCode())) {
                    ret = current;
                    break;
                }
            }
        }
        return ret;
    }

    public static String getUserCountry(Context context) {
        boolean useDeviceLocale = true;
        String country = null;

        try {
            if (useDeviceLocale) {
                country = context.getResources().getConfiguration().locale.getCountry();
            }
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                country = simCountry.toLowerCase(Locale.US);
            }
            if (country == null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // device is not 3G (would be unreliable)
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    country = networkCountry.toLowerCase(Locale.US);
                }
            }
        }
        catch (Exception e) {
            country = null;
        }
        return country;
    }

    public static City getCityWithId(int id, Collection<City> cities) {
        City ret = null;
        if (cities != null) {
            for (City current : cities) {
                if (current.getId() == id) {
                    ret = current;
                    break;
                }
            }
        }
        return ret;
    }

    public static Language getLanguageWithPartialCode(String languageCode, Collection<Language> languages) {
        Language ret = null;
        if (languages != null && languageCode != null) {
            for (Language current : languages) {
                if (languageCode.equalsIgnoreCase(current.getLanCode().substring(0,2))) {
                    ret = current;
                    break;
                }
            }
        }
        return ret;
    }

    public static Language getLanguageWithCode(String languageCode, Collection<Language> languages) {
        Language ret = null;
        if (languages != null && languageCode != null) {
            for (Language current : languages) {
                if (languageCode.equalsIgnoreCase(current.getLanCode())) {
                    ret = current;
                    break;
                }
            }
        }
        return ret;
    }

    public static int getLowestId(SparseArrayCompat<ArrayList<Area>> mapAreas) {
        int ret;
        if (mapAreas == null) {
            ret = 0;
        } else {
            ret = Integer.MAX_VALUE;
            for (int i = 0; i < mapAreas.size(); i++) {
                if (mapAreas.keyAt(i) < ret) {
                    ret = mapAreas.keyAt(i);
                }
            }
            if (ret == Integer.MAX_VALUE) {
                ret = 0;
            }
        }
        return ret;
    }

    public static boolean isSubAreaRequired(Area selectedDistrict, ApiConfiguration conf) {
        if (conf != null && conf.isHasArea() && conf.isHasDistrict() && selectedDistrict != null) {
            ArrayList<Area> subAreaList = selectedDistrict.getSubAreas();
            return subAreaList != null && subAreaList.size() != 0;
        } else {
            return true;
        }
    }

    public static boolean isCountryField(ArrayList<String> types) {
        if (types != null) {
            for (String type : types) {
                if (type.equals("country")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isCityField(ArrayList<String> types) {
        if (types != null) {
            for (String type : types) {
                if (type.equals("locality")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isPostalCodeField(ArrayList<String> types) {
        if (types != null) {
            for (String type : types) {
                if (type.equals("postal_code")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isStreetField(ArrayList<String> types) {
        if (types != null) {
            for (String type : types) {
                if (type.equals("route") || type.equals("street_address")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String clearPunctuationMarks(String str) {
        if (!TextUtils.isEmpty(str)) {
            int length = str.length();
            StringBuilder sb = new StringBuilder();
            char current;
            for (int i = 0; i < length; i++) {
                current = str.charAt(i);
                if (Character.isLetterOrDigit(current)) {
                    sb.append(current);
                }
            }
            str = sb.toString();
        }
        return str;
    }

    public static String removeAccents(String str) {
        if (str == null) {
            return null;
        }
        str = Normalizer.normalize(str, Normalizer.Form.NFD);
        if (str != null) {
            int length = str.length();
            StringBuilder sb = new StringBuilder();
            char current;
            int type;
            for (int i = 0; i < length; i++) {
                current = str.charAt(i);
                type = Character.getType(current);
                if (type != Character.NON_SPACING_MARK && type != Character.COMBINING_SPACING_MARK && type != Character.ENCLOSING_MARK) {
                    sb.append(current);
                }
            }
            str = sb.toString();
        }
        return str;
    }

    public static City getLocalCity(String googleCityName, ArrayList<City> mCitiesList) {
        City ret = null;
        if (googleCityName != null && mCitiesList != null) {
            googleCityName = removeAccents(googleCityName);
            for (City currentCity : mCitiesList) {
                String currentCityName = removeAccents(currentCity.getTitle());
                if (googleCityName.startsWith(currentCityName) || currentCityName.startsWith(googleCityName)) {
                    ret = currentCity;
                    break;
                }
            }
            if (ret == null) {
                for (City currentCity : mCitiesList) {
                    String currentCityName = removeAccents(currentCity.getTitle());
                    if (googleCityName.contains(currentCityName) || currentCityName.contains(googleCityName)) {
                        ret = currentCity;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    public static Country getLocalCountry(String googleCountryName, String googleCountryCode, ArrayList<Country> mCountriesList) {
        Country ret = null;
        if (mCountriesList != null) {

            if (googleCountryCode != null) {
                googleCountryCode = googleCountryCode.toLowerCase(Locale.getDefault());
                for (Country currentCountry : mCountriesList) {
                    String currentCountryCode = currentCountry.getCode().toLowerCase(Locale.getDefault());
                    if (currentCountryCode.equals(googleCountryCode)) {
                        ret = currentCountry;
                        break;
                    }
                }
            }

            if (ret == null && googleCountryName != null) {
                googleCountryName = removeAccents(googleCountryName);
                for (Country currentCountry : mCountriesList) {
                    String currentCountryName = removeAccents(currentCountry.getTitle());
                    if (googleCountryName.startsWith(currentCountryName) || currentCountryName.startsWith(googleCountryName)) {
                        ret = currentCountry;
                        break;
                    }
                }
                if (ret == null) {
                    for (Country currentCountry : mCountriesList) {
                        String currentCountryName = removeAccents(currentCountry.getTitle());
                        if (googleCountryName.contains(currentCountryName) || currentCountryName.contains(googleCountryName)) {
                            ret = currentCountry;
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    @SuppressLint("NewApi")
    public static boolean setLocaleLanguage(Language language, Context context) {
        boolean ret = false;
        if (language != null) {
            String newLanguageCode = language.getRealLanguageCode();
            if (!TextUtils.isEmpty(newLanguageCode)) {
                String newCountryCode = Language.getCountryCodeLanguage(language.getLanCode());
                Locale currentLocale = Locale.getDefault();
                if (!TextUtils.equals(newLanguageCode, currentLocale.getLanguage()) || !TextUtils.equals(newCountryCode, currentLocale.getCountry())) {
                    Locale locale = new Locale(newLanguageCode, newCountryCode);
                    Locale.setDefault(locale);
                    Resources resources1 = context.getResources();
                    Configuration config = resources1.getConfiguration();
                    if (Build.VERSION.SDK_INT >= 17) {
                        config.setLocale(locale);
                    } else {
                        config.locale = locale;
                    }
                    Resources resources2 = context.getResources();
                    resources2.updateConfiguration(config, context.getResources().getDisplayMetrics());
                    Listeners.FPLoadingListener loadingListener = null;
                    if (context instanceof Listeners.FPLoadingListener) {
                        loadingListener = (Listeners.FPLoadingListener)context;
                    }
                    TranslationUtils.getInstance().reloadData(loadingListener);
                    ret = true;
                }
            }
        }
        return ret;
    }

    public static void cancelAllRequests() {
        cancelAllRequestsContainingTag("");
    }

    public static void cancelAllRequestsContainingTag(final String tag) {
        Network.getQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                String requestTag = (String) request.getTag();
                return (TextUtils.isEmpty(tag) || (requestTag != null && requestTag.contains(tag))) && !request.hasHadResponseDelivered();
            }
        });
    }

    public static void cancelAllRequests(final String tag) {
        Network.getQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return (tag == null || tag.equals(request.getTag())) && !request.hasHadResponseDelivered();
            }
        });
    }

    public static String formatCurrency(Double currency) {
        String ret = null;
        ApiConfiguration conf = ConfigurationStore.getConfiguration().getApiConfiguration();
        if (currency == null || currency < 0) {
            currency = (double) 0;
        }
        if (conf != null && conf.getCurrencySymbol() != null) {
            if (mDecimalFormatSymbols == null || !Locale.getDefault().getLanguage().equals(mDecimalFormatLanguage)) {
                Locale locale = Locale.getDefault();
                mDecimalFormatSymbols = DecimalFormatSymbols.getInstance(locale);
                mDecimalFormatLanguage = Locale.getDefault().getLanguage();
                mFormatter = new DecimalFormat();
            }

            mDecimalFormatSymbols.setCurrencySymbol(conf.getCurrencySymbol()); // Don't use null.
            if (conf.getDecimalSeparator() != '\u0000') {
                mDecimalFormatSymbols.setDecimalSeparator(conf.getDecimalSeparator());
            }

            if (conf.getThousandsSeparator() != '\u0000') {
                mDecimalFormatSymbols.setGroupingSeparator(conf.getThousandsSeparator());
            }

            int decimalPlaces = conf.getDecimalDigits();
            String pattern = "#,###";
            if (decimalPlaces > 0) {
                pattern = "#,##0.";
                for (int i = 0; i < decimalPlaces; i++) {
                    pattern += "0";
                }
            }

            mFormatter.applyPattern(pattern);
            mFormatter.setDecimalFormatSymbols(mDecimalFormatSymbols);
            ret = mFormatter.format(currency);

            // drop trailing zero decimals
            if (ret.endsWith(conf.getDecimalSeparator() + "00")) {
                ret = ret.substring(0, ret.length() - 3);
            } else if (ret.endsWith(conf.getDecimalSeparator() + "0")) {
                ret = ret.substring(0, ret.length() - 2);
            }
            if ("right".equalsIgnoreCase(conf.getCurrencySymbolPosition())) {
                ret += " " + conf.getCurrencySymbol();
            } else {
                ret = conf.getCurrencySymbol() + " " + ret;
            }
        }
        return ret;
    }

    public static ArrayList<Vendor> sortVendors(ArrayList<Vendor> source, int sortCategory) {
        if (source != null) {
            Collections.sort(source, getComparator(sortCategory));
        }
        return source;
    }

    private static Comparator<Vendor> getComparator(final int sortCategory) {
        Comparator<Vendor> mainComparator = (new Comparator<Vendor>() {
            public int compare(Vendor lvendor, Vendor rvendor) {
                if (null != lvendor && null != rvendor) {
                    // delivering vendors come first, then the sort category applies
                    if ((lvendor.isDelivering() == true && rvendor.isDelivering() == true) ||
                            ((lvendor.isDelivering() == false && rvendor.isDelivering() == false))) {
                        switch (sortCategory) {
                            case R.string.NEXTGEN_RATING_ASCENDING:
                                return ((Double) lvendor.getRating()).compareTo(rvendor.getRating());
                            case R.string.NEXTGEN_RATING_DESCENDING:
                                return ((Double) rvendor.getRating()).compareTo(lvendor.getRating());
                            case R.string.NEXTGEN_MIN_ORDER:
                                return ((Double) lvendor.getMinOrderAmount()).compareTo(rvendor.getMinOrderAmount());
                            case R.string.NEXTGEN_DELIVERY_FEE:
                                return ((Double) lvendor.getMinDeliveryFee()).compareTo(rvendor.getMinDeliveryFee());
                            case R.string.NEXTGEN_DELIVERY_TIME:
                                return ((Integer) lvendor.getMinDeliveryTime()).compareTo(rvendor.getMinDeliveryTime());
                            case R.string.NEXTGEN_TITLE_ASCENDING:
                                if (lvendor.getName() != null && rvendor.getName() != null) {
                                    return lvendor.getName().compareTo(rvendor.getName());
                                } else if (rvendor.getName() == null) {
                                    return lvendor.getName() == null ? 0 : -1;
                                } else {
                                    return 1;
                                }
                            case R.string.NEXTGEN_TITLE_DESCENDING:
                                if (rvendor.getName() != null && lvendor.getName() != null) {
                                    return rvendor.getName().compareTo(lvendor.getName());
                                } else if (lvendor.getName() == null) {
                                    return rvendor.getName() == null ? 0 : -1;
                                } else {
                                    return 1;
                                }
                        }
                    } else {
                        return lvendor.isDelivering()?-1:1;
                    }

                }
                return 0;
            }
        });

        return mainComparator;
    }

    public static boolean isPasswordValid(String password) {
        return password != null && password.length() >= PASS_MIN_LENGTH;
    }

    public static final String encryptMD5(String password) {
        String ret = "";
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("MD5");
            md.update(password.getBytes());

            byte[] digested = md.digest();
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < digested.length; i++) {
                String hexString = Integer.toHexString(0xFF & digested[i]);
                while (hexString.length() < 2) {
                    hexString = 0 + hexString;
                }

                sb.append(hexString);
            }

            ret = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static <T> boolean areListsEqual(List<T> list1, List<T> list2) {
        boolean ret = false;
        if (list1 != null && list2 != null) {
            if (list1.size() == list2.size()) {
                int pos = 0;
                for (T current : list1) {
                    if (current.equals(list2.get(pos++))) {
                        continue;
                    } else {
                        return ret;
                    }
                }
                ret = list1.containsAll(list2);
            }
        } else if (list1 == null && list2 == null) {
            ret = true;
        }
        return ret;
    }

    public static void showToast(Context context, int textResource) {
        if (context != null) {
            String translation = TranslationUtils.getInstance().loadString(context, null, null, textResource);
            showTranslatedToast(context, translation);
        }
    }

    public static void showToast(Context context, int textResource, Object... args) {
        if (context != null) {
            String translation = TranslationUtils.getInstance().loadString(context, null, null, textResource, args);
            showTranslatedToast(context, translation);
        }
    }

    public static void showToast(Context context, String textServerResource) {
        if (context != null) {
            String translation = TranslationUtils.getInstance().loadString(context, null, null, textServerResource);
            showTranslatedToast(context, translation);
        }
    }

    public static void showTranslatedToast(Context context, String translatedText) {
        if (context != null && !TextUtils.isEmpty(translatedText)) {
            Toast.makeText(context, translatedText, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showKeyboard(Context context, View view) {
        if (context != null && view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        if (context != null && view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int getResId(String variableName) {
        try {
            Class<?> res = R.drawable.class;
            Field field = res.getField(variableName);
            return field.getInt(null);
        }
        catch (Exception e) {
            return -1;
        }
    }

    public static boolean isOldVersion() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    public static String getTimeZone(Vendor vendor) {
        String ret;
        if (vendor != null && vendor.getMetaData() != null && vendor.getMetaData().getTimeZone() != null) {
            ret = vendor.getMetaData().getTimeZone();
        } else if (ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration().getTimeZone() != null) {
            ret = ConfigurationStore.getConfiguration().getApiConfiguration().getTimeZone();
        } else {
            ret = Time.getCurrentTimezone();
        }

        return ret;
    }

    public static boolean isPhoneValid(String phoneNumber) {
        boolean ret;
        if (phoneNumber == null || phoneNumber.length() == 0) {
            ret = false;
        } else {
            ret = true;
            if (ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration().getCustomerConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration().getCustomerConfiguration().getFormElements() != null) {
                ret = false;
                ArrayList<FormElement> configuration = ConfigurationStore.getConfiguration().getApiConfiguration().getCustomerConfiguration().getFormElements();
                for (FormElement config : configuration) {
                    if ("mobile_number".equalsIgnoreCase(config.getFieldName())) {
                        if (config.getValidation() != null) {
                            Pattern pattern = Pattern.compile(config.getValidation());
                            if (pattern != null) {
                                Matcher matcher = pattern.matcher(phoneNumber);
                                ret = matcher.matches();
                            }
                        } else {
                            ret = true;
                        }
                    }
                }
            }
        }
        return ret;
    }

    public static <T extends ListElement> T getListElementViaId(List<T> availableOptions, int id) {

        if (availableOptions != null) {
            for (T elem : availableOptions) {
                if (elem.getId() == id) {
                    return elem;
                }
            }
        }

        return null;
    }

    public static String getElementIgnoreCase(ArrayList<String> types, String argument) {

        String res = null;
        for (String type : types) {
            if (type.equalsIgnoreCase(argument)) {
                 res=type;
            }
        }

        return res;
    }

    public static void checkClosed(Listeners.FPLoadingListener listener) {
        if (ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration().getCountry() != null) {
            // request the countries list again to get exact status of the vendors
            GetCountryRequest getVendorCheck = new GetCountryRequest(listener, true, ConfigurationStore.getConfiguration().getCountry().getCode());
            getVendorCheck.setShowClosed(true);
            getVendorCheck.start();
        }
    }

    public static boolean areObjectsEqual(Object o1, Object o2) {
        return (o1 == null && o2 == null) || ((o1 != null || o2 == null) && o1.equals(o2));
    }

    public static String getCurrencyCode(String countryISO) {
        String currencyCode = null;
        try {
            if (ConfigurationStore.getConfiguration() != null &&
                    ConfigurationStore.getConfiguration().getApiConfiguration() != null) {
                currencyCode = ConfigurationStore.getConfiguration().getApiConfiguration().getCurrencyIsoSymbol();
            }
            if (currencyCode == null) {
                Locale locale = new Locale("", countryISO);
                currencyCode = Currency.getInstance(locale).getCurrencyCode();
            }
        } catch (IllegalArgumentException e) { } // Catch unknown currencies
        return currencyCode;
    }
}
