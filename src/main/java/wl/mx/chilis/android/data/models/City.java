/*
 * Holds a city read from JSON by Gson and carried between components as a Parcelable. The parcel
 * constructor reads the id, the name and the flag in the same order writeToParcel writes them.
 * Equality, hashing and toString rely only on the id and the name.
 */
package wl.mx.chilis.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A city of the country. The JSON may call the name "name" or "title"; both read the same field.
 * Equality and hashing go by id, and toString gives the name for the picker lists.
 */
public class City implements Parcelable {

    @SerializedName("id")
    private int mId;

    @SerializedName(value = "name", alternate = {"title"})
    private String mName;

    @SerializedName("is_top_city")
    private boolean mIsTopCity;

    public City() {
    }

    public City(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        // The flag travels as a byte, and only 1 reads back as true.
        mIsTopCity = in.readByte() == 1;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns the same field as getName, which Gson fills from either "name" or "title".
     */
    public String getTitle() {
        return mName;
    }

    public boolean isTopCity() {
        return mIsTopCity;
    }

    @Override
    public String toString() {
        return mName;
    }

    @Override
    public int hashCode() {
        // The hash is the id, which matches equals: two cities with the same id and different
        // names are equal.
        return mId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof City && mId == ((City) o).mId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        // Written as 1 or 0 so the parcel constructor's == 1 check gets the flag back.
        dest.writeByte(mIsTopCity ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
        @Override
        public City createFromParcel(Parcel source) {
            return new City(source);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
