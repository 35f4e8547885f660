/*
 * Holds one product line of a shopping cart as Gson reads it from the server's JSON, with its
 * category, title, chosen variation, quantity, prices and optional extras. Equality and hashing
 * use only the variation id, so collections treat two lines for the same variation as one product
 * whatever their quantity or prices. It is Serializable, so it can travel inside Java
 * serialization along with ShoppingCartResponse.
 */
package wl.mx.chilis.android.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ShoppingCartProduct implements Serializable {

    /**
     * Fixed so Java-serialized copies stay readable; renaming or retyping a field still breaks
     * them, while the JSON keys come from the SerializedName values, not the field names.
     */
    private static final long serialVersionUID = 7754189677323782548L;

    @SerializedName("menu_category_title")
    private String mMenuCategoryTitle;

    @SerializedName("product_title")
    private String mProductTitle;

    @SerializedName("product_variation_id")
    private int mProductVariationId;

    @SerializedName("product_variation_title")
    private String mProductVariationTitle;

    @SerializedName("quantity")
    private int mQuantity;

    @SerializedName("price")
    private double mPrice;

    @SerializedName("price_after_discount")
    private double mPriceAfterDiscount;

    @SerializedName("container_price")
    private double mContainerPrice;

    /**
     * Left null when the JSON has no optionals key, so callers must check before iterating.
     */
    @SerializedName("optionals")
    private List<ShoppingCartOptional> mOptionals;

    public String getMenuCategoryTitle() {
        return mMenuCategoryTitle;
    }

    public void setMenuCategoryTitle(String menuCategoryTitle) {
        mMenuCategoryTitle = menuCategoryTitle;
    }

    public String getProductTitle() {
        return mProductTitle;
    }

    public void setProductTitle(String productTitle) {
        mProductTitle = productTitle;
    }

    public int getProductVariationId() {
        return mProductVariationId;
    }

    public void setProductVariationId(int productVariationId) {
        mProductVariationId = productVariationId;
    }

    public String getProductVariationTitle() {
        return mProductVariationTitle;
    }

    public void setProductVariationTitle(String productVariationTitle) {
        mProductVariationTitle = productVariationTitle;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public void setQuantity(int quantity) {
        mQuantity = quantity;
    }

    public double getPrice() {
        return mPrice;
    }

    public void setPrice(double price) {
        mPrice = price;
    }

    public double getPriceAfterDiscount() {
        return mPriceAfterDiscount;
    }

    public void setPriceAfterDiscount(double priceAfterDiscount) {
        mPriceAfterDiscount = priceAfterDiscount;
    }

    public double getContainerPrice() {
        return mContainerPrice;
    }

    public void setContainerPrice(double containerPrice) {
        mContainerPrice = containerPrice;
    }

    public List<ShoppingCartOptional> getOptionals() {
        return mOptionals;
    }

    public void setOptionals(List<ShoppingCartOptional> optionals) {
        mOptionals = optionals;
    }

    /**
     * Returns the variation id itself, keeping hashCode consistent with equals: two lines for
     * variation 7 both hash to 7.
     */
    @Override
    public int hashCode() {
        return mProductVariationId;
    }

    /**
     * Compares only variation ids, so a line with variation 7 and quantity 1 equals one with
     * variation 7 and quantity 3; a HashSet keeps just one of them, and List.remove drops the
     * first such line. Changing the variation id of a line already in a hashed collection strands
     * it under its old hash.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof ShoppingCartProduct && mProductVariationId == ((ShoppingCartProduct) obj).mProductVariationId;
    }
}
