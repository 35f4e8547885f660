package wl.mx.chilis.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Menu product with its priced variations on top of the fields handled by ProductBase.
 */
public class Product extends ProductBase implements ListElement {
    @SerializedName("product_variations")
    private ArrayList<ProductVariation> mProductVariations = new ArrayList<>();

    public Product() {
    }

    public ArrayList<ProductVariation> getProductVariations() {
        return mProductVariations;
    }

    /**
     * The superclass reads its fields first, then the variations, mirroring writeToParcel.
     */
    public Product(Parcel in) {
        super(in);
        // Must come after super(in), because the parcel is read in the order it was written. The
        // ProductVariation class loader lets the stored variations be rebuilt.
        mProductVariations = in.readArrayList(ProductVariation.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass fields, matching the read order in Product(Parcel).
        dest.writeList(mProductVariations);
    }

    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
