/*
 * Holds the server's priced breakdown of a shopping cart as Gson reads it from JSON: fees, tax
 * rates and totals, subtotals before and after a discount or voucher, delivery fee figures and the
 * list of ShoppingCartProduct lines. The class computes nothing; every value is the server's, and
 * the setters only overwrite fields. Keys absent from the JSON leave numbers at 0.0, flags at
 * false and the product list null, so a zero cannot be told apart from a missing value.
 */
package wl.mx.chilis.android.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ShoppingCartResponse implements Serializable {

    /**
     * Kept fixed so Java-serialized copies stay readable; renaming or retyping fields breaks those
     * copies, while the JSON keys depend only on the SerializedName strings.
     */
    private static final long serialVersionUID = -1206701932983718523L;

    /**
     * The JSON key is commission while the field and its accessors use the spelling mCommision,
     * getCommision and setCommision; only the key string affects parsing.
     */
    @SerializedName("commission")
    private double mCommision;

    @SerializedName("service_fee")
    private double mServiceFee;

    /**
     * Reads the expected_delivery_duration key despite the field name, and getDeliveryTime returns
     * it unchanged with no unit conversion.
     */
    @SerializedName("expected_delivery_duration")
    private double mDeliveryTime;

    @SerializedName("vat")
    private double mVat;

    @SerializedName("service_tax")
    private double mServiceTax;

    @SerializedName("subtotal_before_discount")
    private double mSubtotalBeforeDiscount;

    /**
     * The flags come straight from the JSON and are not derived from the discount or voucher
     * amounts, so a true flag can sit beside a 0.0 amount if the server sends that.
     */
    @SerializedName("has_discount")
    private boolean mHasDiscount;

    @SerializedName("subtotal")
    private double mSubTotal;

    @SerializedName("subtotal_after_discount")
    private double mSubtotalAfterDiscount;

    @SerializedName("service_fee_total")
    private double mServiceFeeTotal;

    @SerializedName("has_voucher")
    private boolean mHasVoucher;

    @SerializedName("voucher_discount")
    private double mVoucherDiscount;

    @SerializedName("subtotal_after_voucher")
    private double mSubtotalAfterVoucher;

    @SerializedName("total_value")
    private double mTotalValue;

    @SerializedName("delivery_fee_discount")
    private double mDeliveryFeeDiscount;

    @SerializedName("delivery_fee_after_discount")
    private double mDeliveryFeeAfterDiscount;

    @SerializedName("container_price")
    private double mContainerPrice;

    @SerializedName("vat_total")
    private double mVatTotal;

    /**
     * This key is servicetax_total, with no underscore between service and tax unlike service_tax,
     * so the spelling must match the server exactly.
     */
    @SerializedName("servicetax_total")
    private double mServiceTaxTotal;

    @SerializedName("delivery_fee_total")
    private double mDeliveryFeeTotal;

    /**
     * Uses the order_products key and stays null when it is missing; the same ShoppingCartProduct
     * equality by variation id applies to its elements.
     */
    @SerializedName("order_products")
    private List<ShoppingCartProduct> mProducts;

    public double getCommision() {
        return mCommision;
    }

    public void setCommision(double commision) {
        mCommision = commision;
    }

    public double getServiceFee() {
        return mServiceFee;
    }

    public void setServiceFee(double serviceFee) {
        mServiceFee = serviceFee;
    }

    public double getDeliveryTime() {
        return mDeliveryTime;
    }

    public void setDeliveryTime(double deliveryTime) {
        mDeliveryTime = deliveryTime;
    }

    public double getVat() {
        return mVat;
    }

    public void setVat(double vat) {
        mVat = vat;
    }

    public double getServiceTax() {
        return mServiceTax;
    }

    public void setServiceTax(double serviceTax) {
        mServiceTax = serviceTax;
    }

    public double getSubtotalBeforeDiscount() {
        return mSubtotalBeforeDiscount;
    }

    public void setSubtotalBeforeDiscount(double subtotalBeforeDiscount) {
        mSubtotalBeforeDiscount = subtotalBeforeDiscount;
    }

    /**
     * Named isHasDiscount and isHasVoucher to pair with the has_discount and has_voucher keys;
     * renaming them does not change parsing.
     */
    public boolean isHasDiscount() {
        return mHasDiscount;
    }

    public void setHasDiscount(boolean hasDiscount) {
        mHasDiscount = hasDiscount;
    }

    public double getSubTotal() {
        return mSubTotal;
    }

    public void setSubTotal(double subTotal) {
        mSubTotal = subTotal;
    }

    public double getSubtotalAfterDiscount() {
        return mSubtotalAfterDiscount;
    }

    public void setSubtotalAfterDiscount(double subtotalAfterDiscount) {
        this.mSubtotalAfterDiscount = subtotalAfterDiscount;
    }

    public double getServiceFeeTotal() {
        return mServiceFeeTotal;
    }

    public void setServiceFeeTotal(double serviceFeeTotal) {
        this.mServiceFeeTotal = serviceFeeTotal;
    }

    public boolean isHasVoucher() {
        return mHasVoucher;
    }

    public void setHasVoucher(boolean hasVoucher) {
        this.mHasVoucher = hasVoucher;
    }

    public double getVoucherDiscount() {
        return mVoucherDiscount;
    }

    public void setVoucherDiscount(double voucherDiscount) {
        this.mVoucherDiscount = voucherDiscount;
    }

    public double getSubtotalAfterVoucher() {
        return mSubtotalAfterVoucher;
    }

    public void setSubtotalAfterVoucher(double subtotalAfterVoucher) {
        this.mSubtotalAfterVoucher = subtotalAfterVoucher;
    }

    public double getTotalValue() {
        return mTotalValue;
    }

    public void setTotalValue(double totalValue) {
        this.mTotalValue = totalValue;
    }

    public double getDeliveryFeeDiscount() {
        return mDeliveryFeeDiscount;
    }

    public void setDeliveryFeeDiscount(double deliveryFeeDiscount) {
        this.mDeliveryFeeDiscount = deliveryFeeDiscount;
    }

    public double getDeliveryFeeAfterDiscount() {
        return mDeliveryFeeAfterDiscount;
    }

    public void setDeliveryFeeAfterDiscount(double deliveryFeeAfterDiscount) {
        this.mDeliveryFeeAfterDiscount = deliveryFeeAfterDiscount;
    }

    public double getContainerPrice() {
        return mContainerPrice;
    }

    public void setContainerPrice(double containerPrice) {
        this.mContainerPrice = containerPrice;
    }

    public double getVatTotal() {
        return mVatTotal;
    }

    public void setVatTotal(double vatTotal) {
        this.mVatTotal = vatTotal;
    }

    public double getServiceTaxTotal() {
        return mServiceTaxTotal;
    }

    public void setServiceTaxTotal(double serviceTaxTotal) {
        this.mServiceTaxTotal = serviceTaxTotal;
    }

    public double getDeliveryFeeTotal() {
        return mDeliveryFeeTotal;
    }

    public void setDeliveryFeeTotal(double deliveryFeeTotal) {
        this.mDeliveryFeeTotal = deliveryFeeTotal;
    }

    /**
     * Returns the stored list itself, so changes made by a caller change this response's product
     * list.
     */
    public List<ShoppingCartProduct> getProducts() {
        return mProducts;
    }

    public void setProducts(List<ShoppingCartProduct> products) {
        this.mProducts = products;
    }
}
