/*
 * Holds one placed order as Gson reads it from JSON: payment type, timestamp, order code, customer
 * comment, delivery area, total, products and vendor. Gson sets the fields directly by their
 * SerializedName keys. The getters and setters only expose those fields to the rest of the app.
 */
package wl.mx.chilis.android.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import wl.mx.chilis.android.data.models.vendors.Vendor;

public class Order {

    @SerializedName("payment_type_id")
    private int mPaymentTypeId;
    /**
     * The timestamp is kept as the raw string from the JSON, with no parsing in this class.
     */
    @SerializedName("timestamp")
    private String mTimestamp;
    @SerializedName("code")
    private String mOrderCode;
    @SerializedName("customer_comment")
    private String mCustomerComment;
    /**
     * The delivery area id and the total value are held as strings, unlike the integer payment
     * type id, so any numeric use needs a conversion by the caller.
     */
    @SerializedName("delivery_area_id")
    private String mDeliveryAreaId;
    @SerializedName("total_value")
    private String mTotalValue;
    /**
     * Products and vendor are nested objects mapped by Gson. Each stays null when its key is
     * absent, because no initial value is set.
     */
    @SerializedName("products")
    private ArrayList<ShoppingCartProduct> mProducts;
    @SerializedName("vendor")
    private Vendor mVendor;

    public int getPaymentTypeId() {
        return mPaymentTypeId;
    }

    public void setPaymentTypeId(int paymentTypeId) {
        this.mPaymentTypeId = paymentTypeId;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(String timestamp) {
        this.mTimestamp = timestamp;
    }

    public String getOrderCode() {
        return mOrderCode;
    }

    public void setOrderCode(String orderCode) {
        this.mOrderCode = orderCode;
    }

    public String getCustomerComment() {
        return mCustomerComment;
    }

    public void setCustomerComment(String customerComment) {
        this.mCustomerComment = customerComment;
    }

    public String getDeliveryAreaId() {
        return mDeliveryAreaId;
    }

    public void setDeliveryAreaId(String deliveryAreaId) {
        this.mDeliveryAreaId = deliveryAreaId;
    }

    public String getTotalValue() {
        return mTotalValue;
    }

    public void setTotalValue(String totalValue) {
        this.mTotalValue = totalValue;
    }

    public ArrayList<ShoppingCartProduct> getProducts() {
        return mProducts;
    }

    public void setProducts(ArrayList<ShoppingCartProduct> products) {
        this.mProducts = products;
    }

    public Vendor getVendor() {
        return mVendor;
    }

    public void setVendor(Vendor vendor) {
        this.mVendor = vendor;
    }
}
