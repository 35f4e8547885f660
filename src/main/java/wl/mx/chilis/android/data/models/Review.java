/*
 * Holds a review read from JSON by Gson and carried as a Parcelable. Strings and ints travel as
 * they are. The date travels as milliseconds since the epoch, with −1 standing for a missing date.
 * The parcel constructor reads the six values in the order writeToParcel writes them.
 */
package wl.mx.chilis.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A customer's review of a vendor. The date is parsed with the request's "yyyy-MM-dd" format.
 */
public class Review implements Parcelable {

    @SerializedName("date")
    private Date mDate;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("comment")
    private String mComment;

    @SerializedName("rating")
    private int mRating;

    @SerializedName("customer_name")
    private String mCustomerName;

    @SerializedName("customer_id")
    private int mCustomerId;

    public Review() {
    }

    /**
     * A missing date travels as -1 and reads back as null.
     */
    public Review(Parcel in) {
        // The first value is the date in milliseconds since the epoch, or −1.
        long date = in.readLong();
        mDate = date == -1 ? null : new Date(date);
        mTitle = in.readString();
        mComment = in.readString();
        // The rating is copied as it is; no range is checked here.
        mRating = in.readInt();
        mCustomerName = in.readString();
        mCustomerId = in.readInt();
    }

    public Date getDate() {
        return mDate;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getComment() {
        return mComment;
    }

    public int getRating() {
        return mRating;
    }

    public String getCustomerName() {
        return mCustomerName;
    }

    public int getCustomerId() {
        return mCustomerId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null date is written as −1 and the constructor turns it back into null; any other date
        // is written as getTime().
        dest.writeLong(mDate != null ? mDate.getTime() : -1);
        dest.writeString(mTitle);
        dest.writeString(mComment);
        dest.writeInt(mRating);
        dest.writeString(mCustomerName);
        // Last value, matching the constructor's final readInt.
        dest.writeInt(mCustomerId);
    }

    public static final Parcelable.Creator<Review> CREATOR = new Parcelable.Creator<Review>() {
        @Override
        public Review createFromParcel(Parcel source) {
            return new Review(source);
        }

        @Override
        public Review[] newArray(int size) {
            return new Review[size];
        }
    };
}
