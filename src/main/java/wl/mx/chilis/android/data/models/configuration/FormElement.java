/*
 * Describes one field of a customer form: label, validation, keyboard type, field name, required
 * flag, default value and picker type. It is filled by Gson or built from three values, and
 * parcelled in a fixed field order. getLabel hands out the label in upper case. getElementForType
 * looks through the address form held by ConfigurationStore for the element whose picker type
 * matches.
 */
package wl.mx.chilis.android.data.models.configuration;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import wl.mx.chilis.android.utils.ConfigurationStore;

public class FormElement implements Parcelable{

    /**
     * Contains the same four strings as the FIELD_NAME constants below.
     */
    public static final String[] PICKER_FIELDS = {"city", "area", "address", "district"};

    public static final String FIELD_NAME_CITY = "city";
    public static final String FIELD_NAME_AREAS = "area";
    public static final String FIELD_NAME_STREET_NAME = "address";
    public static final String FIELD_NAME_DISTRICT = "district";

    @SerializedName("label")
    private String mLabel;

    @SerializedName("validation")
    private String mValidation;

    @SerializedName("keyboard_type")
    private String mKeybordType;

    @SerializedName("field_name")
    private String mFieldName;

    @SerializedName("is_required")
    private boolean mIsRequired;

    @SerializedName("default_value")
    private String mDefaultValue;

    @SerializedName("picker_type")
    private String mPickerType;

    /**
     * Sets only label, validation and keyboard type. The field name, default value and picker type
     * stay null and the required flag stays false.
     */
    public FormElement(String lable, String validation, String keyboard) {
        mLabel = lable;
        mValidation = validation;
        mKeybordType = keyboard;
    }

    /**
     * Reads in the same order writeToParcel writes: field name first, picker type last. Both
     * methods must change together.
     */
    public FormElement(Parcel in) {
        mFieldName = in.readString();
        mLabel = in.readString();
        mValidation = in.readString();
        mKeybordType = in.readString();
        mIsRequired = in.readByte() == 1;
        mDefaultValue = in.readString();
        mPickerType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFieldName);
        dest.writeString(mLabel);
        dest.writeString(mValidation);
        dest.writeString(mKeybordType);
        dest.writeByte((byte) (mIsRequired ? 1 : 0));
        dest.writeString(mDefaultValue);
        dest.writeString(mPickerType);
    }

    public static final Parcelable.Creator<FormElement> CREATOR = new Parcelable.Creator<FormElement>() {
        @Override
        public FormElement createFromParcel(Parcel in) {
            return new FormElement(in);
        }

        @Override
        public FormElement[] newArray(int size) {
            return new FormElement[size];
        }
    };

    /**
     * Upper-cases the stored label on each call, for example "Street" becomes "STREET". A null
     * label throws NullPointerException, so callers need a label to be set.
     */
    public String getLabel() {
        return mLabel.toUpperCase(new Locale("en_US"));
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getValidation() {
        return mValidation;
    }

    public void setValidation(String validation) {
        mValidation = validation;
    }

    public String getKeybordType() {
        return mKeybordType;
    }

    public void setKeybordType(String keybordType) {
        mKeybordType = keybordType;
    }

    public String getFieldName() {
        return mFieldName;
    }

    public void setFieldName(String fieldName) {
        mFieldName = fieldName;
    }

    public boolean getIsRequired() {
        return mIsRequired;
    }

    public void setIsRequired(boolean isRequired) {
        mIsRequired = isRequired;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        mDefaultValue = defaultValue;
    }

    public String getPickerType() {
        return mPickerType;
    }

    /**
     * Walks the configured address form and compares type with each element's picker type through
     * TextUtils.equals, so a null type matches elements with no picker type. The loop does not
     * stop at the first match, so the last match wins; picker types "city", null, "city" with type
     * "city" return the third element. It returns null when the configuration, its address form or
     * its element list is missing, or when nothing matches.
     */
    public static FormElement getElementForType(String type) {
        FormElement returnElement = null;
        if (ConfigurationStore.getConfiguration() != null
                && ConfigurationStore.getConfiguration().getApiConfiguration() != null
                && ConfigurationStore.getConfiguration().getApiConfiguration().getCustomerAddressConfiguration() != null) {
            FormConfiguration conf = ConfigurationStore.getConfiguration().getApiConfiguration().getCustomerAddressConfiguration();
            if (conf.getFormElements() != null) {
                for (FormElement element: conf.getFormElements() ) {
                    if (TextUtils.equals(type, element.mPickerType)) {
                        returnElement = element;
                    }
                }
            }
        }
        return returnElement;
    }
}
