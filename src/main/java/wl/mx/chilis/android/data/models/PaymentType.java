/*
 * Holds a payment method read from JSON by Gson and carried as a Parcelable. writeToParcel and the
 * parcel constructor go through the same six fields in the same order, with the two flags stored
 * as bytes. The two change flags are exposed as they came from the server. isAdyenPayment sorts
 * methods by their type code.
 */
package wl.mx.chilis.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A payment method a vendor accepts. Equality and hashing go by id, so a selection survives a
 * Parcel or Gson round trip.
 */
public class PaymentType implements Parcelable {

    @SerializedName("id")
    private int mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("file_name")
    private String mFilename;

    @SerializedName("payment_type_code")
    private String mTypeCode;

    // cash payments may ask how much change the rider has to bring
    @SerializedName("has_need_for_change")
    private boolean mHasNeedForChange;

    @SerializedName("is_need_for_change_required")
    private boolean mIsNeedForChangeRequired;

    public PaymentType() {
    }

    /**
     * The order must match writeToParcel exactly: id, name, file name, type code, then the two
     * flags.
     */
    public PaymentType(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mFilename = in.readString();
        mTypeCode = in.readString();
        mHasNeedForChange = in.readByte() == 1;
        mIsNeedForChangeRequired = in.readByte() == 1;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getFilename() {
        return mFilename;
    }

    public String getTypeCode() {
        return mTypeCode;
    }

    public boolean hasNeedForChange() {
        return mHasNeedForChange;
    }

    public boolean isNeedForChangeRequired() {
        return mIsNeedForChangeRequired;
    }

    /**
     * The same codes as Vendor.hasOnlinePayment: these go through the card payment screen.
     */
    public boolean isAdyenPayment() {
        // Calling equalsIgnoreCase on the constant returns false for a null code instead of
        // throwing, and "ADYEN" matches as well as "adyen".
        return "adyen_hpp".equalsIgnoreCase(mTypeCode) || "adyen".equalsIgnoreCase(mTypeCode);
    }

    @Override
    public String toString() {
        // Gives the raw name, which is null if the JSON had none.
        return mName;
    }

    @Override
    public int hashCode() {
        // The hash is the id, which matches equals; the name, code and flags play no part.
        return mId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PaymentType && mId == ((PaymentType) o).mId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mFilename);
        dest.writeString(mTypeCode);
        // Each flag is written as 1 or 0 and read back by comparing with 1.
        dest.writeByte(mHasNeedForChange ? (byte) 1 : (byte) 0);
        dest.writeByte(mIsNeedForChangeRequired ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<PaymentType> CREATOR = new Parcelable.Creator<PaymentType>() {
        @Override
        public PaymentType createFromParcel(Parcel source) {
            return new PaymentType(source);
        }

        @Override
        public PaymentType[] newArray(int size) {
            return new PaymentType[size];
        }
    };
}
