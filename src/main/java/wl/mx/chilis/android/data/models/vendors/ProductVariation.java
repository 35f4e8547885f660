/*
 * Models one priced variation of a product, with choice and topping lists parsed by Gson and a few
 * derived values computed lazily and cached in fields. getMenuOptionals merges choices and
 * toppings into one cached list that hasMenuOptionals scans. The two formatted-price getters cache
 * currency strings built from the raw prices. The cached values are written to the Parcel as well,
 * so a restored instance keeps them instead of recomputing.
 */
package wl.mx.chilis.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import wl.mx.chilis.android.utils.Utils;

public class ProductVariation implements Parcelable {

    /**
     * Json ids
     */
    @SerializedName("id")
    private int mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("price_before_discount")
    private double mPriceWithoutDiscount;

    @SerializedName("price")
    private double mPrice;

    @SerializedName("choices")
    private List<Choice> mChoices;

    @SerializedName("toppings")
    private List<Choice> mToppings;

    /**
     * Transient ids
     */

    private String mPriceFormatted;
    private String mDiscountPriceFormatted;
    /**
     * Built once by getMenuOptionals; null means it has not been built yet.
     */
    private ArrayList<Choice> mOptionals;

    public ProductVariation() {
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getTitle() {
        return mName;
    }

    public void setTitle(String title){
        this.mName = title;
    }

    public double getPriceWithoutDiscount() {
        return mPriceWithoutDiscount;
    }

    public void setPriceWithoutDiscount(double priceWithoutDiscount) {
        this.mPriceWithoutDiscount = priceWithoutDiscount;
    }

    public double getPrice() {
        return mPrice;
    }

    public void setPrice(double price) {
        this.mPrice = price;
    }

    /**
     * Builds the merged list on the first call only: choices first, then toppings. For example,
     * two choices and three toppings give five entries, with the first two set to type 1. Later
     * calls return the same list unchanged, including calls made after setToppings. The type is
     * set on the Choice objects themselves, so the entries in mChoices are changed too.
     */
    public ArrayList<Choice> getMenuOptionals() {
        if(mOptionals == null) {
            mOptionals = new ArrayList<>();

            // choices are marked with type 1 before being merged with the toppings
            for (Choice choice:mChoices) {
                choice.setType(1);
            }

            mOptionals.addAll(mChoices);
            mOptionals.addAll(mToppings);
        }
        return mOptionals;
    }

    /**
     * Only affects the merged list if called before the first getMenuOptionals call, since that
     * list is built once and then reused.
     */
    public void setToppings(List<Choice> toppings){
        this.mToppings = toppings;
    }

    /**
     * Return the price before discount formatted as a currency string.
     * @return Return formatted price.
     */
    public String getPriceFormatted() {
        // Computed once from the pre-discount price; a later setPriceWithoutDiscount does not
        // refresh this string.
        if(mPriceFormatted == null) {
            mPriceFormatted = Utils.formatCurrency(mPriceWithoutDiscount);
        }
        return mPriceFormatted;
    }

    /**
     * Return the discounted price formatted as a currency string.
     * @return Return formatted discount price.
     */
    public String getDiscountPriceFormatted() {
        // Computed once from the discounted price; later setPrice calls leave the cached string as
        // it is.
        if(mDiscountPriceFormatted == null) {
            mDiscountPriceFormatted = Utils.formatCurrency(mPrice);
        }
        return mDiscountPriceFormatted;
    }

    @Override
    public String toString() {
        return mName;
    }

    @Override
    public int hashCode() {
        return mId;
    }

    @Override
    public boolean equals(Object o) {
        // Equal by id only. For any other type it falls back to Object identity, which yields
        // false because o cannot be this object.
        return o instanceof ProductVariation ? mId == ((ProductVariation)o).mId : super.equals(o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mId);
        dest.writeString(this.mName);
        dest.writeDouble(this.mPriceWithoutDiscount);
        dest.writeDouble(this.mPrice);
        // Cached strings are written even when null, so a restored instance recomputes them only
        // if they were never built.
        dest.writeString(this.mPriceFormatted);
        dest.writeString(this.mDiscountPriceFormatted);
        dest.writeList(this.mChoices);
        dest.writeList(mToppings);
        dest.writeList(mOptionals);
    }

    public ProductVariation(Parcel in) {
        this.mId = in.readInt();
        this.mName = in.readString();
        this.mPriceWithoutDiscount = in.readDouble();
        this.mPrice = in.readDouble();
        this.mPriceFormatted = in.readString();
        this.mDiscountPriceFormatted = in.readString();
        this.mChoices = in.readArrayList(Choice.class.getClassLoader());
        this.mToppings = in.readArrayList(Choice.class.getClassLoader());
        // Restores the merged list as it was written. If it had not been built yet it comes back
        // null, and getMenuOptionals rebuilds it on demand.
        this.mOptionals = in.readArrayList(Choice.class.getClassLoader());
    }

    public static final Parcelable.Creator<ProductVariation> CREATOR = new Parcelable.Creator<ProductVariation>() {
        @Override
        public ProductVariation createFromParcel(Parcel source) {
            return new ProductVariation(source);
        }

        @Override
        public ProductVariation[] newArray(int size) {
            return new ProductVariation[size];
        }
    };

    /**
     * Return whether the variation has any optionals or not.
     * @return Return whether the variation has any optionals or not.
     */
    public boolean hasMenuOptionals() {
        boolean hasOptionals = false;
        // Returns true as soon as one entry reports options; with no entries, or none with
        // options, the result stays false. For example, with three entries where only the second
        // has options, the loop stops at the second and returns true.
        if(getMenuOptionals().size() > 0) {
            for (Choice choice : getMenuOptionals()) {
                hasOptionals = choice.hasOptions();
                if(hasOptionals) {
                    break;
                }
            }
        }

        return hasOptionals;
    }
}
