/*
 * Carries one validation error: a field name and its list of violation messages. Gson fills them
 * from the field_name and violation_messages keys, and the object is parcelable so it can be
 * passed between Android components. getErrorMessage flattens the messages into one display
 * string.
 */
package wl.mx.chilis.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CustomerError implements Parcelable {

    @SerializedName("field_name")
    protected String mFieldName;
    @SerializedName("violation_messages")
    protected ArrayList<String> mViolationMessagess;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFieldName() {
        return mFieldName;
    }

    public void setFieldName(String fieldName) {
        this.mFieldName = fieldName;
    }

    public ArrayList<String> getViolationMessagess() {
        return mViolationMessagess;
    }

    public void setViolationMessagess(ArrayList<String> violationMessagess) {
        this.mViolationMessagess = violationMessagess;
    }

    /**
     * Reads the name first and then the list, mirroring the order writeToParcel uses.
     */
    public CustomerError(Parcel in) {
        mFieldName = in.readString();
        mViolationMessagess = in.readArrayList(String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFieldName);
        dest.writeList(mViolationMessagess);
    }

    public static final Creator<CustomerError> CREATOR = new Creator<CustomerError>() {
        @Override
        public CustomerError createFromParcel(Parcel source) {
            return new CustomerError(source);
        }

        @Override
        public CustomerError[] newArray(int size) {
            return new CustomerError[size];
        }
    };

    /**
     * Puts a newline between each pair of messages and none at the end, so ["Too short",
     * "Required"] gives "Too short\nRequired". A null or empty list gives an empty string.
     */
    public String getErrorMessage() {
        String msg = "";
        if (mViolationMessagess != null) {
            int count = 0;
            for (String text : mViolationMessagess) {
                msg += ((count > 0 ? "\n" : "") + text);
                count++;
            }
        }
        return msg;
    }
}
