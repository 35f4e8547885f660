/*
 * Adds a single reorder variation to the shared product base and extends the base's Parcel format
 * by appending that variation after the base fields.
 */
package wl.mx.chilis.android.data.models.reorder;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import wl.mx.chilis.android.data.models.vendors.ProductBase;

public class ProductReorder extends ProductBase {
    @SerializedName("product_variation") private ProductVariationReorder mProductVariation;

    public ProductVariationReorder getProductVariation() {
        return mProductVariation;
    }

    public void setProductVariations(ProductVariationReorder productVariations) {
        mProductVariation = productVariations;
    }

    /**
     * The base constructor must consume its fields first so the variation is read from the
     * position where writeToParcel appended it. The variation's class loader lets readParcelable
     * locate its CREATOR.
     */
    public ProductReorder(Parcel in) {
        super(in);
        mProductVariation = in.readParcelable(ProductVariationReorder.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeParcelable(mProductVariation, flags);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ProductReorder> CREATOR = new Parcelable.Creator<ProductReorder>() {
        @Override
        public ProductReorder createFromParcel(Parcel source) {
            return new ProductReorder(source);
        }

        @Override
        public ProductReorder[] newArray(int size) {
            return new ProductReorder[size];
        }
    };
}
