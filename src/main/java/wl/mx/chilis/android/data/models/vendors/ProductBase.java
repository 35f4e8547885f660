/*
 * Holds the shared fields of a menu product, filled by Gson from JSON keys, and flattens them to
 * and from an Android Parcel. Identity is the numeric id alone: equals and hashCode both use it.
 * As a result, any two ProductBase instances with the same id compare equal and hash alike, even
 * when they are of different subclasses. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them.
 */
package wl.mx.chilis.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public abstract class ProductBase implements Parcelable {
    @SerializedName("id")
    protected int mId;

    @SerializedName("name")
    protected String mName;

    @SerializedName("description")
    protected String mDescription;

    @SerializedName("file_path")
    protected String mFilePath;

    // empty means no half
    @SerializedName("half_type")
    protected String mHalfType;

    @SerializedName("is_available")
    protected boolean mIsAvailable;

    @SerializedName("error_message")
    protected String mErrorMessage;

    public ProductBase() {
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

    public String getHalfType() {
        return mHalfType;
    }

    public void setHalfType(String halfType) {
        mHalfType = halfType;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public boolean isAvailable() {
        return mIsAvailable;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.mIsAvailable = isAvailable;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.mErrorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * TextUtils.isEmpty treats both null and an empty string as no half, so a product whose JSON
     * lacks half_type also reports false.
     */
    public boolean hasHalf() {
        return !TextUtils.isEmpty(mHalfType);
    }

    @Override
    public int hashCode() {
        return mId;
    }

    @Override
    public boolean equals(Object o) {
        // Uses instanceof ProductBase rather than the exact class, so products of different
        // subclasses with equal ids are equal. A null argument fails the instanceof test and
        // returns false.
        if(o instanceof ProductBase) {
            ProductBase base = (ProductBase) o;
            return mId == base.mId;
        }
        return false;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mId);
        dest.writeString(this.mName);
        dest.writeString(this.mDescription);
        dest.writeString(this.mFilePath);
        dest.writeString(this.mHalfType);
        // The flag travels as one byte, 1 for true and 0 for false, and the Parcel constructor
        // decodes it by comparing with 1.
        dest.writeByte(mIsAvailable ? (byte) 1 : (byte) 0);
        dest.writeString(this.mErrorMessage);
    }

    /**
     * Reads values in the same order writeToParcel wrote them. Reordering either side shifts every
     * later field; for example, swapping the two string reads would put the description into the
     * name.
     */
    public ProductBase(Parcel in) {
        this.mId = in.readInt();
        this.mName = in.readString();
        this.mDescription = in.readString();
        this.mFilePath = in.readString();
        this.mHalfType = in.readString();
        this.mIsAvailable = in.readByte() == 1;
        this.mErrorMessage = in.readString();
    }
}
