/*
 * Represents a saved card that Gson fills by JSON key name and that is passed between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel move the same seven fields
 * in one fixed order, and CREATOR rebuilds instances from a Parcel. toString serializes only the
 * CVC.
 */
package wl.mx.chilis.android.data.models.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class RecurringCreditCard implements Parcelable{
    @SerializedName("id") private long mId;
    @SerializedName("brand") private String mBrand;
    @SerializedName("expiry_month") private int mCardExpiryMonth;
    @SerializedName("expiry_year") private int mCardExpiryYear;
    @SerializedName("holder_name") private String mHolderName;
    @SerializedName("cvc") private String mCVC;
    @SerializedName("number") private String mEndNumber;

    public long getId() {
        return mId;
    }

    public String getBrand() {
        return mBrand;
    }

    public int getCardExpiryMonth() {
        return mCardExpiryMonth;
    }

    public int getCardExpiryYear() {
        return mCardExpiryYear;
    }

    public String getHolderName() {
        return mHolderName;
    }

    public String getCVC() {
        return mCVC;
    }

    public String getEndNumber() {
        return mEndNumber;
    }

    /**
     * Produces a one-key JSON object such as {"cvc":"123"}; a null CVC leaves the key out, giving
     * {}.
     */
    @Override
	public String toString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cvc", getCVC());
        } catch (JSONException ignored) { }

        return obj.toString();
	}

    /**
     * Reads in exactly the order writeToParcel writes: id, brand, month, year, holder name, CVC,
     * number. Reordering either side alone shifts every later field.
     */
    public RecurringCreditCard(Parcel in) {
        mId = in.readLong();
        mBrand = in.readString();
        mCardExpiryMonth = in.readInt();
        mCardExpiryYear = in.readInt();
        mHolderName = in.readString();
        mCVC = in.readString();
        mEndNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mBrand);
        dest.writeInt(mCardExpiryMonth);
        dest.writeInt(mCardExpiryYear);
        dest.writeString(mHolderName);
        dest.writeString(mCVC);
        dest.writeString(mEndNumber);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by the Android framework to rebuild cards from a Parcel and to allocate typed arrays.
     */
    public static final Parcelable.Creator<RecurringCreditCard> CREATOR = new Parcelable.Creator<RecurringCreditCard>() {
        @Override
        public RecurringCreditCard createFromParcel(Parcel in) {
            return new RecurringCreditCard(in);
        }

        @Override
        public RecurringCreditCard[] newArray(int size) {
            return new RecurringCreditCard[size];
        }
    };
}
