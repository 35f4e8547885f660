/*
 * Holds a customer delivery address that is built from JSON by the hand-written
 * ADDRESS_DESERIALIZER, passed between Android components as a Parcel, and turned into an Area by
 * convertAddress. The deserializer fills the typed fields from known keys and also copies each
 * string-convertible JSON entry into a raw string map. Identity rests on the id alone, and sorting
 * puts addresses open for delivery first. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them.
 */
package wl.mx.chilis.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unused")
public class Address implements Parcelable, Comparable<Address> {

    /**
     * Reads each known key only when it is present, so a missing key keeps the field default: 0
     * for numbers, null for strings and true for delivery availability. An explicit JSON null maps
     * to those same defaults. The cast at the top assumes the element is a JSON object and throws
     * ClassCastException for anything else.
     */
    public static JsonDeserializer<Address> ADDRESS_DESERIALIZER = new JsonDeserializer<Address>() {

        @Override
        public Address deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
                                                                                                    throws JsonParseException {
            final JsonObject jsonObject = (JsonObject) json;

            final Address address = new Address();
            final String key_id = "id";
            JsonElement element;
            if (jsonObject.has(key_id)) {
                element = jsonObject.get(key_id);
                address.mId = element.isJsonNull() ? 0 : element.getAsInt();
            }
            final String key_city_id = "city_id";
            if (jsonObject.has(key_city_id)) {
                element = jsonObject.get(key_city_id);
                address.mCityId = element.isJsonNull() ? 0 : element.getAsInt();
            }
            final String key_area_id = "area_id";
            if (jsonObject.has(key_area_id)) {
                element = jsonObject.get(key_area_id);
                address.mAreaId = element.isJsonNull() ? 0 : element.getAsInt();
            }
            final String key_areas = "areas";
            if (jsonObject.has(key_areas)) {
                element = jsonObject.get(key_areas);
                address.mAreaName = element.isJsonNull() ? null : element.getAsString();
            }
            final String key_city_name = "city";
            if (jsonObject.has(key_city_name)) {
                element = jsonObject.get(key_city_name);
                address.mCityName = element.isJsonNull() ? null : element.getAsString();
            }
            final String key_address_line1 = "address_line1";
            if (jsonObject.has(key_address_line1)) {
                element = jsonObject.get(key_address_line1);
                address.mAddressLine1 = element.isJsonNull() ? null : element.getAsString();
            }
            final String key_latitude = "latitude";
            if (jsonObject.has(key_latitude)) {
                element = jsonObject.get(key_latitude);
                address.mLatitude = element.isJsonNull() ? 0D : element.getAsDouble();
            }
            final String key_longitude = "longitude";
            if (jsonObject.has(key_longitude)) {
                element = jsonObject.get(key_longitude);
                address.mLongitude = element.isJsonNull() ? 0D : element.getAsDouble();
            }
            final String key_postcode = "postcode";
            if (jsonObject.has(key_postcode)) {
                element = jsonObject.get(key_postcode);
                address.mPostCode = element.isJsonNull() ? null : element.getAsString();
            }
            final String key_delivery_available = "is_delivery_available";
            if (jsonObject.has(key_delivery_available)) {
                element = jsonObject.get(key_delivery_available);
                // An explicit null counts as deliverable, which matches the field's default of
                // true.
                address.isDeliveryAvailable = element.isJsonNull() ? true : element.getAsBoolean();
            }
            final String key_formatted_address = "formatted_customer_address";
            if (jsonObject.has(key_formatted_address)) {
                element = jsonObject.get(key_formatted_address);
                address.mFormattedAddress = element.isJsonNull() ? null : element.getAsString();
            }

            // Alongside the typed fields, each entry is also kept as raw text, with JSON null
            // stored as an empty string; for example {"id": 5, "city": null} yields the map
            // {"id"="5", "city"=""}.
            address.mFieldsAsMap = new ArrayMap<>();
            final Set<Map.Entry<String, JsonElement>> set = jsonObject.entrySet();
            for (final Map.Entry<String, JsonElement> entry : set) {
                final String key = entry.getKey();
                final JsonElement value = entry.getValue();
                // An entry whose string conversion throws ClassCastException or
                // IllegalStateException is left out of the map, and the rest of the address is
                // still returned.
                try {
                    final String realValue = value.isJsonNull() ? "" : value.getAsString();
                    address.mFieldsAsMap.put(key, realValue);
                } catch (final ClassCastException e) {
                    // ignore
                } catch (final IllegalStateException e) {
                    // ignore
                }
            }

            return address;
        }
    };

    @SerializedName("id")
    private int mId;

    @SerializedName("city_id")
    private int mCityId;

    @SerializedName("area_id")
    private int mAreaId;

    @SerializedName("areas")
    private String mAreaName;

    @SerializedName("city")
    private String mCityName;

    @SerializedName("address_line1")
    private String mAddressLine1;

    @SerializedName("latitude")
    private double mLatitude;

    @SerializedName("longitude")
    private double mLongitude;

    @SerializedName("post_code")
    private String mPostCode;

    /**
     * Defaults to true, so an address whose JSON lacks the flag is treated as deliverable.
     */
    @SerializedName("is_delivery_available")
    private boolean isDeliveryAvailable = true;

    @SerializedName("formatted_customer_address")
    private String mFormattedAddress;

    /**
     * Raw key-to-text copy of the JSON, filled by ADDRESS_DESERIALIZER or rebuilt by the Parcel
     * constructor; an Address made with the no-argument constructor keeps it null.
     */
    private Map<String, String> mFieldsAsMap;

    public int getId() {
        return mId;
    }

    public void setId(final int id) {
        mId = id;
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

    public void setAreaId(final int areaId) {
        mAreaId = areaId;
    }

    /**
     * Returns the live map rather than a copy, so a caller's changes show up in this address and
     * in what writeToParcel writes.
     */
    public Map<String, String> getFieldsAsMap() {
        return mFieldsAsMap;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(final double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(final double longitude) {
        mLongitude = longitude;
    }

    public boolean isDeliveryAvailable() {
        return isDeliveryAvailable;
    }

    public void setDeliveryAvailable(final boolean isDeliveryAvailable) {
        this.isDeliveryAvailable = isDeliveryAvailable;
    }

    public String getFormattedAddress() {
        return mFormattedAddress;
    }

    public void setFormattedAddress(final String formattedAddress) {
        mFormattedAddress = formattedAddress;
    }

    public String getCityName() {
        return mCityName;
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {

        @Override
        public Address createFromParcel(final Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(final int size) {
            return new Address[size];
        }
    };

    /**
     * Left empty because ADDRESS_DESERIALIZER and Gson fill the fields after construction.
     */
    public Address() {

    }

    /**
     * Reads the fields in the exact order writeToParcel writes them, including the formatted
     * address after the map. A new field must go at the same position in both methods, or every
     * later value is read from the wrong place.
     */
    public Address(final Parcel in) {
        mId = in.readInt();
        mCityId = in.readInt();
        mAreaId = in.readInt();
        mAreaName = in.readString();
        mCityName = in.readString();
        mAddressLine1 = in.readString();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mPostCode = in.readString();
        // The flag travels as one byte: 1 for true, 0 for false.
        isDeliveryAvailable = in.readByte() != 0;
        mFieldsAsMap = in.readHashMap(String.class.getClassLoader());
        mFormattedAddress = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(mId);
        dest.writeInt(mCityId);
        dest.writeInt(mAreaId);
        dest.writeString(mAreaName);
        dest.writeString(mCityName);
        dest.writeString(mAddressLine1);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeString(mPostCode);
        dest.writeByte((byte) (isDeliveryAvailable ? 1 : 0));
        dest.writeMap(mFieldsAsMap);
        dest.writeString(mFormattedAddress);
    }

    public Area convertAddress() {
        final Area area = new Area();
        area.setCity(mCityName);
        area.setCityId(mCityId);
        area.setId(mAreaId);
        area.setLatitude(mLatitude);
        area.setLongitude(mLongitude);
        area.setStreet(mAddressLine1);
        area.setPostCode(mPostCode);
        area.setName(mAreaName);
        return area;
    }

    /**
     * Hashes on the id alone, so every address with the same id, including all unsaved ones with
     * id 0, shares one hash value.
     */
    @Override
    public int hashCode() {
        int hashcode = 0;
        hashcode = mId;
        return hashcode;
    }

    /**
     * Two addresses are equal whenever their hash codes, and so their ids, match, whatever the
     * other fields hold; for example, two addresses with id 12 but different cities are equal.
     */
    @Override
    public boolean equals(final Object o) {
        return o instanceof Address && hashCode() == o.hashCode();
    }

    /**
     * Orders only by delivery availability: a deliverable address sorts before one that is not,
     * and two with the same flag compare as 0, so a stable sort such as Collections.sort keeps
     * their earlier relative order.
     */
    @Override
    public int compareTo(final Address another) {
        if (isDeliveryAvailable && !another.isDeliveryAvailable) {
            return -1;
        } else if (!isDeliveryAvailable && another.isDeliveryAvailable) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public String toString() {
        String address = "";

        if (mFormattedAddress != null) {
            address = mFormattedAddress;
        } else if (mAddressLine1 != null) {
            address = mAddressLine1;
        }

        return address;
    }
}
