/*
 * Holds a menu category read by Gson, carried as a Parcelable and used as a ListElement whose
 * getId is the category id. The id and name are parcelled as they are. The products are written
 * with writeList and read back with readArrayList using Product's class loader, in the same order.
 */
package wl.mx.chilis.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of a menu with its products. toString gives the name for the list adapters.
 */
public class MenuCategory implements Parcelable, ListElement {

    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    /**
     * Starts as an empty list, so a category with no "products" key has no products instead of a
     * null list.
     */
    @SerializedName("products")
    private List<Product> mProducts = new ArrayList<>();

    public static final Parcelable.Creator<MenuCategory> CREATOR = new Parcelable.Creator<MenuCategory>() {

        @Override
        public MenuCategory createFromParcel(Parcel source) {
            return new MenuCategory(source);
        }

        @Override
        public MenuCategory[] newArray(int size) {
            return new MenuCategory[size];
        }
    };

    public MenuCategory() {

    }

    public MenuCategory(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        // Product's class loader rebuilds the list elements; this read comes last, as in
        // writeToParcel.
        mProducts = in.readArrayList(Product.class.getClassLoader());
    }

    /**
     * Satisfies ListElement by returning the category id.
     */
    @Override
    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public List<Product> getProducts() {
        // Returns the object's own list, so changes made through it change the category.
        return mProducts;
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
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeList(mProducts);
    }
}
