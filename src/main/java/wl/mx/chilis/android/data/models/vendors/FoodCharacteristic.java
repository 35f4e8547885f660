package wl.mx.chilis.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A food characteristic of a vendor (e.g. vegetarian), also used as a quick filter. The filter
 * code adds synthetic ones whose id is a string resource id and whose name is null. Equality and
 * hashing go by id, which the filters' contains() checks rely on.
 */
public class FoodCharacteristic implements Parcelable {

    @SerializedName("id")
    private int mId;

    @SerializedName("name")
    private String mName;

    public FoodCharacteristic() {
    }

    /**
     * For synthetic filter entries: the id is a string resource id and the name stays null.
     */
    public FoodCharacteristic(int id) {
        mId = id;
    }

    public FoodCharacteristic(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        // Null for synthetic entries.
        return mName;
    }

    @Override
    public int hashCode() {
        // Only the id counts, so a synthetic entry equals a server entry that shares its id.
        return mId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FoodCharacteristic && mId == ((FoodCharacteristic) o).mId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
    }

    public static final Parcelable.Creator<FoodCharacteristic> CREATOR = new Parcelable.Creator<FoodCharacteristic>() {
        @Override
        public FoodCharacteristic createFromParcel(Parcel source) {
            return new FoodCharacteristic(source);
        }

        @Override
        public FoodCharacteristic[] newArray(int size) {
            return new FoodCharacteristic[size];
        }
    };
}
