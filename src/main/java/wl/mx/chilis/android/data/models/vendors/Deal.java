/*
 * Holds a discount offer as Gson reads it: its identity and texts, a condition made of a type
 * string and an int object id, a minimum order value, a discount type and amount, the vendor it
 * belongs to, a file name and an end date kept as raw text. For Parcelable support, writeToParcel
 * writes all twelve fields to a Parcel and the Parcel constructor reads them back in the same
 * order, so a Deal can be passed between Android components. No value is checked or converted
 * here.
 */
package wl.mx.chilis.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Deal implements Parcelable {

    public static final String VENDOR_TYPE = "vendor";
    public static final String MENU_TYPE = "menu";
    public static final String MENU_CATEGORY_TYPE = "menucategory";
    public static final String MENU_PRODUCT_TYPE = "product";
    public static final String MULTIPLE_VENDOR_TYPE = "multiple_vendors";

    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("condition_type")
    private String mConditionType;
    @SerializedName("condition_object")
    private int mConditionObject;
    /**
     * Stored as a double, so amounts carry binary floating-point rounding.
     */
    @SerializedName("minimum_order_value")
    private double mMinOrderValue;
    @SerializedName("discount_type")
    private String mDiscountType;
    @SerializedName("discount_amount")
    private double mDiscountAmount;
    @SerializedName("discount_text")
    private String mDiscountText;
    @SerializedName("vendor_id")
    private int mVendorId;
    @SerializedName("file_name")
    private String mFileName;
    /**
     * Kept as the JSON string; no date parsing happens in this class.
     */
    @SerializedName("end_date")
    private String mEndDate;

    /**
     * Lets Android rebuild Deals and Deal arrays from a Parcel; this is the only way to build one
     * here, since the sole constructor takes a Parcel.
     */
    public static final Parcelable.Creator<Deal> CREATOR = new Parcelable.Creator<Deal>() {
        @Override
        public Deal createFromParcel(Parcel source) {
            return new Deal(source);
        }

        @Override
        public Deal[] newArray(int size) {
            return new Deal[size];
        }
    };

    /**
     * Each read must match writeToParcel in type and position: swapping two strings, or reading a
     * double where an int was written, shifts every later field and garbles the Deal.
     */
    public Deal(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mDescription = in.readString();
        mConditionType = in.readString();
        mConditionObject = in.readInt();
        mMinOrderValue = in.readDouble();
        mDiscountType = in.readString();
        mDiscountAmount = in.readDouble();
        mDiscountText = in.readString();
        mVendorId = in.readInt();
        mFileName = in.readString();
        mEndDate = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, name, description, condition type, condition object, minimum order,
        // discount type, amount, text, vendor id, file name, end date.
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mDescription);
        dest.writeString(mConditionType);
        dest.writeInt(mConditionObject);
        dest.writeDouble(mMinOrderValue);
        dest.writeString(mDiscountType);
        dest.writeDouble(mDiscountAmount);
        dest.writeString(mDiscountText);
        dest.writeInt(mVendorId);
        dest.writeString(mFileName);
        dest.writeString(mEndDate);
    }

    public int getId() {
        return mId;
    }

    /**
     * The parameter shares the field's name, so the this. prefix is what makes the assignment
     * reach the field.
     */
    public void setId(int mId) {
        this.mId = mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getConditionType() {
        return mConditionType;
    }

    public void setConditionType(String conditionType) {
        this.mConditionType = conditionType;
    }

    public int getConditionObject() {
        return mConditionObject;
    }

    public void setConditionObject(int conditionObject) {
        this.mConditionObject = conditionObject;
    }

    public double getMinOrderValue() {
        return mMinOrderValue;
    }

    public void setMinOrderValue(double minOrderValue) {
        this.mMinOrderValue = minOrderValue;
    }

    public String getDiscountType() {
        return mDiscountType;
    }

    public void setDiscountType(String discountType) {
        this.mDiscountType = discountType;
    }

    public double getDiscountAmount() {
        return mDiscountAmount;
    }

    public void setDiscountAmount(double discountAmount) {
        this.mDiscountAmount = discountAmount;
    }

    public String getDiscountText() {
        return mDiscountText;
    }

    public void setDiscountText(String discountText) {
        this.mDiscountText = discountText;
    }

    public int getVendorId() {
        return mVendorId;
    }

    public void setVendorId(int vednorId) {
        this.mVendorId = vednorId;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public String getEndDate() {
        return mEndDate;
    }

    /**
     * Same shadowing as in setId: without this. the value would only be assigned to itself.
     */
    public void setEndDate(String mEndDate) {
        this.mEndDate = mEndDate;
    }
}
