/*
 * Describes one customer form as a list of FormElement entries plus a list template string, filled
 * by Gson and parcelled as part of ApiConfiguration. The Parcel constructor reads the elements and
 * then the template, in the same order writeToParcel writes them.
 */
package wl.mx.chilis.android.data.models.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FormConfiguration implements Parcelable{

    @SerializedName("form_elements")
    private ArrayList<FormElement> mFormElements;

    @SerializedName("list_template")
    private String mListTemplate;

    public String getListTemplate() {
        return mListTemplate;
    }

    public void setListTemplate(String listTemplate) {
        mListTemplate = listTemplate;
    }

    public void setFormElements(ArrayList<FormElement> formElements) {
        mFormElements = formElements;
    }

    public ArrayList<FormElement> getFormElements() {
        return mFormElements;
    }

    /**
     * No no-arg constructor is declared, so an instance built from JSON starts with null fields
     * until Gson sets the keys present.
     */
    public FormConfiguration(Parcel in) {
        mFormElements = in.readArrayList(FormElement.class.getClassLoader());
        mListTemplate = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null element list is written as a null marker and comes back from readArrayList as
        // null.
        dest.writeList(mFormElements);
        dest.writeString(mListTemplate);
    }

    public static final Parcelable.Creator<FormConfiguration> CREATOR = new Parcelable.Creator<FormConfiguration>() {
        @Override
        public FormConfiguration createFromParcel(Parcel in) {
            return new FormConfiguration(in);
        }

        @Override
        public FormConfiguration[] newArray(int size) {
            return new FormConfiguration[size];
        }
    };
}
