/*
 * Holds the store-wide settings that Gson fills from the JSON keys named in @SerializedName:
 * currency formatting, the location model, customer forms, languages, opening state, tracking and
 * payment encryption key. It also carries those settings between Android components as a
 * Parcelable. Most members are plain accessors, but a few derive values. getCountryCode fills the
 * country code lazily from the default language code, isHasArea also reports districts, and the
 * isLocation predicates compare the group type and location type strings against fixed keys.
 * writeToParcel and the Parcel constructor must handle the fields in the same order; nested forms
 * travel as Parcelables and Tracking as a Serializable.
 */
package wl.mx.chilis.android.data.models.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import wl.mx.chilis.android.data.models.Language;
import wl.mx.chilis.android.data.models.vendors.FoodCharacteristic;

public class ApiConfiguration implements Parcelable {

    /**
     * Keys matched against server strings by the isLocation predicates. POLYGONS and AREAS are
     * compared with the location group type, and POSTCODE with the location type.
     */
    private static final String STRING_LOCATION_POLYGONS = "polygon";
    private static final String STRING_LOCATION_AREAS = "area";
    private static final String STRING_LOCATION_POSTCODE = "postcode";

    public static final String CURRENCY_POSITION_RIGHT = "right";

    public static final int LOCATION_AREAS = 1;
    public static final int LOCATION_DISTRICTS_AREAS = 2;
    public static final int LOCATION_POLYGONS = 3;
    public static final int LOCATION_POLYGONS_AREAS = 4;
    public static final int LOCATION_POSTCODE = 5;

    /**
     * Encryption public key delivered with the configuration. It is parcelled last, so it must
     * stay last in both writeToParcel and the Parcel constructor.
     */
    @SerializedName("adyen_encryption_public_key")
    private String mPublicKey;

    @SerializedName("location_group_type")
    private String mLocationGroupType;

    @SerializedName("location_type")
    private String mLocationType;

    @SerializedName("currency_symbol")
    private String mCurrencySymbol;

    /**
     * Gson reads this char from a one-character JSON string. In a parcel it is boxed to Character
     * by writeValue and unboxed again after the cast in the Parcel constructor.
     */
    @SerializedName("thousands_separator")
    private char mThousandsSeparator;

    @SerializedName("decimal_separator")
    private char mDecimalSeparator;

    @SerializedName("number_of_decimal_digits")
    private int mDecimalDigits;

    @SerializedName("default_language_id")
    private int mDefaultLanguageId;

    @SerializedName("currency_symbol_position")
    private String mCurrencySymbolPosition;

    @SerializedName("currency_symbol_iso")
    private String mCurrencyIsoSymbol;

    @SerializedName("default_language_code")
    private String mDefaultLanguageCode;

    /**
     * Kept as the raw string received; nothing in this class parses it as a number.
     */
    @SerializedName("minimum_order_value")
    private String mMinimumOrderValue;

    /**
     * Both form descriptions are nested FormConfiguration objects. FormElement.getElementForType
     * reads the address one through ConfigurationStore.
     */
    @SerializedName("customer_configuration")
    private FormConfiguration mCustomerConfiguration;

    @SerializedName("customer_address_configuration")
    private FormConfiguration mCustomerAddressConfiguration;

    @SerializedName("has_customer_sms_confirmation")
    private boolean mCustomerMobileConfirmation;

    @SerializedName("languages")
    private ArrayList<Language> mLanguages;

    @SerializedName("is_subareas_dropdown_visible")
    private boolean mShowSubAreasDropdown;

    @SerializedName("is_terms_checkbox_visible")
    private boolean mShowTermsCheckbox;

    @SerializedName("is_terms_checkbox_checked_by_default")
    private boolean mAreTermsCheckedDefault;

    @SerializedName("tracking")
    private Tracking mTracking;

    @SerializedName("is_opened")
    private boolean mIsOpened;

    /**
     * Opening time as received; it is not parsed here and is paired with mTimeZone only by
     * callers.
     */
    @SerializedName("opens_at")
    private String mWillOpenAt;

    @SerializedName("timezone")
    private String mTimeZone;

    @SerializedName("location_has_city")
    private boolean mHasCity;

    @SerializedName("location_has_subarea")
    private boolean mHasDistrict;

    /**
     * Read together with mHasDistrict in isHasArea, so this flag alone does not decide whether
     * areas are reported.
     */
    @SerializedName("location_has_area")
    private boolean mHasArea;

    @SerializedName("location_has_address")
    private boolean mHasAddress;

    @SerializedName("is_country_code_mobile_visible")
    private boolean mIsMobileCountryCodeEditable;

    /**
     * Starts as an empty list, so it stays empty when the JSON omits the key and Gson builds the
     * object through the no-arg constructor. An explicit JSON null or a parcel that carried null
     * still leaves it null.
     */
    @SerializedName("food_characteristic_available_filters")
    private ArrayList<FoodCharacteristic> mAvalibleFoodCharacteristics = new ArrayList<>();

    public String getLocationGroupType() {
        return mLocationGroupType;
    }

    public void setLocationGroupType(String locationGroupType) {
        mLocationGroupType = locationGroupType;
    }

    public String getLocationType() {
        return mLocationType;
    }

    public void setLocationType(String locationType) {
        mLocationType = locationType;
    }

    public String getCurrencySymbol() {
        return mCurrencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        mCurrencySymbol = currencySymbol;
    }

    public char getThousandsSeparator() {
        return mThousandsSeparator;
    }

    public void setThousandsSeparator(char thousandsSeparator) {
        mThousandsSeparator = thousandsSeparator;
    }

    public char getDecimalSeparator() {
        return mDecimalSeparator;
    }

    public void setDecimalSeparator(char decimalSeparator) {
        mDecimalSeparator = decimalSeparator;
    }

    public int getDefaultLanguageId() {
        return mDefaultLanguageId;
    }

    public void setDefaultLanguageId(int defaultLanguageId) {
        mDefaultLanguageId = defaultLanguageId;
    }

    public boolean isAreTermsCheckedDefault() {
        return mAreTermsCheckedDefault;
    }

    public void setAreTermsCheckedDefault(boolean areTermsCheckedDefault) {
        mAreTermsCheckedDefault = areTermsCheckedDefault;
    }

    public FormConfiguration getCustomerConfiguration() {
        return mCustomerConfiguration;
    }

    public void setCustomerConfiguration(FormConfiguration customerConfiguration) {
        mCustomerConfiguration = customerConfiguration;
    }

    public FormConfiguration getCustomerAddressConfiguration() {
        return mCustomerAddressConfiguration;
    }

    public void setCustomerAddressConfiguration(FormConfiguration customerAddressConfiguration) {
        mCustomerAddressConfiguration = customerAddressConfiguration;
    }

    public String getMinimumOrderValue() {
        return mMinimumOrderValue;
    }

    public void setMinimumOrderValue(String minimumOrderValue) {
        mMinimumOrderValue = minimumOrderValue;
    }

    public boolean isCustomerMobileConfirmation() {
        return mCustomerMobileConfirmation;
    }

    public void setCustomerMobileConfirmation(boolean customerMobileConfirmation) {
        mCustomerMobileConfirmation = customerMobileConfirmation;
    }

    public boolean isShowTermsCheckbox() {
        return mShowTermsCheckbox;
    }

    public void setShowTermsCheckbox(boolean showTermsCheckbox) {
        mShowTermsCheckbox = showTermsCheckbox;
    }

    public boolean isShowSubAreasDropdown() {
        return mShowSubAreasDropdown;
    }

    public void setShowSubAreasDropdown(boolean showSubAreasDropdown) {
        mShowSubAreasDropdown = showSubAreasDropdown;
    }

    public ArrayList<Language> getLanguages() {
        return mLanguages;
    }

    public void setLanguages(ArrayList<Language> languages) {
        mLanguages = languages;
    }

    public String getDefaultLanguageCode() {
        return mDefaultLanguageCode;
    }

    public void setDefaultLanguageCode(String defaultLanguageCode) {
        mDefaultLanguageCode = defaultLanguageCode;
    }

    private String mCountryCode;

    /**
     * Derives the code once from the default language code through Language.getCountryCodeLanguage
     * and caches it. If the language code is null, or the helper yields null, it returns null and
     * tries again on the next call. A later change to the default language code does not refresh a
     * cached value.
     */
    public String getCountryCode() {
        if (mCountryCode == null && mDefaultLanguageCode != null) {
            mCountryCode = Language.getCountryCodeLanguage(mDefaultLanguageCode);
        }
        return mCountryCode;
    }

    public int getDecimalDigits() {
        return mDecimalDigits;
    }

    public void setDecimalDigits(int decimalDigits) {
        mDecimalDigits = decimalDigits;
    }

    public String getCurrencySymbolPosition() {
        return mCurrencySymbolPosition;
    }

    public void setCurrencySymbolPosition(String currencySymbolPosition) {
        mCurrencySymbolPosition = currencySymbolPosition;
    }

    public String getCurrencyIsoSymbol() {
        return mCurrencyIsoSymbol;
    }

    public void setCurrencyIsoSymbol(String currencyIsoSymbol) {
        mCurrencyIsoSymbol = currencyIsoSymbol;
    }

    public Tracking getTracking() {
        return mTracking;
    }

    public void setTracking(Tracking tracking) {
        mTracking = tracking;
    }

    public String getPublicKey() {
        return mPublicKey;
    }

    public void setPublicKey(String publicKey) {
        mPublicKey = publicKey;
    }

    /**
     * Replaces the cached code. Passing null makes the next getCountryCode derive it again from
     * the default language code.
     */
    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public boolean isOpened() {
        return mIsOpened;
    }

    public void setIsOpened(boolean isOpened) {
        mIsOpened = isOpened;
    }

    public String getWillOpenAt() {
        return mWillOpenAt;
    }

    public void setWillOpenAt(String willOpenAt) {
        mWillOpenAt = willOpenAt;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }

    public boolean isHasCity() {
        return mHasCity;
    }

    public void setHasCity(boolean hasCity) {
        mHasCity = hasCity;
    }

    public boolean isHasDistrict() {
        return mHasDistrict;
    }

    public void setHasDistrict(boolean hasDistrict) {
        mHasDistrict = hasDistrict;
    }

    /**
     * True when either flag is set. For example, mHasArea false with mHasDistrict true gives true,
     * so setHasArea(false) cannot turn this off while districts are on.
     */
    public boolean isHasArea() {
        return mHasArea || mHasDistrict;
    }

    public void setHasArea(boolean hasArea) {
        mHasArea = hasArea;
    }

    public boolean isHasAddress() {
        return mHasAddress;
    }

    public void setHasAddress(boolean hasAddress) {
        mHasAddress = hasAddress;
    }

    public boolean isMobileCountryCodeEditable() {
        return mIsMobileCountryCodeEditable;
    }

    public void setMobileCountryCodeEditable(boolean isMobileCountryCodeEditable) {
        mIsMobileCountryCodeEditable = isMobileCountryCodeEditable;
    }

    /**
     * Calling equals on the constant keeps a null group type from throwing; null simply gives
     * false.
     */
    public boolean isLocationPolygons(){
        return STRING_LOCATION_POLYGONS.equals(getLocationGroupType());
    }

    /**
     * Polygon grouping takes precedence. Group "polygon" with type "postcode" gives false, while
     * group "area" with type "postcode" gives true.
     */
    public boolean isLocationPostcode() {
        return !isLocationPolygons() && STRING_LOCATION_POSTCODE.equals(getLocationType());
    }

    public boolean isLocationAreas(){
        return STRING_LOCATION_AREAS.equals(getLocationGroupType());
    }

    /**
     * Holds the tracking id from the "tracking" JSON object. It is parcelled with
     * writeSerializable rather than as a Parcelable.
     */
    public class Tracking implements Serializable {

        /**
         * Fixed so serialized Tracking data reads back into this class; changing it stops older
         * serialized data from being read.
         */
        private static final long serialVersionUID = 3552671641565557703L;

        /**
         * The JSON key is spelled differently from the field; only the key has to match the server
         * response.
         */
        @SerializedName("criterio_id")
        private String mCriteoId;

        public String getCriteoId() {
            return mCriteoId;
        }

        public void setCriteoId(String criteoId) {
            mCriteoId = criteoId;
        }
    }

    /**
     * A no-arg constructor lets Gson create instances through it, so field initializers such as
     * the empty food-characteristic list run before JSON is applied.
     */
    public ApiConfiguration() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added to one method
     * must be added at the same position in the other, or every later read picks up the wrong
     * bytes.
     */
    public ApiConfiguration(Parcel in) {
        mCountryCode = in.readString();
        mDefaultLanguageCode = in.readString();
        mDefaultLanguageId = in.readInt();
        mLocationGroupType = in.readString();
        mLocationType = in.readString();
        mCurrencySymbol = in.readString();
        // readValue returns a boxed Character, matching the writeValue call in writeToParcel; the
        // cast then unboxes it into the char field.
        mThousandsSeparator = (Character) in.readValue(Character.class.getClassLoader());
        mDecimalSeparator = (Character) in.readValue(Character.class.getClassLoader());
        mDecimalDigits = in.readInt();
        mCurrencySymbolPosition = in.readString();
        mMinimumOrderValue = in.readString();
        // Booleans travel as a single byte; 1 reads as true and any other byte as false.
        mCustomerMobileConfirmation = in.readByte() == 1;
        mShowTermsCheckbox = in.readByte() == 1;
        mShowSubAreasDropdown = in.readByte() == 1;
        // A list written as null by writeList reads back as null here; the class loader is needed
        // to rebuild the Language entries.
        mLanguages = in.readArrayList(Language.class.getClassLoader());
        mAreTermsCheckedDefault = in.readByte() == 1;
        // Nested forms are rebuilt through FormConfiguration.CREATOR, and a null written by
        // writeParcelable comes back as null.
        mCustomerConfiguration = in.readParcelable(FormConfiguration.class.getClassLoader());
        mCustomerAddressConfiguration = in.readParcelable(FormConfiguration.class.getClassLoader());
        mCurrencyIsoSymbol = in.readString();
        // Tracking uses Java serialization, matching writeSerializable in writeToParcel.
        mTracking = (Tracking) in.readSerializable();
        mIsOpened = in.readByte() == 1;
        mWillOpenAt = in.readString();
        mTimeZone = in.readString();
        mHasCity = in.readByte() == 1;
        mHasDistrict = in.readByte() == 1;
        mHasArea = in.readByte() == 1;
        mHasAddress = in.readByte() == 1;
        mIsMobileCountryCodeEditable = in.readByte() == 1;
        mAvalibleFoodCharacteristics = in.readArrayList(FoodCharacteristic.class.getClassLoader());
        mPublicKey = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCountryCode);
        dest.writeString(mDefaultLanguageCode);
        dest.writeInt(mDefaultLanguageId);
        dest.writeString(mLocationGroupType);
        dest.writeString(mLocationType);
        dest.writeString(mCurrencySymbol);
        dest.writeValue(mThousandsSeparator);
        dest.writeValue(mDecimalSeparator);
        dest.writeInt(mDecimalDigits);
        dest.writeString(mCurrencySymbolPosition);
        dest.writeString(mMinimumOrderValue);
        dest.writeByte((byte) (mCustomerMobileConfirmation ? 1 : 0));
        dest.writeByte((byte) (mShowTermsCheckbox ? 1 : 0));
        dest.writeByte((byte) (mShowSubAreasDropdown ? 1 : 0));
        dest.writeList(mLanguages);
        dest.writeByte((byte) (mAreTermsCheckedDefault ? 1 : 0));
        dest.writeParcelable(mCustomerConfiguration, flags);
        dest.writeParcelable(mCustomerAddressConfiguration, flags);
        dest.writeString(mCurrencyIsoSymbol);
        dest.writeSerializable(mTracking);
        dest.writeByte((byte) (mIsOpened ? 1 : 0));
        dest.writeString(mWillOpenAt);
        dest.writeString(mTimeZone);
        dest.writeByte((byte) (mHasCity ? 1 : 0));
        dest.writeByte((byte) (mHasDistrict ? 1 : 0));
        dest.writeByte((byte) (mHasArea ? 1 : 0));
        dest.writeByte((byte) (mHasAddress ? 1 : 0));
        dest.writeByte((byte) (mIsMobileCountryCodeEditable ? 1 : 0));
        dest.writeList(mAvalibleFoodCharacteristics);
        dest.writeString(mPublicKey);
    }

    /**
     * Android needs this static CREATOR to rebuild the object from a parcel. createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<ApiConfiguration> CREATOR = new Parcelable.Creator<ApiConfiguration>() {
        @Override
        public ApiConfiguration createFromParcel(Parcel source) {
            return new ApiConfiguration(source);
        }

        @Override
        public ApiConfiguration[] newArray(int size) {
            return new ApiConfiguration[size];
        }
    };

    /**
     * Returns the stored list itself rather than a copy, so changes made by callers alter this
     * configuration.
     */
    public ArrayList<FoodCharacteristic> getAvalibleFoodCharacteristics() {
        return mAvalibleFoodCharacteristics;
    }

    public void setAvalibleFoodCharacteristics(ArrayList<FoodCharacteristic> avalibleFoodCharacteristics) {
        mAvalibleFoodCharacteristics = avalibleFoodCharacteristics;
    }
}
