/*
 * Models a vendor in a reorder response, holding its products, the delivery, pickup and general
 * availability flags, and an error message. Gson fills it through the no-argument constructor. The
 * Parcel constructor and writeToParcel carry the same nine fields in one fixed order, with
 * booleans as single bytes and products as a list of Parcelables. The vendor counts as available
 * only when its own flag is set and at least one of delivery or pickup is open.
 */
package wl.mx.chilis.android.data.models.reorder;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VendorReorder implements Parcelable {
    @SerializedName("id") private int mId;
    @SerializedName("name") private String mName;
    @SerializedName("logo") private String mLogo;
    @SerializedName("is_delivery_available") private boolean mIsDeliveryAvailable;
    @SerializedName("available_in") private int mAvailableIn;
    @SerializedName("is_pickup_available") private boolean mIsPickupAvailable;
    /**
     * Defaults to true when the JSON omits it, because Gson builds the object through the
     * no-argument constructor.
     */
    @SerializedName("is_available") private boolean mIsAvailable = true;
    @SerializedName("error_message") private String mErrorMessage;
    @SerializedName("products") private ArrayList<ProductReorder> mProducts;


    public VendorReorder() {

    }

    /**
     * Bytes are decoded as nonzero-means-true, matching the 1 or 0 written by writeToParcel. The
     * products list needs the ProductReorder class loader to locate its CREATOR.
     */
    public VendorReorder(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mLogo = in.readString();
        mIsDeliveryAvailable = in.readByte() != 0;
        mAvailableIn = in.readInt();
        mIsPickupAvailable = in.readByte() != 0;
        mIsAvailable = in.readByte() != 0;
        mErrorMessage = in.readString();
        mProducts = in.readArrayList(ProductReorder.class.getClassLoader());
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

    public void setName(String name) {
        mName = name;
    }

    public String getLogo() {
        return mLogo;
    }

    public void setLogo(String logo) {
        mLogo = logo;
    }

    public int getAvailableIn() {
        return mAvailableIn;
    }

    public void setAvailableIn(int availableIn) {
        this.mAvailableIn = availableIn;
    }

    public boolean isOpen() {
        return mIsDeliveryAvailable || mIsPickupAvailable;
    }

    /**
     * Example: is_available true with delivery and pickup both false gives false, so setting the
     * flag alone cannot make a closed vendor available.
     */
    public boolean isAvailable() { return mIsAvailable && isOpen(); }

    public void setIsAvailable(boolean isAvailable) {
        mIsAvailable = isAvailable;
    }

    public ArrayList<ProductReorder> getProducts() {
        return mProducts;
    }

    public void setProducts(ArrayList<ProductReorder> products) {
        mProducts = products;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    @Override
	public int describeContents() {
		return 0;
	}

    /**
     * The write order here must stay identical to the read order in the Parcel constructor, or
     * every later field is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mLogo);
        dest.writeByte((byte) (mIsDeliveryAvailable ? 1 : 0));
        dest.writeInt(mAvailableIn);
        dest.writeByte((byte) (mIsPickupAvailable ? 1 : 0));
        dest.writeByte((byte) (mIsAvailable ? 1 : 0));
        dest.writeString(mErrorMessage);
        dest.writeList(mProducts);
    }

    public static final Parcelable.Creator<VendorReorder> CREATOR = new Parcelable.Creator<VendorReorder>() {
        @Override
        public VendorReorder createFromParcel(Parcel source) {
            return new VendorReorder(source);
        }

        @Override
        public VendorReorder[] newArray(int size) {
            return new VendorReorder[size];
        }
    };

}
