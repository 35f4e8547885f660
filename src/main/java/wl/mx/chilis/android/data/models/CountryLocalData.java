/*
 * Holds a chosen location and locale context (country, city, three kinds of area, API
 * configuration and language) as one value that can be passed between Android components through a
 * Parcel. getSelectedArea decides which of the address and sub areas to use, taking the
 * configuration's isHasAddress flag into account. Equality rests on the ids of the six location
 * and language parts. Two instances with the same ids therefore compare equal even when their
 * configurations differ. clone gives a new holder that shares the same part objects.
 */
package wl.mx.chilis.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import wl.mx.chilis.android.data.models.configuration.ApiConfiguration;

public class CountryLocalData implements Parcelable {

    private Country mCountry;
    private City mCity;
    private Area mMainArea;
    private Area mSubArea;
    private Area mAddressArea;
    private ApiConfiguration mApiConfiguration;
    private Language mLanguage;

    public Country getCountry() {
        return mCountry;
    }

    public void setCountry(Country country) {
        mCountry = country;
    }

    public City getCity() {
        return mCity;
    }

    public void setCity(City city) {
        mCity = city;
    }

    public Area getMainArea() {
        return mMainArea;
    }

    public void setMainArea(Area mainArea) {
        mMainArea = mainArea;
    }

    public Area getSubArea() {
        return mSubArea;
    }

    public void setSubArea(Area area) {
        mSubArea = area;
    }

    public void setAddressArea(Area area) {
        mAddressArea = area;
    }

    public Area getAddressArea() {
        return mAddressArea;
    }

    /**
     * Prefers mAddressArea when it is set. Otherwise it falls back to mSubArea, unless the
     * configuration reports isHasAddress, in which case the result stays null. With no address
     * area and isHasAddress true, the result is null. With no configuration at all, the sub area
     * is returned.
     */
    public Area getSelectedArea() {
        Area selectedArea = null;
        boolean isUnitedKingdom = mApiConfiguration != null && mApiConfiguration.isHasAddress();
        if (mAddressArea != null) {
            selectedArea = mAddressArea;
        }
        if (!isUnitedKingdom && selectedArea == null) {
            selectedArea = mSubArea;
        }
        return selectedArea;
    }

    public ApiConfiguration getApiConfiguration() {
        return mApiConfiguration;
    }

    public void setConfiguration(ApiConfiguration configuration) {
        mApiConfiguration = configuration;
    }

    public Language getLanguage() {
        return mLanguage;
    }

    public void setLanguage(Language language) {
        mLanguage = language;
    }

    @Override
    public int hashCode() {
        // Joins the ids in a fixed order, each followed by "_", using an empty string for a
        // missing part, then hashes that string. With only a country of id 5 set, the key is
        // "_____5_". mApiConfiguration is not part of the key.
        String hash = "";
        // ADD IDs
        hash += ((mAddressArea != null ? mAddressArea.getId() : "") + "_");
        hash += ((mSubArea != null ? mSubArea.getId() : "") + "_");
        hash += ((mMainArea != null ? mMainArea.getId() : "") + "_");
        hash += ((mCity != null ? mCity.getId() : "") + "_");
        hash += ((mLanguage != null ? mLanguage.getId() : "") + "_");
        hash += ((mCountry != null ? mCountry.getId() : "") + "_");
        return hash.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Two CountryLocalData objects count as equal when their hash codes match. Any other
        // object, including null, falls through to Object identity and so is unequal.
        return o instanceof CountryLocalData ? hashCode() == o.hashCode() : super.equals(o);
    }

    public CountryLocalData() {
    }

    /**
     * Reads the seven fields in exactly the order writeToParcel writes them. Changing one order
     * without the other would put values into the wrong fields.
     */
    public CountryLocalData(Parcel in) {
        mCountry = in.readParcelable(Country.class.getClassLoader());
        mCity = in.readParcelable(City.class.getClassLoader());
        mMainArea = in.readParcelable(Area.class.getClassLoader());
        mSubArea = in.readParcelable(Area.class.getClassLoader());
        mAddressArea = in.readParcelable(Area.class.getClassLoader());
        mApiConfiguration = in.readParcelable(ApiConfiguration.class.getClassLoader());
        mLanguage = in.readParcelable(Language.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mCountry, flags);
        dest.writeParcelable(mCity, flags);
        dest.writeParcelable(mMainArea, flags);
        dest.writeParcelable(mSubArea, flags);
        dest.writeParcelable(mAddressArea, flags);
        dest.writeParcelable(mApiConfiguration, flags);
        dest.writeParcelable(mLanguage, flags);
    }

    public static final Creator<CountryLocalData> CREATOR = new Creator<CountryLocalData>() {
        @Override
        public CountryLocalData createFromParcel(Parcel source) {
            return new CountryLocalData(source);
        }

        @Override
        public CountryLocalData[] newArray(int size) {
            return new CountryLocalData[size];
        }
    };

    @Override
    public CountryLocalData clone() {
        // Copies references only, so the clone and the original share the same Country, City,
        // Area, configuration and Language instances.
        CountryLocalData data = new CountryLocalData();
        data.mApiConfiguration = mApiConfiguration;
        data.mSubArea = mSubArea;
        data.mAddressArea = mAddressArea;
        data.mCity = mCity;
        data.mCountry = mCountry;
        data.mLanguage = mLanguage;
        data.mMainArea = mMainArea;
        return data;
    }
}
