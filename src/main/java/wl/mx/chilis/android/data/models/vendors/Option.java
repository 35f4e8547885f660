package wl.mx.chilis.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import wl.mx.chilis.android.utils.Utils;

/**
 * One selectable option of a choice or topping, with its price. The formatted price is not in the
 * JSON; it is built on first use and kept. Identity is the id alone.
 */
public class Option implements Parcelable {

    @SerializedName("id")
    protected int mId;

    @SerializedName("name")
    protected String mName;

    @SerializedName("price")
    protected double mPrice;

    @SerializedName("description")
    protected String mDescription;

    /**
     * Transient ids
     */
    protected String mPriceFormatted;

    public Option() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them. The cached formatted price comes
     * back too, so getPriceFormatted returns it without formatting again.
     */
    public Option(Parcel in) {
        this.mId = in.readInt();
        this.mName = in.readString();
        this.mPrice = in.readDouble();
        this.mPriceFormatted = in.readString();
        this.mDescription = in.readString();
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getTitle() {
        return mName;
    }

    public void setTitle(String title) {
        this.mName = title;
    }

    public double getPrice() {
        return mPrice;
    }

    public void setPrice(double price) {
        this.mPrice = price;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    /**
     * Return the price formatted as a currency string. Cached on first call, like
     * ProductVariation.getPriceFormatted.
     */
    public String getPriceFormatted() {
        // Formatted once and then kept. A later setPrice does not rebuild this string.
        if(mPriceFormatted == null) {
            mPriceFormatted = Utils.formatCurrency(mPrice);
        }
        return mPriceFormatted;
    }

    @Override
    public String toString() {
        // Returns the name as is, which is null when no name was set.
        return mName;
    }

    @Override
    public int hashCode() {
        // The hash is the id itself, which keeps it consistent with equals. Options with the same
        // id count as one in sets and maps, even if their names or prices differ.
        return mId;
    }

    @Override
    public boolean equals(Object o) {
        // Null or any non-Option falls through to Object.equals, which is then always false.
        return o instanceof Option ? mId == ((Option)o).mId : super.equals(o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match Option(Parcel); subclasses append their fields after these.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mId);
        dest.writeString(this.mName);
        dest.writeDouble(this.mPrice);
        dest.writeString(this.mPriceFormatted);
        dest.writeString(this.mDescription);
    }

    public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel source) {
            return new Option(source);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };
}
