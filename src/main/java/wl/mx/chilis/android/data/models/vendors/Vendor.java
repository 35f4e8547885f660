/*
 * Models a restaurant vendor parsed by Gson from JSON, covering location, fee and tax settings,
 * menus, deals, cuisines, payment types and food characteristics. It can be passed between Android
 * components as a Parcel. Status flags such as open, discount and pickup come from a separately
 * attached MetaData object and read false while it is absent. Fee and order minimums are turned
 * into currency strings on first request and cached. writeToParcel and the Parcel constructor must
 * list fields in identical order, because the Parcel carries no field names.
 */
package wl.mx.chilis.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

import wl.mx.chilis.android.data.models.City;
import wl.mx.chilis.android.data.models.PaymentType;
import wl.mx.chilis.android.utils.Utils;

public class Vendor implements Parcelable {

    /**
     * Json ids
     */
    @SerializedName("id")
    private int mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("logo")
    private String mLogoUrl;

    @SerializedName("rating")
    private double mRating;

    @SerializedName("review_number")
    private int mRatingCount;

    @SerializedName("city")
    private City mCity;

    @SerializedName("address")
    private String mAddress;

    @SerializedName("latitude")
    private Double mLatitude;

    @SerializedName("longitude")
    private Double mLongitude;

    @SerializedName("post_code")
    private String mPostCode;

    @SerializedName("minimum_delivery_fee")
    private double mMinDeliveryFee;

    @SerializedName("minimum_order_amount")
    private double mMinOrderAmount;

    @SerializedName("minimum_delivery_time")
    private int mMinDeliveryTime;

    @SerializedName("minimum_pickup_time")
    private int mMinPickupTime;

    @SerializedName("is_voucher_enabled")
    private boolean mIsVoucherEnabled;

    @SerializedName("is_vat_disabled")
    private boolean mIsVatDisabled;

    @SerializedName("is_vat_visible")
    private boolean mIsVatVisible;

    @SerializedName("is_service_tax_enabled")
    private boolean mIsServiceTaxEnabled;

    @SerializedName("is_service_tax_visible")
    private boolean mIsServiceTaxVisible;

    @SerializedName("is_service_fee_enabled")
    private boolean mIsServiceFeeEnabled;

    @SerializedName("is_checkout_comment_enabled")
    private boolean mCommentEnabled;

    @SerializedName("is_replacement_dish_enabled")
    private boolean mReplacementEnabled;

    @SerializedName("vat_percentage_amount")
    private double mVatPercent;

    @SerializedName("service_fee_percentage_amount")
    private double mServiceFeePercent;

    @SerializedName("service_tax_percentage_amount")
    private double mServiceTaxPercent;

    @SerializedName("custom_location_url")
    private String mWebUrl;

    @SerializedName("cuisines")
    private ArrayList<Cuisine> mCuisines;

    @SerializedName("payment_types")
    private ArrayList<PaymentType> mPaymentTypes;

    @SerializedName("menus")
    private ArrayList<Menu> mMenus;

    @SerializedName("discounts")
    private ArrayList<Deal> mDeals;

    @SerializedName("food_characteristics")
    private ArrayList<FoodCharacteristic> mFoodCharacteristics;

    /**
     * Transient ids
     */

    private MetaData mMetaData;
    /**
     * Cache for getMinOrderFormatted; null means the string has not been computed yet.
     */
    private String mMinOrderFormatted;
    /**
     * Cache for getDeliveryFeeFormatted; null means the string has not been computed yet.
     */
    private String mDeliveryFeeFormatted;
    public static final String MENU_STYLE_WITH_IMAGES = "grid_view";
    /**
     * Matched case-insensitively against food characteristic names by hasHalal.
     */
    public static final String HALAL_TAG = "Halal";
    /**
     * Extra string pairs; this field has no SerializedName and is carried through the Parcel as a
     * map.
     */
    private HashMap<String, String> mWebParams;

    /**
     * Starts these collections empty so their getters return a list before any data is set; values
     * Gson reads from JSON replace them. mCuisines, mCity and mMetaData are not initialized here
     * and stay null until set.
     */
    public Vendor() {
        mPaymentTypes = new ArrayList<>();
        mMenus = new ArrayList<>();
        mDeals = new ArrayList<>();
        mFoodCharacteristics = new ArrayList<>();
        mWebParams = new HashMap<>();
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public String getPostcode() {
        return mPostCode;
    }

    public void setPostcode(String postcode) {
        mPostCode = postcode;
    }

    /**
     * Requires mCity to be set; with no city this call throws a NullPointerException.
     */
    public int getCityId() {
        return mCity.getId();
    }

    /**
     * Changes the id on the held City object itself rather than replacing it, so any other holder
     * of that City sees the new id. It also requires a city to be set.
     */
    public void setCityId(int cityId) {
        mCity.setId(cityId);
    }

    public City getCity() {
        return mCity;
    }

    public void setCity(City city) {
        mCity = city;
    }

    public int getMinDeliveryTime() {
        return mMinDeliveryTime;
    }

    public void setMinDeliveryTime(int minDeliveryTime) {
        mMinDeliveryTime = minDeliveryTime;
    }

    public int getMinPickupTime() {
        return mMinPickupTime;
    }

    public void setMinPickupTime(int minPickupTime) {
        mMinPickupTime = minPickupTime;
    }

    public double getMinDeliveryFee() {
        return mMinDeliveryFee;
    }

    public void setMinDeliveryFee(double minDeliveryFee) {
        mMinDeliveryFee = minDeliveryFee;
    }

    public double getMinOrderAmount() {
        return mMinOrderAmount;
    }

    public void setMinOrderAmount(double minOrderAmount) {
        mMinOrderAmount = minOrderAmount;
    }

    /**
     * Without MetaData attached, the vendor reports no discount.
     */
    public boolean isHasDiscount() {
        return mMetaData != null ? mMetaData.hasDiscounts() : false;
    }

    /**
     * Does nothing when no MetaData is attached, so setMetaData must be called first for the flag
     * to stick.
     */
    public void setHasDiscount(boolean hasDiscount) {
        if(mMetaData != null) {
            mMetaData.setHasDiscounts(hasDiscount);
        }
    }

    public ArrayList<Deal> getDeals() {
        return mDeals;
    }

    /**
     * Returns false until setMetaData supplies status data.
     */
    public boolean isOpen() {
        return mMetaData != null ? mMetaData.isOpened() : false;
    }

    /**
     * Answers from the same MetaData isOpened flag as isOpen, and is false without MetaData.
     */
    public boolean isDelivering() {
        return mMetaData != null ? mMetaData.isOpened() : false;
    }

    public double getRating() {
        return mRating;
    }

    public void setAvgRatings(double rating) {
        mRating = rating;
    }

    public int getRatingCount() {
        return mRatingCount;
    }

    public void setRatingCount(int ratingCount) {
        mRatingCount = ratingCount;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public MetaData getMetaData() {
        return mMetaData;
    }

    /**
     * Attaching MetaData is what makes isOpen, isDelivering, isHasDiscount, setHasDiscount and
     * isPickUpEnabled reflect real status.
     */
    public void setMetaData(MetaData metaData) {
        mMetaData = metaData;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    public void setWebUrl(String webUrl) {
        mWebUrl = webUrl;
    }

    public ArrayList<PaymentType> getPaymentTypes() {
        return mPaymentTypes;
    }

    /**
     * Formats mMinDeliveryFee once and caches the result. A later setMinDeliveryFee leaves the old
     * string in place, while setDeliveryFeeFormatted(null) makes the next call format again.
     */
    public String getDeliveryFeeFormatted() {
        if(mDeliveryFeeFormatted == null) {
            mDeliveryFeeFormatted = Utils.formatCurrency(mMinDeliveryFee);
        }
        return mDeliveryFeeFormatted;
    }

    public void setDeliveryFeeFormatted(String deliveryFeeFormatted) {
        mDeliveryFeeFormatted = deliveryFeeFormatted;
    }

    /**
     * Formats mMinOrderAmount once and caches the result. setMinOrderAmount afterwards does not
     * refresh it, but setting the cache to null forces a new format on the next call.
     */
    public String getMinOrderFormatted() {
        if(mMinOrderFormatted == null) {
            mMinOrderFormatted = Utils.formatCurrency(mMinOrderAmount);
        }
        return mMinOrderFormatted;
    }

    public void setMinOrderFormatted(String minOrderFormatted) {
        mMinOrderFormatted = minOrderFormatted;
    }

    public ArrayList<Cuisine> getCuisines() {
        return mCuisines;
    }

    /**
     * No cache needs clearing here, since getCuisinesAsString rebuilds its string on every call.
     */
    public void setCuisines(ArrayList<Cuisine> cuisines) {
        mCuisines = cuisines;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(Double latitude) {
        mLatitude = latitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(Double longitude) {
        mLongitude = longitude;
    }

    /**
     * Pickup availability is taken from MetaData, not from any JSON field of this class, and is
     * false when none is attached.
     */
    public boolean isPickUpEnabled() {
        return mMetaData != null ? mMetaData.isPickupAvailable() : false;
    }

    public boolean isVoucherEnabled() {
        return mIsVoucherEnabled;
    }

    public void setVoucherEnabled(boolean isVoucherEnabled) {
        this.mIsVoucherEnabled = isVoucherEnabled;
    }

    public boolean isVatDisabled() {
        return mIsVatDisabled;
    }

    public void setVatDisabled(boolean isVatDisabled) {
        this.mIsVatDisabled = isVatDisabled;
    }

    public boolean isVatVisible() {
        return mIsVatVisible;
    }

    public void setVatVisible(boolean isVatVisible) {
        this.mIsVatVisible = isVatVisible;
    }

    public boolean isServiceTaxEnabled() {
        return mIsServiceTaxEnabled;
    }

    public void setServiceTaxEnabled(boolean isServiceTaxEnabled) {
        this.mIsServiceTaxEnabled = isServiceTaxEnabled;
    }

    public boolean isServiceTaxVisible() {
        return mIsServiceTaxVisible;
    }

    public void setServiceTaxVisible(boolean isServiceTaxVisible) {
        this.mIsServiceTaxVisible = isServiceTaxVisible;
    }

    public boolean isServiceFeeEnabled() {
        return mIsServiceFeeEnabled;
    }

    public void setServiceFeeEnabled(boolean isServiceFeeEnabled) {
        this.mIsServiceFeeEnabled = isServiceFeeEnabled;
    }

    public double getVatPercent() {
        return mVatPercent;
    }

    public void setVatPercent(double vatPercent) {
        this.mVatPercent = vatPercent;
    }

    public double getServiceFeePercent() {
        return mServiceFeePercent;
    }

    public void setServiceFeePercent(double serviceFeePercent) {
        this.mServiceFeePercent = serviceFeePercent;
    }

    public double getServiceTaxPercent() {
        return mServiceTaxPercent;
    }

    public void setServiceTaxPercent(double serviceTaxPercent) {
        this.mServiceTaxPercent = serviceTaxPercent;
    }

    /**
     * Service tax is shown only when it is both enabled and visible; enabled with visible set to
     * false gives false.
     */
    public boolean isShowServiceTax() {
        return mIsServiceTaxEnabled && mIsServiceTaxVisible;
    }

    public HashMap<String, String> getWebParams() {
        return mWebParams;
    }

    /**
     * Replaces the whole map, so passing null makes getWebParams return null.
     */
    public void setWebParams(HashMap<String, String> webParams) {
        this.mWebParams = webParams;
    }

    public boolean isCommentEnabled() {
        return mCommentEnabled;
    }

    public void setCommentEnabled(boolean commentEnabled) {
        mCommentEnabled = commentEnabled;
    }

    public ArrayList<FoodCharacteristic> getFoodCharacteristics() {
        return mFoodCharacteristics;
    }

    public void setFoodCharacteristics(ArrayList<FoodCharacteristic> foodCharacteristics) {
        mFoodCharacteristics = foodCharacteristics;
    }

    public boolean isReplacementEnabled() {
        return mReplacementEnabled;
    }

    public void setReplacementEnabled(boolean replacementEnabled) {
        mReplacementEnabled = replacementEnabled;
    }


    /**
     * Loop through the cuisines and return them as a string separated by a comma.
     * @return Return cuisines as a string
     */
    public String getCuisinesAsString() {
        // Joins cuisine names with a comma and space and no trailing separator. For example, names
        // Tacos and Grill give "Tacos, Grill", a single name gives just that name, and a null or
        // empty list gives an empty string.
        String cuisines = "";
        if (mCuisines != null) {
            final int N = mCuisines.size();
            for (int i = 0; i < N; i++) {
                cuisines += mCuisines.get(i).getName();
                // Compares against the last index so the separator is skipped after the final
                // name.
                if (i < mCuisines.size() - 1) {
                    cuisines += ", ";
                }
            }
        }
        return cuisines;
    }

    /**
     * True if any food characteristic name equals the Halal tag ignoring case, so HALAL also
     * matches. A null list or no match gives false.
     */
    public boolean hasHalal() {
        boolean hasHalal = false;

        if(mFoodCharacteristics != null) {
            for ( FoodCharacteristic characteristic: mFoodCharacteristics) {
                // Each pass overwrites the flag, so the break on a match is what keeps a true
                // result from being reset by later entries.
                hasHalal = HALAL_TAG.equalsIgnoreCase(characteristic.getName());
                if(hasHalal) {
                    break;
                }
            }
        }

        return hasHalal;
    }

    /**
     * True when any payment type code equals one of the two listed codes, ignoring case. It stops
     * at the first match and gives false for a null or empty list.
     */
    public boolean hasOnlinePayment() {
        boolean hasOnlinePayment = false;
        if(mPaymentTypes != null) {
            for (PaymentType payment: mPaymentTypes) {
                if("adyen_hpp".equalsIgnoreCase(payment.getTypeCode()) ||
                        "adyen".equalsIgnoreCase(payment.getTypeCode())) {
                    hasOnlinePayment = true;
                    break;
                }
            }
        }
        return hasOnlinePayment;
    }

    public ArrayList<Menu> getMenus() {
        return mMenus;
    }

    public void setMenus(ArrayList<Menu> menus) {
        mMenus = menus;
    }

    @Override
    public String toString() {
        return mName;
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
        dest.writeString(this.mLogoUrl);
        dest.writeDouble(this.mRating);
        dest.writeInt(this.mRatingCount);
        // City and MetaData are written as nested Parcelables and may be null; readParcelable in
        // the constructor returns null for them in that case.
        dest.writeParcelable(this.mCity, flags);
        dest.writeString(this.mAddress);
        // writeValue keeps the boxed Double including null, which writeDouble could not carry.
        dest.writeValue(this.mLatitude);
        dest.writeValue(this.mLongitude);
        dest.writeString(this.mPostCode);
        dest.writeDouble(this.mMinDeliveryFee);
        dest.writeDouble(this.mMinOrderAmount);
        dest.writeInt(this.mMinDeliveryTime);
        dest.writeInt(this.mMinPickupTime);
        // Each boolean takes one byte, 1 or 0, and the constructor decodes it with == 1. These
        // eight must stay in the same order on both sides.
        dest.writeByte(mIsVoucherEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(mIsVatDisabled ? (byte) 1 : (byte) 0);
        dest.writeByte(mIsVatVisible ? (byte) 1 : (byte) 0);
        dest.writeByte(mIsServiceTaxEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(mIsServiceTaxVisible ? (byte) 1 : (byte) 0);
        dest.writeByte(mIsServiceFeeEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(mCommentEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(mReplacementEnabled ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.mVatPercent);
        dest.writeDouble(this.mServiceFeePercent);
        dest.writeDouble(this.mServiceTaxPercent);
        dest.writeString(this.mWebUrl);
        dest.writeList(this.mCuisines);
        dest.writeParcelable(this.mMetaData, flags);
        // Cached formatted strings travel with the object, null included, so a restored vendor
        // keeps whatever was computed.
        dest.writeString(this.mMinOrderFormatted);
        dest.writeString(this.mDeliveryFeeFormatted);
        dest.writeList(this.mPaymentTypes);
        dest.writeList(this.mMenus);
        dest.writeList(this.mDeals);
        // writeMap stores the web parameters as key and value pairs, which readHashMap in the
        // constructor reads back.
        dest.writeMap(this.mWebParams);
        dest.writeList(this.mFoodCharacteristics);
    }

    /**
     * The empty collections created first are then replaced by what the Parcel holds, so a list
     * written as null is restored as null. Every read below must follow writeToParcel exactly,
     * because one field out of place shifts all later values.
     */
    public Vendor(Parcel in) {
        this.mPaymentTypes = new ArrayList<>();
        this.mMenus = new ArrayList<>();
        this.mDeals = new ArrayList<>();
        this.mFoodCharacteristics = new ArrayList<>();
        this.mWebParams = new HashMap<>();

        this.mId = in.readInt();
        this.mName = in.readString();
        this.mDescription = in.readString();
        this.mLogoUrl = in.readString();
        this.mRating = in.readDouble();
        this.mRatingCount = in.readInt();
        this.mCity = in.readParcelable(City.class.getClassLoader());
        this.mAddress = in.readString();
        // readValue returns Object, hence the cast; a null written for latitude or longitude is
        // restored as null.
        this.mLatitude = (Double) in.readValue(Double.class.getClassLoader());
        this.mLongitude = (Double) in.readValue(Double.class.getClassLoader());
        this.mPostCode = in.readString();
        this.mMinDeliveryFee = in.readDouble();
        this.mMinOrderAmount = in.readDouble();
        this.mMinDeliveryTime = in.readInt();
        this.mMinPickupTime = in.readInt();
        this.mIsVoucherEnabled = in.readByte() == 1;
        this.mIsVatDisabled = in.readByte() == 1;
        this.mIsVatVisible = in.readByte() == 1;
        this.mIsServiceTaxEnabled = in.readByte() == 1;
        this.mIsServiceTaxVisible = in.readByte() == 1;
        this.mIsServiceFeeEnabled = in.readByte() == 1;
        this.mCommentEnabled = in.readByte() == 1;
        this.mReplacementEnabled = in.readByte() == 1;
        this.mVatPercent = in.readDouble();
        this.mServiceFeePercent = in.readDouble();
        this.mServiceTaxPercent = in.readDouble();
        this.mWebUrl = in.readString();
        this.mCuisines = in.readArrayList(Cuisine.class.getClassLoader());
        this.mMetaData = in.readParcelable(MetaData.class.getClassLoader());
        this.mMinOrderFormatted = in.readString();
        this.mDeliveryFeeFormatted = in.readString();
        this.mPaymentTypes = in.readArrayList(PaymentType.class.getClassLoader());
        this.mMenus = in.readArrayList(Menu.class.getClassLoader());
        this.mDeals = in.readArrayList(Deal.class.getClassLoader());
        this.mWebParams = in.readHashMap(String.class.getClassLoader());
        this.mFoodCharacteristics = in.readArrayList(FoodCharacteristic.class.getClassLoader());
    }

    /**
     * Lets Android rebuild single vendors and vendor arrays from a Parcel by delegating to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Vendor> CREATOR = new Parcelable.Creator<Vendor>() {
        @Override
        public Vendor createFromParcel(Parcel source) {
            return new Vendor(source);
        }

        @Override
        public Vendor[] newArray(int size) {
            return new Vendor[size];
        }
    };
}
