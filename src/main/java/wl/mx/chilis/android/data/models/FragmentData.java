/*
 * Describes a fragment transaction request in parcelable form: target container, tag, operation
 * code and whether the child fragment manager is meant. The live Fragment is kept only in memory.
 * What survives parceling is its class name and its arguments Bundle, both captured at
 * construction.
 */
package wl.mx.chilis.android.data.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

public class FragmentData implements Parcelable {

    public final String tag;
    public final int contentFrame;
    public final String fragmentName;
    public final Bundle params;
    public final int operation;
    public final transient Fragment fragment;
    public final boolean isUsingChildManager;

    /**
     * Same as the five-argument constructor with isUsingChildManager set to false.
     */
    public FragmentData(Fragment fragment, String tag, int contentFrame, int operation) {
        this(fragment, tag, contentFrame, operation, false);
    }

    public FragmentData(Fragment fragment, String tag, int contentFrame, int operation, boolean isUsingChildManager) {
        // A null fragment leaves both fragmentName and params null.
        this.fragmentName = fragment != null ? fragment.getClass().getName() : null;
        this.params = fragment != null ? fragment.getArguments() : null;
        this.fragment = fragment;
        this.tag = tag;
        this.contentFrame = contentFrame;
        this.operation = operation;
        this.isUsingChildManager = isUsingChildManager;
    }

    /**
     * Fields are read in the order writeToParcel writes them. The boolean travels as a byte, where
     * 1 means true, and any other value reads back as false.
     */
    public FragmentData(Parcel in) {
        tag = in.readString();
        contentFrame = in.readInt();
        fragmentName = in.readString();
        params = in.readBundle();
        operation = in.readInt();
        // Cannot transfer fragment
        fragment = null;
        isUsingChildManager = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag);
        dest.writeInt(contentFrame);
        dest.writeString(fragmentName);
        dest.writeBundle(params);
        dest.writeInt(operation);
        dest.writeByte((byte) (isUsingChildManager ? 1 : 0));
    }

    public static final Creator<FragmentData> CREATOR = new Creator<FragmentData>() {
        @Override
        public FragmentData createFromParcel(Parcel source) {
            return new FragmentData(source);
        }

        @Override
        public FragmentData[] newArray(int size) {
            return new FragmentData[size];
        }
    };

}
