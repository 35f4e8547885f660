/*
 * Holds a past order read from JSON by Gson and carried as a Parcelable. The id and the date
 * string are copied as they are. The vendor list is written with writeList and read back with
 * readArrayList, using VendorReorder's class loader to rebuild its elements.
 */
package wl.mx.chilis.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import wl.mx.chilis.android.data.models.reorder.VendorReorder;

/**
 * A past order as listed for reordering: its id, its date as the server formats it, and the
 * vendor it was placed with (the list holds one vendor).
 */
public class Reorder3 implements Parcelable {

    @SerializedName("id")
    private int mId;

    @SerializedName("date")
    private String mDate;

    /**
     * Starts as an empty list. Gson uses the no-arg constructor, so the list stays empty when the
     * JSON has no "vendors" key.
     */
    @SerializedName("vendors")
    private ArrayList<VendorReorder> mVendors = new ArrayList<>();

    public Reorder3() {
    }

    public Reorder3(Parcel in) {
        mId = in.readInt();
        mDate = in.readString();
        // The class loader lets the parcel rebuild VendorReorder elements; this read comes last,
        // matching writeToParcel.
        mVendors = in.readArrayList(VendorReorder.class.getClassLoader());
    }

    public int getId() {
        return mId;
    }

    public String getDate() {
        return mDate;
    }

    public List<VendorReorder> getVendors() {
        // Returns the object's own list, so changes made through it change this order.
        return mVendors;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mDate);
        // writeList writes each element by its runtime type, so VendorReorder must be a type a
        // Parcel can write.
        dest.writeList(mVendors);
    }

    public static final Parcelable.Creator<Reorder3> CREATOR = new Parcelable.Creator<Reorder3>() {
        @Override
        public Reorder3 createFromParcel(Parcel source) {
            return new Reorder3(source);
        }

        @Override
        public Reorder3[] newArray(int size) {
            return new Reorder3[size];
        }
    };
}
