/*
 * Models one previously ordered product variation with its saved options, split into choices and
 * toppings, plus availability, quantity and an error message. Gson or a Parcel fills it.
 * getShoppingCartProduct maps it back onto a current Product by finding the variation with the
 * same id and grouping each saved option under the live Choice that contains it. Options no longer
 * found are kept aside only when flagged unavailable.
 */
package wl.mx.chilis.android.data.models.reorder;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import wl.mx.chilis.android.data.models.checkout.CartChoice;
import wl.mx.chilis.android.data.models.checkout.CartOption;
import wl.mx.chilis.android.data.models.checkout.LocalShoppingCartProduct;
import wl.mx.chilis.android.data.models.vendors.Choice;
import wl.mx.chilis.android.data.models.vendors.Option;
import wl.mx.chilis.android.data.models.vendors.Product;
import wl.mx.chilis.android.data.models.vendors.ProductVariation;

public class ProductVariationReorder implements Parcelable {
    @SerializedName("id") private int mId;
    @SerializedName("name") private String mName;
    @SerializedName("choices") private ArrayList<CartOption> mChoices;
    @SerializedName("toppings") private ArrayList<CartOption> mToppings;
    /**
     * Gson builds this through the public no-argument constructor, so a response without
     * "is_available" leaves this true; the Parcel path always overwrites it.
     */
    @SerializedName("is_available") private boolean mIsAvailable = true;
    @SerializedName("quantity") private int mQuantity;
    @SerializedName("error_message") private String mErrorMessage;

    /**
     * Not mapped from JSON; this is a lazily built union of choices and toppings, cached after
     * first use and carried through the Parcel.
     */
    private ArrayList<CartOption> mOptionals;

    public ProductVariationReorder() {
    }

    /**
     * Field order must mirror writeToParcel. The cached optionals list is restored as well; if it
     * was null when written it comes back null and is rebuilt on demand.
     */
    public ProductVariationReorder(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mIsAvailable = in.readByte() == 1;
        mChoices = in.readArrayList(CartOption.class.getClassLoader());
        mToppings = in.readArrayList(CartOption.class.getClassLoader());
        mOptionals = in.readArrayList(CartOption.class.getClassLoader());
        mQuantity = in.readInt();
        mErrorMessage = in.readString();
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getTitle() {
        return mName;
    }

    public void setTitle(String title) {
        mName = title;
    }

    public boolean isAvailable() {
        return mIsAvailable;
    }

    public void setIsAvailable(boolean isAvailable) {
        mIsAvailable = isAvailable;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public void setQuantity(int quantity) {
        mQuantity = quantity;
    }

    /**
     * Builds the list once, choices first and then toppings, so 2 choices and 3 toppings give 5
     * options in that order. Both source lists must be non-null on the first call, and later calls
     * return the same list instance.
     */
    public ArrayList<CartOption> getMenuOptionals() {
        if (mOptionals == null) {
            mOptionals = new ArrayList<>();
            mOptionals.addAll(mChoices);
            mOptionals.addAll(mToppings);
        }

        return mOptionals;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * Hash and equality depend only on the id, so two reorder variations with the same id but
     * different options are interchangeable in sets and maps.
     */
    @Override
    public int hashCode() {
        return mId;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof ProductVariationReorder && mId == ((ProductVariationReorder)o).mId);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeByte((byte) (mIsAvailable ? 1 : 0));
        dest.writeList(mChoices);
        dest.writeList(mToppings);
        dest.writeList(mOptionals);
        dest.writeInt(mQuantity);
        dest.writeString(mErrorMessage);
    }

    public static final Parcelable.Creator<ProductVariationReorder> CREATOR = new Parcelable.Creator<ProductVariationReorder>() {
        @Override
        public ProductVariationReorder createFromParcel(Parcel source) {
            return new ProductVariationReorder(source);
        }

        @Override
        public ProductVariationReorder[] newArray(int size) {
            return new ProductVariationReorder[size];
        }
    };

    // Helpers for getting ShoppingCartProduct
    private static ProductVariation getRealProductVariation(int productVariationId,
                                                                ArrayList<ProductVariation> productVariations) {
        for (ProductVariation v: productVariations) {
            if (v.getId() == productVariationId) {
                return v;
            }
        }

        return null;
    }

    /**
     * Matching is by option id alone; if several choices contain that id, the first one in the
     * list wins.
     */
    private static Choice getChoiceForCartOption(CartOption cartOption, ArrayList<Choice> choices) {
        for (Choice choice: choices) {
            if (choice.getOptions() == null) {
                // This Choice isn't valid, skip it
                continue;
            }

            for (Option option: choice.getOptions()) {
                if (option.getId() == cartOption.getId()) {
                    return choice;
                }
            }
        }

        return null;
    }

    /**
     * Linear lookup that keeps one CartChoice per Choice id while options are being grouped.
     */
    private static CartChoice getCartChoiceForChoice(Choice choice, ArrayList<CartChoice> choices) {
        for (CartChoice c: choices) {
            if (c.getId() == choice.getId()) {
                return c;
            }
        }

        return null;
    }

    /**
     * Always returns a cart product with the given product set. The variation, quantity and
     * options are filled only when this object's id is found among the product's variations.
     */
    public LocalShoppingCartProduct getShoppingCartProduct(Product product) {
        LocalShoppingCartProduct shoppingCartProduct = new LocalShoppingCartProduct();
        shoppingCartProduct.setProduct(product);

        ProductVariation variation = getRealProductVariation(mId, product.getProductVariations());
        if (variation != null) {
            shoppingCartProduct.setProductVariation(variation);
            shoppingCartProduct.setQuantity(mQuantity);

            ArrayList<CartChoice> choices = new ArrayList<>();
            ArrayList<CartOption> unavailableChoices = new ArrayList<>();
            // Example: saved options 5 and 7 both belong to live choice C, and option 9 belongs to
            // no choice. Option 5 creates a CartChoice for C and 7 is added to it. Option 9 goes
            // to the unavailable list only if it reports itself unavailable; otherwise it is
            // dropped.
            for (CartOption cartOption: getMenuOptionals()) {
                Choice choice = getChoiceForCartOption(cartOption, variation.getMenuOptionals());
                if (choice != null) {
                    CartChoice cartChoice = getCartChoiceForChoice(choice, choices);
                    if (cartChoice == null) {
                        cartChoice = new CartChoice(choice);
                        choices.add(cartChoice);
                    }
                    cartChoice.getCartOptions().add(cartOption);
                } else if (!cartOption.isAvailable()) {
                    unavailableChoices.add(cartOption);
                }
            }

            shoppingCartProduct.updateChoices(choices);
            shoppingCartProduct.setUnavailableChoices(unavailableChoices);
        }

        return shoppingCartProduct;
    }
}
