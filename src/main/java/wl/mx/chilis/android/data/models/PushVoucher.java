/*
 * Carries one voucher delivered by push and moves it three ways: as JSON through Gson with
 * getAsString and createFromString, across Android components as a Parcel with writeToParcel and
 * the CREATOR, and in memory through the public final fields. The expirationDate in epoch
 * milliseconds becomes a cached Date in getExpirationAsDate, which both constructors call up
 * front. Besides that cache, the device id list is the only field that can change after
 * construction.
 */
package wl.mx.chilis.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PushVoucher implements Parcelable {

    @SerializedName("voucher")
    public final String code;
    @SerializedName("description")
    public final String description;
    @SerializedName("expirationDate")
    public final long expirationDate;
    @SerializedName("popupText")
    public final String popUpText;
    @SerializedName("popupTitle")
    public final String popUpTitle;
    @SerializedName("countryCode")
    public final String countryCode;

    @SerializedName("devices")
    private ArrayList<String> mDeviceIds;

    /**
     * Cache filled by getExpirationAsDate; because it is not transient, Gson also writes it in
     * getAsString and reads it back in createFromString.
     */
    private Date mExpirationAsDate;

    /**
     * Stores the caller's list itself, so later changes to that list show through getDeviceIds.
     */
    public void setDeviceIds(ArrayList<String> deviceIds) {
        mDeviceIds = deviceIds;
    }

    public List<String> getDeviceIds() {
        return mDeviceIds;
    }

    /**
     * Builds the Date once from milliseconds, so 1000 gives one second past the epoch; a value of
     * 0 or less yields null and is checked again on every call, while a cached Date is never
     * rebuilt.
     */
    public Date getExpirationAsDate() {
        if (mExpirationAsDate == null && expirationDate > 0) {
            mExpirationAsDate = new Date(expirationDate);
        }
        return mExpirationAsDate;
    }

    public PushVoucher(String countryCode, String code, String description, String popupText, String popupTitle, long expirationDate, ArrayList<String> devices) {
        this.countryCode = countryCode;
        this.code = code;
        this.description = description;
        this.popUpText = popupText;
        this.popUpTitle = popupTitle;
        this.expirationDate = expirationDate;
        this.mDeviceIds = devices;

        getExpirationAsDate();
    }

    /**
     * Must read in exactly the order writeToParcel writes, with the expiration long third, or
     * values land in the wrong fields.
     */
    public PushVoucher(Parcel in) {
        this.code = in.readString();
        this.description = in.readString();
        this.expirationDate = in.readLong();
        getExpirationAsDate();

        this.popUpText = in.readString();
        this.popUpTitle = in.readString();
        this.countryCode = in.readString();

        // Read last to match writeList; the raw list is assigned unchecked, so its elements are
        // whatever the writer put in.
        mDeviceIds = in.readArrayList(String.class.getClassLoader());
    }

    public static final Creator<PushVoucher> CREATOR = new Creator<PushVoucher>() {
        @Override
        public PushVoucher createFromParcel(Parcel in) {
            return new PushVoucher(in);
        }

        @Override
        public PushVoucher[] newArray(int size) {
            return new PushVoucher[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(description);
        dest.writeLong(expirationDate);
        dest.writeString(popUpText);
        dest.writeString(popUpTitle);
        dest.writeString(countryCode);
        dest.writeList(mDeviceIds);
    }

    @Override
    public String toString() {
        // Returns the description alone, so views that call toString show it, and null when none
        // was set.
        return description;
    }

    /**
     * Serializes every non-transient field, including the devices list and the cached Date,
     * through GsonInstrumentation with a default Gson.
     */
    public String getAsString() {
        final Gson gson = new GsonBuilder().create();
        String response = gson instanceof Gson ? GsonInstrumentation.toJson((Gson) gson,
                this) : gson.toJson(this);
        return response;
    }


    /**
     * Gives null for null input and for any exception while parsing, after printing the stack
     * trace. With no no-argument constructor, Gson builds the object without running either
     * constructor, so the Date cache holds only what the JSON carried until getExpirationAsDate is
     * called.
     */
    public static PushVoucher createFromString(String string) {
        PushVoucher voucher = null;
        try {
            if (string != null) {
                final Gson gson = new GsonBuilder().create();
                if (gson instanceof Gson) {
                    voucher = GsonInstrumentation.fromJson((Gson) gson, string,
                            PushVoucher.class);
                } else {
                    voucher = gson.fromJson(string, PushVoucher.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return voucher;
    }
}
