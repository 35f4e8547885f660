/*
 * Holds the one process-wide shopping cart for a single vendor and keeps its line items,
 * per-product quantity and price totals, and checkout choices in step. Callers start or reuse the
 * cart with initWithVendor, add lines through addToCart or addAllFromReorder, and change them
 * through updateCartProduct or removeProductWithIdentifier. All of these funnel into
 * updateProductQuantity, which caps quantities, updates the list, the per-product maps and the
 * running total, and reports analytics events. The cart can be written to and read from a Parcel,
 * and toJson builds the request body from the area, delivery type, payment, voucher and products.
 */
package wl.mx.chilis.android.data.models.checkout;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.SparseArrayCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wl.mx.chilis.android.analytics.TrackingMaster;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.PaymentType;
import wl.mx.chilis.android.data.models.Reorder3;
import wl.mx.chilis.android.data.models.reorder.ProductReorder;
import wl.mx.chilis.android.data.models.reorder.ProductVariationReorder;
import wl.mx.chilis.android.data.models.reorder.VendorReorder;
import wl.mx.chilis.android.data.models.vendors.Menu;
import wl.mx.chilis.android.data.models.vendors.MenuCategory;
import wl.mx.chilis.android.data.models.vendors.Product;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.utils.ParcelableUtils;
import wl.mx.chilis.android.utils.ProductCostUtils;
import wl.mx.chilis.android.utils.Utils;

public class ShoppingCart implements Parcelable {

    /**
     * Shared cart returned by getInstance; it stays null until initWithVendor or setInstance
     * assigns it.
     */
    private static ShoppingCart mInstance;

    private Vendor mCurrentVendor;
    /**
     * Stays null until the first successful addToCart, so readers of this list must handle null.
     */
    private ArrayList<LocalShoppingCartProduct> mShoppingCartProducts;
    /**
     * Keyed by product id, not by cart line, so lines for different variations of one product add
     * into one entry.
     */
    private SparseArrayCompat<Integer> mQuantitiesForProduct = new SparseArrayCompat<>();
    /**
     * Summed price deltas per product id, kept in step with the quantity map by
     * updateProductQuantity.
     */
    private SparseArrayCompat<Double> mPriceForProduct = new SparseArrayCompat<>();

    /**
     * Running sum of the price deltas applied by updateProductQuantity; it is never recomputed
     * from the list.
     */
    private double mTotalCost;
    public static final String DELIVERY_TYPE = "delivery";
    public static final String PICKUP_TYPE = "pickup";
    /**
     * Starts as delivery; setCurrentVendor switches it to pickup when the vendor has no delivery
     * metadata or delivery is off.
     */
    private String mDeliveryType = DELIVERY_TYPE;
    private PaymentType mSelectedPayment;
    private Voucher mVoucher;
    private Area mArea;

    /**
     * -1 marks change as not set; toJson only sends change_for when this is zero or more.
     */
    private double mChangeFor = -1;

    private String mCardTypeUsed;
    /**
     * Static, so every cart shares it; initWithVendor replaces it each time it creates a new cart.
     */
    public static String mCartHash = "";

    private boolean mReplacementSelected;


    /**
     * Transient, so Gson and Java serialization skip it and it is not written to the Parcel;
     * listeners must register again on a restored cart.
     */
    private transient List<DeliveryTypeListener> mDeliveryListeners = new ArrayList<>();
    /**
     * Reorder items that could not be added because they were unavailable or not found in the
     * current menus.
     */
    private ArrayList<ProductReorder> mInvalidShoppingCartProducts = new ArrayList<>();
    private String mOutDatedOrderCode;

    /**
     * Private so new carts come only from initWithVendor, the Parcel constructor or CREATOR.
     */
    private ShoppingCart() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field by field,
        // including the second payment slot.
        dest.writeParcelable(mCurrentVendor, flags);
        dest.writeList(mShoppingCartProducts);
        ParcelableUtils.writeSparseArray(dest, mQuantitiesForProduct);
        ParcelableUtils.writeSparseArray(dest, mPriceForProduct);
        dest.writeDouble(mTotalCost);
        dest.writeString(mDeliveryType);
        dest.writeParcelable(mSelectedPayment, flags);
        dest.writeParcelable(mVoucher, flags);
        dest.writeList(mInvalidShoppingCartProducts);
        dest.writeParcelable(mArea, flags);
        dest.writeParcelable(mSelectedPayment, flags);
        dest.writeString(mCartHash);
        dest.writeString(mCardTypeUsed);
        dest.writeDouble(mChangeFor);
        dest.writeByte((byte) (mReplacementSelected ? 1 : 0));
        dest.writeString(mOutDatedOrderCode);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; the cart hash is read into the
     * shared static field.
     */
    public ShoppingCart(Parcel in) {
        this.mCurrentVendor = in.readParcelable(Vendor.class.getClassLoader());
        this.mShoppingCartProducts = in.readArrayList(LocalShoppingCartProduct.class.getClassLoader());
        this.mQuantitiesForProduct = ParcelableUtils.readSparseArray(in, Integer.class.getClassLoader());
        this.mPriceForProduct = ParcelableUtils.readSparseArray(in, Double.class.getClassLoader());
        this.mTotalCost = in.readDouble();
        this.mDeliveryType = in.readString();
        this.mSelectedPayment = in.readParcelable(PaymentType.class.getClassLoader());
        this.mVoucher = in.readParcelable(Voucher.class.getClassLoader());
        this.mInvalidShoppingCartProducts = in.readArrayList(ProductVariationReorder.class.getClassLoader());
        this.mArea = in.readParcelable(Area.class.getClassLoader());
        this.mSelectedPayment = in.readParcelable(PaymentType.class.getClassLoader());
        this.mCartHash = in.readString();
        this.mCardTypeUsed = in.readString();
        this.mChangeFor = in.readDouble();
        this.mReplacementSelected = in.readByte() == 1;
        this.mOutDatedOrderCode = in.readString();
    }

    public static final Creator<ShoppingCart> CREATOR = new Creator<ShoppingCart>() {
        public ShoppingCart createFromParcel(Parcel source) {
            return new ShoppingCart(source);
        }

        public ShoppingCart[] newArray(int size) {
            return new ShoppingCart[size];
        }
    };

    /**
     * Returns null until a cart has been initialised or set.
     */
    public static ShoppingCart getInstance() {
        return mInstance;
    }

    /**
     * Does nothing for a null vendor, and keeps the existing cart when it already belongs to a
     * vendor with the same id.
     */
    public static void initWithVendor(Vendor vendor) {
        if (vendor != null) {
            if (mInstance == null || mInstance.getCurrentVendor() == null || mInstance.getCurrentVendor().getId() != vendor.getId()) {
                // A new cart gets a fresh hash made by passing the current time in milliseconds to
                // Utils.encryptMD5.
                mCartHash = Utils.encryptMD5("" + new Date().getTime());
                mInstance = new ShoppingCart();
                mInstance.setCurrentVendor(vendor);
            }
        }
    }

    public static void setInstance(ShoppingCart shoppingCart) {
        mInstance = shoppingCart;
    }

    public static void clearInstance() {
        mInstance = null;
    }

    public Vendor getCurrentVendor() {
        return mCurrentVendor;
    }

    public boolean isReplacementSelected() {
        return mReplacementSelected;
    }

    public void setReplacementSelected(boolean replacementSelected) {
        mReplacementSelected = replacementSelected;
    }

    /**
     * Each time the vendor is set, the delivery type is chosen again; the setters below notify
     * listeners only when the type actually changes.
     */
    public void setCurrentVendor(Vendor currentVendor) {
        mCurrentVendor = currentVendor;
        if (mCurrentVendor == null || mCurrentVendor.getMetaData() == null || !mCurrentVendor.getMetaData().isDeliveryAvailable()) {
            setDeliveryPickup();
        } else {
            setDeliveryDelivering();
        }
    }

    public PaymentType getSelectedPayment() {
        return mSelectedPayment;
    }

    public void setSelectedPayment(PaymentType selectedPayment) {
        mSelectedPayment = selectedPayment;
    }

    public Voucher getVoucher() {
        return mVoucher;
    }

    public void setVoucher(Voucher voucher) {
        mVoucher = voucher;
    }

    public ArrayList<LocalShoppingCartProduct> getShoppingCartProducts() {
        return mShoppingCartProducts;
    }

    /**
     * Searches every menu, then category, then product in order and returns the first match by id,
     * or null.
     */
    private static Product getProductWithId(int id, ArrayList<Menu> menus) {
        for (Menu menu : menus) {
            for (MenuCategory menuCategory : menu.getMenuCategories()) {
                for (Product product : menuCategory.getProducts()) {
                    if (product.getId() == id) {
                        // On a match, the id of the category holding the product is recorded as
                        // tracking parameter "k" before returning.
                        TrackingMaster.addTrackingParam("k", "" + menuCategory.getId());
                        return product;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only the first vendor of the last order is used, and nothing is added when that vendor is
     * unavailable.
     */
    public void addAllFromReorder(Reorder3 lastOrder, ArrayList<Menu> menus) {
        if (lastOrder != null) {
            VendorReorder vendorReorder = lastOrder.getVendors().get(0);

            if (vendorReorder.isAvailable()) {
                for (ProductReorder reorderProduct : vendorReorder.getProducts()) {
                    // Items with no product variation are skipped completely: they are neither
                    // added nor listed as invalid.
                    if (reorderProduct != null && reorderProduct.getProductVariation() != null) {
                        if (reorderProduct.isAvailable() && reorderProduct.getProductVariation() != null) {
                            Product product = getProductWithId(reorderProduct.getId(), menus);
                            if (null != product) {
                                LocalShoppingCartProduct shoppingCartProduct = reorderProduct.getProductVariation().getShoppingCartProduct(product);
                                addToCart(shoppingCartProduct);
                            } else {
                                // The item is available but no longer found in the given menus.
                                mInvalidShoppingCartProducts.add(reorderProduct);
                            }
                        } else {
                            mInvalidShoppingCartProducts.add(reorderProduct);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false without changing anything when the product or variation is missing or the
     * quantity is zero or less.
     */
    public boolean addToCart(LocalShoppingCartProduct shoppingCartProduct) {
        if (shoppingCartProduct.getProduct() != null && shoppingCartProduct.getProductVariation() != null) {
            if (shoppingCartProduct.getQuantity() <= 0) {
                return false;
            }

            if (mShoppingCartProducts == null) {
                mShoppingCartProducts = new ArrayList<>();
            }

            int newQuantity;
            // An empty list here means this is the first line, so the start of an order is
            // tracked.
            if (mShoppingCartProducts.size() == 0) {
                TrackingMaster.trackOnOrderStarted();
            }

            boolean wasTheProductExisting = false;
            // Every existing line equal to the new one has the new quantity added to its own; the
            // loop does not stop at the first match.
            for (LocalShoppingCartProduct pr : mShoppingCartProducts) {
                if (pr.equals(shoppingCartProduct)) {
                    newQuantity = pr.getQuantity() + shoppingCartProduct.getQuantity();
                    updateProductQuantity(pr, newQuantity);
                    wasTheProductExisting = true;
                }
            }
            // A line with no equal in the cart is passed with its own quantity, so
            // updateProductQuantity treats it as new and appends it.
            if (!wasTheProductExisting) {
                updateProductQuantity(shoppingCartProduct, shoppingCartProduct.getQuantity());
            }
            return true;
        }
        return false;
    }

    /**
     * Sets a line to newQuantity and applies the difference to the per-product maps and total; for
     * a line already in the cart, a change from 2 to 3 where the cost helper returns 20 before and
     * 30 after adds 1 to the product quantity and 10 to its price and the total.
     */
    private void updateProductQuantity(final LocalShoppingCartProduct pr,
                                       final int newQuantity) {
        // A zero-to-zero change would be a no-op, and returning here also keeps the division by
        // cappedQuantity below from dividing by zero.
        if (pr == null || (pr.getQuantity() == 0 && newQuantity == 0)) return;

        // Quantities above 20 are cut to 20, so asking for 25 stores 20.
        final int cappedQuantity = newQuantity > 20 ? 20 : newQuantity;
        final boolean productExists = mShoppingCartProducts.contains(pr);
        final int productId = pr.getProduct().getId();
        final int oldQuantity = pr.getQuantity();
        // Cost of the line at its quantity before this change; for an existing line it becomes the
        // price delta further down.
        double newCumulatedPrice = ProductCostUtils.getCostForLocalShoppingPr(pr);
        int proposedNewQuantity = cappedQuantity;
        if (productExists) {
            // A target of zero removes the line from the list, but the maps and total still get
            // the negative deltas below.
            if (cappedQuantity == 0) mShoppingCartProducts.remove(pr);
            pr.setQuantity(cappedQuantity);
            double priceOfOneProduct;
            // With an old quantity of zero the unit price is taken from the new cost instead, so
            // the division never uses zero.
            if (oldQuantity == 0) {
                priceOfOneProduct = ProductCostUtils.getCostForLocalShoppingPr(pr) / cappedQuantity;
            } else {
                priceOfOneProduct = newCumulatedPrice / oldQuantity;
            }
            // New cost minus old cost, so a decrease gives a negative delta that lowers the
            // product price and the total.
            newCumulatedPrice = ProductCostUtils.getCostForLocalShoppingPr(pr) - newCumulatedPrice;
            proposedNewQuantity = cappedQuantity - oldQuantity;

            // A decrease is tracked as a removal of the difference and an increase as a cart
            // update; an unchanged quantity tracks nothing.
            if (oldQuantity > cappedQuantity) {
                // tracking of removing from cart
                TrackingMaster.trackRemovedFromCart(mCurrentVendor.getId(),
                        priceOfOneProduct,
                        pr.getProductVariation().getId(),
                        oldQuantity - cappedQuantity);

            } else if (cappedQuantity > oldQuantity) {

                TrackingMaster.trackUpdateShoppingCart(mCurrentVendor.getId(),
                        priceOfOneProduct,
                        pr.getProductVariation().getId(),
                        pr.getProduct().getTitle(),
                        cappedQuantity - oldQuantity);
            }
        } else {
            // A new line is only added and tracked when its capped quantity is above zero; its
            // cost taken before the change is added to the maps and total as it is.
            pr.setQuantity(cappedQuantity);
            if (cappedQuantity > 0) {
                mShoppingCartProducts.add(pr);
                // tracking of adding to cart
                TrackingMaster.trackUpdateShoppingCart(mCurrentVendor.getId(),
                        ProductCostUtils.getCostForLocalShoppingPr(pr) / cappedQuantity,
                        pr.getProductVariation().getId(),
                        pr.getProduct().getTitle(),
                        cappedQuantity);
            }
        }
        // Missing product ids read as zero, so the first update for a product starts its entries
        // from the delta alone.
        final int previousQuantity = mQuantitiesForProduct.get(productId, 0);
        final double previousCumulatedPrice = mPriceForProduct.get(productId, 0.0);
        mQuantitiesForProduct.put(productId, previousQuantity + proposedNewQuantity);
        mPriceForProduct.put(productId, previousCumulatedPrice + newCumulatedPrice);

        mTotalCost += newCumulatedPrice;
    }


    /**
     * Returns the first line whose identifier equals the given one, or null when none matches or
     * the list has not been created yet.
     */
    public LocalShoppingCartProduct getCartProductWithIdentifier(final String identifier) {

        LocalShoppingCartProduct matchingProduct = null;
        if (mShoppingCartProducts == null) return null;

        for (LocalShoppingCartProduct pr : mShoppingCartProducts) {
            if (pr.getIdentifier().equals(identifier)) {
                matchingProduct = pr;
                break;
            }
        }
        return matchingProduct;
    }

    /**
     * Removes by setting the quantity to zero, so the line leaves the list and the maps and total
     * are reduced in the same step.
     */
    public boolean removeProductWithIdentifier(final String identifier) {
        if (mShoppingCartProducts == null) return false;

        LocalShoppingCartProduct shoppingCartProduct = getCartProductWithIdentifier(identifier);
        if (shoppingCartProduct != null) {
            updateProductQuantity(shoppingCartProduct, 0);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The new quantity goes through the same cap and tracking as additions; a quantity of zero
     * removes the line.
     */
    public boolean updateCartProduct(String identifier, int newQuantity) {
        if (mShoppingCartProducts == null) return false;
        LocalShoppingCartProduct pr = getCartProductWithIdentifier(identifier);
        if (pr != null) {
            updateProductQuantity(pr, newQuantity);
            return true;
        } else {
            return false;
        }
    }

    public void setArea(Area area) {
        mArea = area;
    }

    public Area getArea() {
        return mArea;
    }

    /**
     * Returns the summed quantity across all lines of this product, or 0 for a null product or one
     * not in the cart.
     */
    public int getQuantityForProduct(Product product) {
        return product != null ? mQuantitiesForProduct.get(product.getId(), 0) : 0;
    }

    public double getPriceForProduct(Product product) {
        return product != null ? mPriceForProduct.get(product.getId(), 0.0) : 0.0;
    }

    public String getDeliveryType() {
        return mDeliveryType;
    }

    /**
     * Listeners are called only when the type really changes from pickup to delivery.
     */
    public void setDeliveryDelivering() {
        if (!DELIVERY_TYPE.equals(mDeliveryType)) {
            mDeliveryType = DELIVERY_TYPE;
            notifyDeliveryListeners();
        }
    }

    public void setDeliveryPickup() {
        if (!PICKUP_TYPE.equals(mDeliveryType)) {
            mDeliveryType = PICKUP_TYPE;
            notifyDeliveryListeners();
        }
    }

    /**
     * Each listener receives the current type string, in the order they were added.
     */
    private void notifyDeliveryListeners() {
        if (mDeliveryListeners.size() > 0) {
            for (DeliveryTypeListener deliveryTypeListener : mDeliveryListeners) {
                deliveryTypeListener.onDeliveryTypeChanged(mDeliveryType);
            }
        }
    }

    public double getTotalCost() {
        return mTotalCost;
    }

    /**
     * Adds the coupon as a one-item vouchers array; a null or empty coupon leaves the object
     * unchanged and the same object is returned.
     */
    public static JSONObject addVoucher(JSONObject job, String coupon) {
        JSONArray voucherArray = new JSONArray();
        if (coupon != null && coupon.length() > 0) {
            voucherArray.put(coupon);
            try {
                job.put("vouchers", voucherArray);
            } catch (JSONException ignored) {

            }
        }
        return job;
    }

    /**
     * Returns an empty object when the vendor, the product list or the area is missing.
     */
    public JSONObject toJson() {
        JSONObject job = new JSONObject();
        if (mCurrentVendor != null && mShoppingCartProducts != null && mArea != null) {

            try {
                job.put("location", mArea.toJson());
                job.put("expedition_type", mDeliveryType);

                if (mSelectedPayment != null) {
                    // Change is sent only for payment types that need it and when a change amount
                    // was set, since the default of -1 is skipped.
                    if (mSelectedPayment.hasNeedForChange() && mChangeFor >= 0)
                        job.put("change_for", Utils.formatCurrency(mChangeFor));
                }

                JSONArray productsAsJson = new JSONArray();

                for (LocalShoppingCartProduct product : mShoppingCartProducts) {
                    JSONObject jsonProduct = product.toJson();
                    jsonProduct.put("vendor_id", mCurrentVendor.getId());
                    productsAsJson.put(jsonProduct);
                }

                // Each product entry is tagged with the cart's vendor id before being added to the
                // array.
                if (mVoucher != null && mVoucher.getCode().length() > 0) {
                    job = addVoucher(job, mVoucher.getCode());
                }

                if (mSelectedPayment != null) {
                    job.put("payment_type_id", mSelectedPayment.getId());
                }

                if (mCurrentVendor.getWebParams() != null && !mCurrentVendor.getWebParams().isEmpty()) {
                    job.put("integration_info", new JSONObject(mCurrentVendor.getWebParams()));
                }

                // A JSONException from any earlier put stops filling the object, and the partly
                // built object is still returned.
                job.put("products", productsAsJson);
            } catch (JSONException ignored) {
            }
        }

        return job;
    }


    /**
     * Adding the same listener twice keeps a single entry, so it is called once per change.
     */
    public void addDeliveryListener(DeliveryTypeListener deliveryListener) {
        if (!mDeliveryListeners.contains(deliveryListener)) {
            mDeliveryListeners.add(deliveryListener);
        }
    }

    public void removeDeliveryListener(DeliveryTypeListener deliveryListener) {
        mDeliveryListeners.remove(deliveryListener);
    }

    public ArrayList<ProductReorder> getInvalidShoppingCartProducts() {
        return mInvalidShoppingCartProducts;
    }

    public String getCardTypeUsed() {
        return mCardTypeUsed;
    }

    public void setCardTypeUsed(String cardTypeUsed) {
        mCardTypeUsed = cardTypeUsed;
    }

    public void setChangeFor(double changeFor) {
        mChangeFor = changeFor;
    }

    public double getChangeFor() {
        return mChangeFor;
    }

    public String getOutDatedOrderCode() {
        return mOutDatedOrderCode;
    }

    public void setOutDatedOrderCode(String outDatedOrderCode) {
        mOutDatedOrderCode = outDatedOrderCode;
    }

    /**
     * GSON may restore the stored quantities as doubles; this converts them back to ints.
     */
    public void fixGsonQuantities() {

        if (null == mQuantitiesForProduct) {
            // nothing to fix here
            return;
        }

        final int count = mQuantitiesForProduct.size();

        // The loop size can be fixed beforehand because each put below replaces the value under a
        // key that already exists, so no index moves.
        for (int index = 0 ; index < count ; index++) {
            final int quantityKey = mQuantitiesForProduct.keyAt(index);
            // Read as Object so the value can be tested for Double without the Integer cast the
            // generic type would apply.
            final Object value = mQuantitiesForProduct.get(quantityKey);

            final int quantityValue;

            if (value instanceof Double) {
                final Double quantityDouble = ((Double) value);
                quantityValue = quantityDouble.intValue();
            } else {
                quantityValue = ((Integer) value).intValue();
            }

            mQuantitiesForProduct.put(quantityKey, quantityValue);
        }
    }

    /**
     * Implemented by anything that needs to react when the cart switches between delivery and
     * pickup.
     */
    public interface DeliveryTypeListener {
        void onDeliveryTypeChanged(String deliveryType);
    }
}
