/*
 * Holds a country code and its phone dialing prefix as loaded by Gson, and derives a readable
 * country name from the code when none was set.
 */
package wl.mx.chilis.android.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class MobileCountryCode {
    @SerializedName("countryCode")
    private String mCode;
    @SerializedName("mobileCode")
    private String mMobileCode;
    private String mCountryName;

    public MobileCountryCode() {
    }

    public MobileCountryCode(String code, String mobileCode, String name) {
        mCode = code;
        mMobileCode = mobileCode;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getMobileCode() {
        return mMobileCode;
    }

    public void setMobileCode(String mobileCode) {
        mMobileCode = mobileCode;
    }

    /**
     * Builds a Locale with an empty language and the code as its region. It caches that Locale's
     * display name in the default locale and returns the cached value on later calls.
     * setCountryName replaces the cached value.
     */
    public String getCountryName() {
        if (mCountryName == null) {
            Locale loc = new Locale("", getCode());
            mCountryName = loc.getDisplayCountry();
        }
        return mCountryName;
    }

    public void setCountryName(String countryName) {
        mCountryName = countryName;
    }
}
