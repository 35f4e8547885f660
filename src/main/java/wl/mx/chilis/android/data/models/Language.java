/*
 * Models a language loaded by Gson (id, display name and code) and splits its code into a language
 * part and a country part. LANGUAGE_BROKER rewrites certain codes to another code before the
 * language part is taken. The country part is read straight from the stored code. Equality and
 * hashing both use the id and the code.
 */
package wl.mx.chilis.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;

import com.google.gson.annotations.SerializedName;

public class Language implements Parcelable {

    /**
     * Keyed by the exact code. A code missing from the map is used unchanged.
     */
    private static final ArrayMap<String, String> LANGUAGE_BROKER = new ArrayMap<>();

    static {
        LANGUAGE_BROKER.put("ar_AR", "es_AR");
        LANGUAGE_BROKER.put("br_BR", "pt_BR");
        LANGUAGE_BROKER.put("cl_CL", "es_CL");
        LANGUAGE_BROKER.put("co_CO", "es_CO");
        LANGUAGE_BROKER.put("cz_CZ", "cs_CZ");
        LANGUAGE_BROKER.put("my_MY", "ms_MY");
        LANGUAGE_BROKER.put("ch_MY", "zh_MY");
        LANGUAGE_BROKER.put("mx_MX", "es_MX");
        LANGUAGE_BROKER.put("pe_PE", "es_PE");
        LANGUAGE_BROKER.put("sa_SA", "ar_SA");
        LANGUAGE_BROKER.put("tw_TW", "zh_TW");
        LANGUAGE_BROKER.put("ua_UA", "uk_US");
        LANGUAGE_BROKER.put("ve_VE", "es_VE");
        LANGUAGE_BROKER.put("ae_AE", "ar_AE");
        LANGUAGE_BROKER.put("vn_VN", "vi_VN");
        LANGUAGE_BROKER.put("cn_SG", "zh_SG");
    }

    @SerializedName("language_id")
    private int mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("language_code")
    private String mCode;

    public Language() {
    }

    public Language(String code, String title, int id) {
        mCode = code;
        mName = title;
        mId = id;
    }

    public String getLanCode() {
        return mCode;
    }

    public String getRealLanguageCode() {
        return getLanguageKey(mCode);
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getLanguageCountryCode(){
        return getCountryCodeLanguage(mCode);
    }

    public void setCode(String code) {
        this.mCode = code;
    }

    public String getTitle() {
        return mName;
    }

    public void setTitle(String title) {
        this.mName = title;
    }

    /**
     * Null gives an empty string. A code is first replaced through LANGUAGE_BROKER, then cut at
     * the first underscore. So "mx_MX" becomes "es_MX" and then "es", "en_US" gives "en", and
     * "fr", with no underscore, is returned as is.
     */
    public static String getLanguageKey(String lang) {
        String result = "";
        if (lang != null) {
            if (LANGUAGE_BROKER.containsKey(lang)) {
                lang = LANGUAGE_BROKER.get(lang);
            }
            if (lang.contains("_")) {
                result = lang.substring(0, lang.indexOf("_"));
            } else {
                result = lang;
            }
        }
        return result;
    }

    /**
     * Takes everything after the first underscore and skips the broker mapping. So "mx_MX" gives
     * "MX", "fr" gives "fr", and null gives an empty string.
     */
    public static String getCountryCodeLanguage(String lang) {
        String result = "";
        if (lang != null) {
            if (lang.contains("_")) {
                result = lang.substring(lang.indexOf("_") + 1, lang.length());
            } else {
                result = lang;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return mName;
    }

    @Override
    public int hashCode() {
        // Hashes the id and code joined by an underscore, the same fields equals compares, so
        // equal languages hash alike.
        return String.valueOf(mId + "_" + mCode).hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Language ? (mId == ((Language) o).mId && mCode.equals(((Language) o).mCode)) : false;
    }

    /**
     * Reads id, name and code in the order writeToParcel writes them.
     */
    public Language(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mCode);
    }

    public static final Creator<Language> CREATOR = new Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel source) {
            return new Language(source);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };
}
