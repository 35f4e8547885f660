/*
 * Represents one product line in a local shopping cart: the product, the chosen variation, a
 * quantity, the customization choices with their options, and options reported unavailable. Its
 * identity is a string built from the variation id and all option ids, so two lines with the same
 * variation and options are equal regardless of quantity. It is passed as a Parcelable and
 * serialized to JSON with options split into choices and toppings, and mustAddMoreItems asks the
 * topping picker's check for each mandatory choice.
 */
package wl.mx.chilis.android.data.models.checkout;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wl.mx.chilis.android.data.models.vendors.Choice;
import wl.mx.chilis.android.data.models.vendors.Product;
import wl.mx.chilis.android.data.models.vendors.ProductVariation;
import wl.mx.chilis.android.fragments.pickers.restaurant.ToppingPickerFragment;

public class LocalShoppingCartProduct implements Parcelable {

    private Product mProduct;
    private ProductVariation mProductVariation;
    private int mQuantity;
    private ArrayList<CartChoice> mChoices = new ArrayList<>();
    /**
     * Options flagged as unavailable; they are carried through Parcels and replaced as a whole by
     * setUnavailableChoices.
     */
    private ArrayList<CartOption> mUnavailableOptions = new ArrayList<>();

    public LocalShoppingCartProduct() {
        mQuantity = 1;
    }

    public LocalShoppingCartProduct(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them.
        mProduct = in.readParcelable(Product.class.getClassLoader());
        mProductVariation = in.readParcelable(ProductVariation.class.getClassLoader());
        mQuantity = in.readInt();
        mChoices = in.readArrayList(CartChoice.class.getClassLoader());
        mUnavailableOptions = in.readArrayList(CartOption.class.getClassLoader());
    }

    public LocalShoppingCartProduct(Product product, ProductVariation variation, ArrayList<CartChoice> choices,
                                    int quantity) {
        mProduct = product;
        mProductVariation = variation;
        // The caller's list is kept as is, not copied; null becomes an empty list so this
        // constructor never leaves the choices null.
        if (choices != null) {
            mChoices = choices;
        } else {
            mChoices = new ArrayList<>();
        }
        mQuantity = quantity;
    }

    public Product getProduct() {
        return mProduct;
    }

    public void setProduct(Product product) {
        mProduct = product;
    }

    public ProductVariation getProductVariation() {
        return mProductVariation;
    }

    public void setProductVariation(ProductVariation productVariation) {
        mProductVariation = productVariation;
    }

    /**
     * Clears the existing list and copies the elements in, so the list object returned earlier by
     * getChoices stays the same object.
     */
    public void updateChoices(ArrayList<CartChoice> choices) {
        mChoices.clear();
        if (choices != null) {
            mChoices.addAll(choices);
        }
    }

    public ArrayList<CartChoice> getChoices() {
        return mChoices;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public void setQuantity(int quantity) {
        mQuantity = quantity;
    }

    public void addQuantity(int quantity) {
        mQuantity += quantity;
    }

    /**
     * Flattens the options from all choices, sorts them by id and appends each as an underscore
     * plus its id; positions are not included.
     */
    private String getOptionsAsString(ArrayList<CartChoice> choices) {
        String value = "";
        if (choices != null) {
            ArrayList<CartOption> options = new ArrayList<>();
            for (CartChoice cartChoice : choices) {
                options.addAll(cartChoice.getCartOptions());
            }
            Collections.sort(options);

            for (CartOption cartOption : options) {
                value += "_" + cartOption.getId();
            }
        }
        return value;
    }

    @Override
    public int hashCode() {
        // Without a variation the default identity hash is used, so such a line equals only
        // itself.
        return (mProductVariation != null) ? getIdentifier().hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Lines with the same identifier hash are equal even when their quantities differ.
        return o instanceof LocalShoppingCartProduct ? hashCode() == o.hashCode() : super.equals(o);
    }

    public static final Parcelable.Creator<LocalShoppingCartProduct> CREATOR = new Parcelable.Creator<LocalShoppingCartProduct>() {

        public LocalShoppingCartProduct createFromParcel(Parcel source) {
            return new LocalShoppingCartProduct(source);
        }

        public LocalShoppingCartProduct[] newArray(int size) {
            return new LocalShoppingCartProduct[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mProduct, flags);
        dest.writeParcelable(mProductVariation, flags);
        dest.writeInt(mQuantity);
        dest.writeList(mChoices);
        dest.writeList(mUnavailableOptions);
    }

    /**
     * For example, variation 7 with options 5 and 3 gives "7_3_5"; a line with no variation gives
     * an empty string.
     */
    public String getIdentifier() {
        String identifier = "";
        if (mProductVariation != null) {
            identifier = mProductVariation.getId() + "";
            identifier += getOptionsAsString(mChoices);
        }
        return identifier;
    }

    public JSONObject toJson() {
        JSONObject product = new JSONObject();

        try {
            // A variation must be set; the catch below handles only JSONException.
            product.put("variation_id", getProductVariation().getId());
            product.put("quantity", getQuantity());
            JSONArray toppings = new JSONArray();
            JSONArray choices = new JSONArray();
            for (CartChoice choice : mChoices) {
                for (CartOption option : choice.getCartOptions()) {
                    if (option != null) {
                        // Options of choices with type 1 go to the choices array, and all others
                        // go to toppings.
                        if (choice.getType() == 1) {
                            choices.put(option.toJson());
                        } else {
                            toppings.put(option.toJson());
                        }
                    }
                }
            }
            product.put("toppings", toppings);
            product.put("choices", choices);
        } catch (JSONException e) {
        }
        return product;
    }

    public ArrayList<CartOption> getUnavailableOptions() {
        return mUnavailableOptions;
    }

    /**
     * Stores the given list itself; passing null sets the field to null.
     */
    public void setUnavailableChoices(ArrayList<CartOption> unavailableOption) {
        mUnavailableOptions = unavailableOption;
    }

    public boolean mustAddMoreItems() {
        boolean mustAddMoreItems = false;
        // A missing product or variation counts as needing more items.
        if (mProductVariation != null && mProduct != null) {
            boolean isHalfAvailable = mProduct.hasHalf();
            for (Choice choice : mProductVariation.getMenuOptionals()) {
                if (choice.isMandatory()) {
                    // A mandatory choice is checked per half, left and right, only when both the
                    // product and the choice allow halves; otherwise the full position is checked.
                    boolean isHalf = isHalfAvailable && choice.isHalfHalfAvailable();

                    if (isHalf) {
                        mustAddMoreItems = ToppingPickerFragment.mustAddMoreItems(choice, mChoices,
                                CartOption.PARAM_LEFT_TAG) || ToppingPickerFragment.mustAddMoreItems(choice, mChoices, CartOption.PARAM_RIGHT_TAG);
                    } else {
                        mustAddMoreItems = ToppingPickerFragment.mustAddMoreItems(choice, mChoices, CartOption.PARAM_FULL_TAG);
                    }

                    // Stops at the first mandatory choice that still needs items, so that result
                    // is the one returned.
                    if (mustAddMoreItems) {
                        break;
                    }
                }
            }
        } else {
            mustAddMoreItems = true;
        }

        return mustAddMoreItems;
    }
}
