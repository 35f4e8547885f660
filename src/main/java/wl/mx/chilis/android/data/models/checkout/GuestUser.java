/*
 * Carries a guest's address and customer details as two string maps, named customer_address and
 * customer for Gson, and passes them between components as a Parcelable.
 */
package wl.mx.chilis.android.data.models.checkout;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class GuestUser implements Parcelable {

    public static final Creator<GuestUser> CREATOR = new Creator<GuestUser>() {
        @Override
        public GuestUser createFromParcel(Parcel source) {
            return new GuestUser(source);
        }

        @Override
        public GuestUser[] newArray(int size) {
            return new GuestUser[size];
        }
    };

    @SerializedName("customer_address")
    private Map<String, String> mAddress = new HashMap<>();

    @SerializedName("customer")
    private Map<String, String> mUser = new HashMap<>();

    public GuestUser(Parcel in) {
        // Reads the address map first, then the customer map, in the same order writeToParcel
        // writes them.
        mAddress = in.readHashMap(String.class.getClassLoader());
        mUser = in.readHashMap(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(mAddress);
        dest.writeMap(mUser);
    }

    /**
     * Returns the live map, so changes made by the caller change this object.
     */
    public Map<String, String> getAddress() {
        return mAddress;
    }

    /**
     * Replaces the map reference rather than copying its entries.
     */
    public void setAddress(Map<String, String> address) {
        mAddress = address;
    }

    public Map<String, String> getUser() {
        return mUser;
    }

    public void setUser(Map<String, String> user) {
        mUser = user;
    }
}
