/*
 * Represents one picked option inside a cart choice: the vendor option's data plus a position
 * (full, left or right half) and an availability flag. It is built from a vendor Option and a
 * position, sent through Parcels, turned into a small id/type JSON object and converted back into
 * a plain Option.
 */
package wl.mx.chilis.android.data.models.checkout;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import wl.mx.chilis.android.data.models.vendors.Option;

public class CartOption extends Option implements Parcelable, Comparable<CartOption> {

    public static final String PARAM_FULL_TAG = "full";

    public static final String PARAM_RIGHT_TAG = "right";

    public static final String PARAM_LEFT_TAG = "left";

    @SerializedName("is_available")
    private boolean mIsAvailable = true;

    @SerializedName("position")
    private String mPosition;

    /**
     * The read order must match writeToParcel: parent fields, then the availability byte, then the
     * position.
     */
    public CartOption(Parcel in) {
        super(in);
        mIsAvailable = in.readByte() == 1;
        mPosition = in.readString();
    }

    public CartOption(Option option, String type) {
        mId = option.getId();
        mName = option.getTitle();
        mPrice = option.getPrice();
        mPriceFormatted = option.getPriceFormatted();
        mPosition = type;
        mDescription = option.getDescription();
    }

    public static final Creator<CartOption> CREATOR = new Creator<CartOption>() {

        @Override
        public CartOption createFromParcel(Parcel source) {
            return new CartOption(source);
        }

        @Override
        public CartOption[] newArray(int size) {
            return new CartOption[size];
        }
    };

    public boolean isAvailable() {
        return mIsAvailable;
    }

    public void setIsAvailable(boolean isAvailable) {
        mIsAvailable = isAvailable;
    }

    public String getPosition() {
        return mPosition;
    }

    public void setPosition(String position) {
        mPosition = position;
    }

    @Override
    public int hashCode() {
        // Combines the parent hash with the position, so the same option on the left and on the
        // right hashes differently; mPosition must not be null.
        String code = super.hashCode() + "_";
        code += mPosition.hashCode();
        return code.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof CartOption) ? hashCode() == o.hashCode() : super.equals(o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (mIsAvailable ? 1 : 0));
        dest.writeString(mPosition);
    }

    /**
     * Orders by id only, so the same option at two positions compares as equal.
     */
    @Override
    public int compareTo(CartOption another) {
        int value = 1;
        if (another != null) {
            value = Integer.valueOf(mId).compareTo(another.mId);
        }
        return value;
    }

    /**
     * Without halves the type is always full; with halves, isLeftSide true gives left and false
     * gives right.
     */
    public static String getOptionType(boolean isLeftSide, boolean hasHalf) {
        String type = PARAM_FULL_TAG;
        if (hasHalf) {
            if (isLeftSide) {
                type = PARAM_LEFT_TAG;
            } else {
                type = PARAM_RIGHT_TAG;
            }
        }
        return type;
    }

    /**
     * A JSONException is swallowed and the object built so far is returned.
     */
    public JSONObject toJson() {
        JSONObject option = new JSONObject();
        try {
            option.put("id", mId);
            option.put("type", mPosition);
        } catch (JSONException e) {
        }
        return option;
    }

    /**
     * Copies id, price, title and description only; position, availability and the formatted price
     * are dropped.
     */
    public Option toOption() {
        Option option = new Option();
        option.setId(mId);
        option.setPrice(mPrice);
        option.setTitle(mName);
        option.setDescription(mDescription);
        return option;
    }
}
