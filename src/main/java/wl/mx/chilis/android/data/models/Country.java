/*
 * Country entry read by Gson and passed between components as a Parcel, identified by its code.
 * Equality and hashing use the code, while display text and sort order use the title. Image and
 * URL start as empty strings rather than null. The Parcel constructor reads the six strings in the
 * order writeToParcel writes them.
 */
package wl.mx.chilis.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Country implements Comparable<Country>, Parcelable {

    @SerializedName("code")
    private String mCode;

    @SerializedName("currency_code")
    private String mCurrencyCode;

    @SerializedName("brand")
    private String mBrand;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("image")
    private String mImageUrl = "";

    @SerializedName("url")
    private String mUrl = "";

    public String getCode() {
        return mCode;
    }

    // Returns the code, which doubles as the country's id.
    public String getId() {
        return mCode;
    }

    public void setCode(final String code) {
        mCode = code;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public void setCurrencyCode(final String currencyCode) {
        mCurrencyCode = currencyCode;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(final String title) {
        mTitle = title;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(final String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(final String url) {
        mUrl = url;
    }

    public Country() {

    }

    public Country(final String code, final String currencyCode, final String brand, final String title, final String imageUrl, final String url) {
        mCode = code;
        mCurrencyCode = currencyCode;
        mBrand = brand;
        mTitle = title;
        mImageUrl = imageUrl;
        mUrl = url;
    }

    // Copy constructor. A null source leaves every field at its default: null for code, currency
    // and title, and empty for image and URL.
    public Country(final Country data) {
        if (data != null) {
            mCode = data.getCode();
            mCurrencyCode = data.getCurrencyCode();
            mTitle = data.getTitle();
            mImageUrl = data.getImageUrl();
            mUrl = data.getUrl();
        }
    }

    public Country(final Parcel in) {
        mCode = in.readString();
        mCurrencyCode = in.readString();
        mBrand = in.readString();
        mTitle = in.readString();
        mImageUrl = in.readString();
        mUrl = in.readString();
    }

    // Orders by title, ignoring case by upper-casing both titles in the default locale; a null
    // argument or a null title on either side compares as 0. Example: "brasil" and "Argentina"
    // become "BRASIL" and "ARGENTINA", so Argentina sorts first.
    @Override
    public int compareTo(final Country arg0) {
        if (arg0 != null && arg0.mTitle != null && mTitle != null) {
            return mTitle.toUpperCase(Locale.getDefault()).compareTo(arg0.mTitle.toUpperCase(Locale.getDefault()));
        } else {
            return 0;
        }
    }

    // Returns the title as is, which is null when no title was set.
    @Override
    public String toString() {
        return mTitle;
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {

        @Override
        public Country createFromParcel(final Parcel source) {
            return new Country(source);
        }

        @Override
        public Country[] newArray(final int size) {
            return new Country[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mCode);
        dest.writeString(mCurrencyCode);
        dest.writeString(mBrand);
        dest.writeString(mTitle);
        dest.writeString(mImageUrl);
        dest.writeString(mUrl);
    }

    // Uses the code's hash, and without a code falls back to Object's identity hash.
    @Override
    public int hashCode() {
        int hashcode = 0;
        if (mCode != null) {
            hashcode = mCode.hashCode();
        } else {
            hashcode = super.hashCode();
        }
        return hashcode;
    }

    // Equal when both codes match under TextUtils.equals, which also counts two null codes as
    // equal; any non-Country object, including null, is unequal.
    @Override
    public boolean equals(final Object o) {
        return o instanceof Country ? TextUtils.equals(mCode, ((Country) o).mCode) : false;
    }
}
