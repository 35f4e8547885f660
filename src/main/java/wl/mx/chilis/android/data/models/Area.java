/*
 * Represents a delivery location, either an area known by a positive id or a point given by
 * coordinates. Gson fills it from JSON, it travels between components as a Parcel, and toJson
 * turns it into the location object of a request. Its display text and its JSON form both depend
 * on flags read from the app-wide ConfigurationStore. Equality and hashing switch between id and
 * coordinates depending on whether the id is positive. The Parcel constructor reads fields in the
 * order writeToParcel writes them.
 */
package wl.mx.chilis.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import wl.mx.chilis.android.data.models.vendors.ListElement;
import wl.mx.chilis.android.utils.ConfigurationStore;

public class Area implements Parcelable, Comparable<Area>, ListElement {

    @SerializedName("id")
    private int mId;

    @SerializedName("city")
    private String mCity;

    @SerializedName("district")
    private String mDistrict;

    @SerializedName("street")
    private String mStreet;

    @SerializedName("house_number")
    private String mHouseNumber;

    @SerializedName("post_code")
    private String mPostCode;

    @SerializedName("name")
    private String mName;

    /**
     * The coordinates are boxed so that a missing value stays null; the AsPrimitive getters turn
     * null into 0.
     */
    @SerializedName("latitude")
    private Double mLatitude;

    @SerializedName("longitude")
    private Double mLongitude;

    /**
     * Child areas are parcelled as a list of Area values, which is why the Parcel constructor
     * passes Area's class loader to readArrayList.
     */
    @SerializedName("sub_areas")
    private ArrayList<Area> mSubAreas;

    @SerializedName("formatted_address")
    private String mFormattedAddress;

    @SerializedName("extended_details_id")
    private String mExtendedDetailsId;

    @SerializedName("city_id")
    private int mCityId;

    /**
     * Has a getter but no setter, so only Gson or the Parcel constructor sets it.
     */
    @SerializedName("area_id")
    private int mAreaId;

    public String getCity() {
        return mCity;
    }

    public void setCity(final String city) {
        mCity = city;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public void setDistrict(final String district) {
        mDistrict = district;
    }

    public String getStreet() {
        return mStreet;
    }

    public void setStreet(final String street) {
        mStreet = street;
    }

    public String getHouseNumber() {
        return mHouseNumber;
    }

    public void setHouseNumber(final String houseNumber) {
        mHouseNumber = houseNumber;
    }

    public String getPostCode() {
        return mPostCode;
    }

    public void setPostCode(final String postCode) {
        mPostCode = postCode;
    }

    public String getFormattedAddress() {
        return mFormattedAddress;
    }

    public void setFormattedAddress(final String formattedAddress) {
        mFormattedAddress = formattedAddress;
    }

    public String getExtendedDetailsId() {
        return mExtendedDetailsId;
    }

    public void setExtendedDetailsId(final String extendedDetailsId) {
        mExtendedDetailsId = extendedDetailsId;
    }

    public double getLatitudeAsPrimitive() {
        return mLatitude != null ? mLatitude : 0;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    /**
     * Stores the primitive as a boxed Double, so after any call the coordinate is no longer null.
     */
    public void setLatitude(final double latitude) {
        mLatitude = latitude;
    }

    public double getLongitudeAsPrimitive() {
        return mLongitude != null ? mLongitude : 0;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(final double longitude) {
        mLongitude = longitude;
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setId(final int id) {
        mId = id;
    }

    public ArrayList<Area> getSubAreas() {
        return mSubAreas;
    }

    public void setSubAreas(final ArrayList<Area> subAreas) {
        mSubAreas = subAreas;
    }

    public String getName() {
        return mName;
    }

    public void setName(final String name) {
        mName = name;
    }

    public int getCityId() {
        return mCityId;
    }

    public void setCityId(final int cityId) {
        mCityId = cityId;
    }

    public int getAreaId() {
        return mAreaId;
    }

    /**
     * With the address flag on, shows the formatted address, or the street if that is empty. When
     * the result is still empty, or the flag is off or no configuration is loaded, it falls back
     * to the name. With the flag on, an empty formatted address and an empty name, it returns the
     * street as is, which may be null.
     */
    @Override
    public String toString() {
        String address = "";
        if (ConfigurationStore.getConfiguration() != null &&
                ConfigurationStore.getConfiguration().getApiConfiguration() != null &&
                ConfigurationStore.getConfiguration().getApiConfiguration().isHasAddress()) {
            address = mFormattedAddress;
            if (TextUtils.isEmpty(address)) {//the formatted address is empty! showing the street name instead
                address = mStreet;
            }
        }
        if (TextUtils.isEmpty(address) && !TextUtils.isEmpty(mName)) {
            address = mName;
        }
        return address;
    }

    /**
     * Compares names case-insensitively by upper-casing both in the default locale. When the other
     * area or either name is null it returns 0, treating the pair as equal.
     */
    @Override
    public int compareTo(Area another) {
        int result = 0;
        if (another != null && mName != null && another.mName != null) {
            result = mName.toUpperCase(Locale.getDefault()).compareTo(another.mName.toUpperCase(Locale.getDefault()));
        }
        return result;
    }

    public Area() {

    }

    /**
     * Reads in the same order writeToParcel writes; the sub-area list comes third, right after the
     * name.
     */
    public Area(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mSubAreas = in.readArrayList(Area.class.getClassLoader());
        mCity = in.readString();
        mDistrict = in.readString();
        mStreet = in.readString();
        mHouseNumber = in.readString();
        mPostCode = in.readString();
        mLatitude = (Double) in.readValue(Double.class.getClassLoader());
        mLongitude = (Double) in.readValue(Double.class.getClassLoader());
        mFormattedAddress = in.readString();
        mCityId = in.readInt();
        mAreaId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeList(mSubAreas);
        dest.writeString(mCity);
        dest.writeString(mDistrict);
        dest.writeString(mStreet);
        dest.writeString(mHouseNumber);
        dest.writeString(mPostCode);
        // writeValue keeps the null case of the boxed coordinates, which writeDouble could not
        // carry; readValue restores it on the other side.
        dest.writeValue(mLatitude);
        dest.writeValue(mLongitude);
        dest.writeString(mFormattedAddress);
        dest.writeInt(mCityId);
        dest.writeInt(mAreaId);
    }

    public static final Parcelable.Creator<Area> CREATOR = new Parcelable.Creator<Area>() {

        @Override
        public Area createFromParcel(final Parcel source) {
            return new Area(source);
        }

        @Override
        public Area[] newArray(final int size) {
            return new Area[size];
        }
    };

    /**
     * Builds the location part of a request. In polygon mode, or for an area without a positive
     * id, it sends the coordinates with type "polygon"; otherwise it sends only the id as
     * "area_id" with type "area". Example: id 0 at 19.4, -99.1 gives
     * {"location_type":"polygon","latitude":19.4,"longitude":-99.1}, while id 7 outside polygon
     * mode gives {"location_type":"area","area_id":7}. A null coordinate leaves its key out,
     * because JSONObject.put with null removes the name. A JSONException, raised for a non-finite
     * coordinate, is swallowed and the partly filled object is returned.
     */
    public JSONObject toJson() {
        final JSONObject location = new JSONObject();
        try {
            boolean isLocationPolygon = false;
            if (ConfigurationStore.getConfiguration() != null &&
                    ConfigurationStore.getConfiguration().getApiConfiguration() != null) {
                isLocationPolygon = ConfigurationStore.getConfiguration().getApiConfiguration().isLocationPolygons();
            }
            if (isLocationPolygon || mId <= 0) {
                location.put("location_type", "polygon");
                location.put("latitude", mLatitude);
                location.put("longitude", mLongitude);
            } else {
                location.put("location_type", "area");
                location.put("area_id", mId);
            }
        } catch (final JSONException e) {

        }
        return location;
    }

    /**
     * Keys the hash on the id when it is positive, otherwise on the text of both coordinates. For
     * example, id 0 at 19.4 and -99.1 hashes the string "19.4_-99.1", and missing coordinates give
     * "null_null".
     */
    @Override
    public int hashCode() {
        String hashcode = "";
        if (mId > 0) {
            hashcode += mId;
        } else {
            hashcode += mLatitude + "_" + mLongitude;
        }
        return hashcode.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // With a positive id only the ids are compared; otherwise both coordinates and the
        // formatted address must match, and the other object's id must not be positive either.
        return o instanceof Area ?
                mId > 0 ? mId == ((Area) o).mId : ((Area) o).mId <= 0
                        && getLatitudeAsPrimitive() == ((Area) o).getLatitudeAsPrimitive()
                        && getLongitudeAsPrimitive() == ((Area) o).getLongitudeAsPrimitive()
                        && TextUtils.equals(mFormattedAddress, ((Area) o).getFormattedAddress()) :
                super.equals(o);

    }
}
