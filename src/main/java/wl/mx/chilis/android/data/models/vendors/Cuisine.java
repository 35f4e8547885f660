/*
 * Holds a cuisine name read by Gson and carried as a Parcelable whose parcel has only that one
 * string. equals is not overridden, so two Cuisine objects are equal only if they are the same
 * object; comparisons have to use getName.
 */
package wl.mx.chilis.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A cuisine a vendor offers; the filters match cuisines by name.
 */
public class Cuisine implements Parcelable {

    @SerializedName("name")
    private String mName;

    public Cuisine() {
    }

    public Cuisine(Parcel in) {
        // Reads the single string written by writeToParcel.
        mName = in.readString();
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        // Returns null when the JSON had no name.
        return mName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
    }

    public static final Parcelable.Creator<Cuisine> CREATOR = new Parcelable.Creator<Cuisine>() {
        @Override
        public Cuisine createFromParcel(Parcel source) {
            return new Cuisine(source);
        }

        @Override
        public Cuisine[] newArray(int size) {
            return new Cuisine[size];
        }
    };
}
