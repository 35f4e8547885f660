/*
 * Holds the price breakdown of a cart as Gson maps it from a response, with each field bound to
 * the JSON key in its annotation. Besides plain getters and setters it has no logic: every
 * subtotal, fee, tax and discount is stored as returned, and nothing here checks one figure
 * against another. Vouchers and per-vendor cart results are kept as lists alongside the numbers.
 */
package wl.mx.chilis.android.data.models.checkout;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ShoppingCartResponse3 {

    /**
     * Each double field stays 0.0 when its key is absent, because Gson leaves fields that have no
     * matching key untouched.
     */
    @SerializedName("subtotal")
    private double mSubtotal;
    @SerializedName("subtotal_before_discount")
    private double mSubtotalBeforeDiscount;
    @SerializedName("subtotal_after_discount")
    private double mSubtotalAfterDiscount;
    /**
     * The subtotal fields hold separate figures for each combination of discount, delivery fee and
     * service fee under their own keys; the class does not derive any of them from the others.
     */
    @SerializedName("subtotal_after_discount_and_delivery_fee")
    private double mSubTotalAfterDiscountAndDeliveryFee;
    @SerializedName("subtotal_after_discount_and_service_fee")
    private double mSubtotalAfterDiscountAndServiceFee;
    @SerializedName("subtotal_after_discount_and_delivery_fee_and_service_fee")
    private double mSubtotalAfterDiscountAndDeliveryFeeAndServiceFee;
    /**
     * Total value as returned; it is not computed from the subtotals, fees or discounts held here.
     */
    @SerializedName("total_value")
    private double mTotal;
    @SerializedName("container_charge")
    private double mContainerCharge;
    @SerializedName("delivery_fee")
    private double mDeliveryFee;
    @SerializedName("vat_total")
    private double mVatTotal;
    @SerializedName("voucher_total")
    private double mVoucherTotal;
    @SerializedName("delivery_fee_discount")
    private double mDeliveryFeeDiscount;
    @SerializedName("discount_total")
    private double mDiscountTotal;
    @SerializedName("service_tax_total")
    private double mServiceTaxTotal;
    @SerializedName("service_fee_total")
    private double mServiceFeeTotal;

    /**
     * The JSON key is singular, but its value is read as a list of vouchers; the field is null
     * when the key is absent.
     */
    @SerializedName("voucher")
    private ArrayList<Voucher> mVouchers;

    /**
     * Starts as an empty list, which stays when the key is absent, since Gson builds the object
     * through its no-argument constructor; a response value or setResults replaces it.
     */
    @SerializedName("vendorCart")
    private ArrayList<VendorCartResult> mResults = new ArrayList<>();

    public double getSubtotal() {
        return mSubtotal;
    }

    public void setSubtotal(double subtotal) {
        mSubtotal = subtotal;
    }

    public double getSubtotalBeforeDiscount() {
        return mSubtotalBeforeDiscount;
    }

    public void setSubtotalBeforeDiscount(double subtotalBeforeDiscount) {
        mSubtotalBeforeDiscount = subtotalBeforeDiscount;
    }

    public double getSubtotalAfterDiscount() {
        return mSubtotalAfterDiscount;
    }

    public void setSubtotalAfterDiscount(double subtotalAfterDiscount) {
        mSubtotalAfterDiscount = subtotalAfterDiscount;
    }

    public double getSubTotalAfterDiscountAndDeliveryFee() {
        return mSubTotalAfterDiscountAndDeliveryFee;
    }

    public void setSubTotalAfterDiscountAndDeliveryFee(double subtotalAfterDiscountAndDeliveryFee) {
        mSubTotalAfterDiscountAndDeliveryFee = subtotalAfterDiscountAndDeliveryFee;
    }

    public double getSubtotalAfterDiscountAndServiceFee() {
        return mSubtotalAfterDiscountAndServiceFee;
    }

    public void setSubtotalAfterDiscountAndServiceFee(double subtotalAfterDiscountAndServiceFee) {
        mSubtotalAfterDiscountAndServiceFee = subtotalAfterDiscountAndServiceFee;
    }

    public double getSubtotalAfterDiscountAndDeliveryFeeAndServiceFee() {
        return mSubtotalAfterDiscountAndDeliveryFeeAndServiceFee;
    }

    public void setSubtotalAfterDiscountAndDeliveryFeeAndServiceFee(double subtotalAfterDiscountAndDeliveryFeeAndServiceFee) {
        mSubtotalAfterDiscountAndDeliveryFeeAndServiceFee = subtotalAfterDiscountAndDeliveryFeeAndServiceFee;
    }

    public double getTotal() {
        return mTotal;
    }

    public void setTotal(double total) {
        mTotal = total;
    }

    public double getContainerCharge() {
        return mContainerCharge;
    }

    public void setContainerCharge(double containerCharge) {
        mContainerCharge = containerCharge;
    }

    public double getDeliveryFee() {
        return mDeliveryFee;
    }

    public void setDeliveryFee(double deliveryFee) {
        mDeliveryFee = deliveryFee;
    }

    public double getVatTotal() {
        return mVatTotal;
    }

    /**
     * Returns the list itself, so changes made by the caller show up in this object.
     */
    public ArrayList<Voucher> getVouchers() {
        return mVouchers;
    }

    public void setVouchers(ArrayList<Voucher> voucher) {
        mVouchers = voucher;
    }

    public void setVatTotal(double vatTotal) {
        mVatTotal = vatTotal;
    }

    public double getVoucherTotal() {
        return mVoucherTotal;
    }

    public void setVoucherTotal(double voucherTotal) {
        mVoucherTotal = voucherTotal;
    }

    public double getDeliveryFeeDiscount() {
        return mDeliveryFeeDiscount;
    }

    public void setDeliveryFeeDiscount(double deliveryFeeDiscount) {
        mDeliveryFeeDiscount = deliveryFeeDiscount;
    }

    public double getServiceTaxTotal() {
        return mServiceTaxTotal;
    }

    public void setServiceTaxTotal(double serviceTaxTotal) {
        mServiceTaxTotal = serviceTaxTotal;
    }

    public double getServiceFeeTotal() {
        return mServiceFeeTotal;
    }

    public void setServiceFeeTotal(double serviceFeeTotal) {
        mServiceFeeTotal = serviceFeeTotal;
    }

    /**
     * Returns the stored list itself, which is null only if a response value or setResults made it
     * so.
     */
    public ArrayList<VendorCartResult> getResults() {
        return mResults;
    }

    public void setResults(ArrayList<VendorCartResult> results) {
        mResults = results;
    }

    public double getDiscountTotal() {
        return mDiscountTotal;
    }

    public void setDiscountTotal(double discountTotal) {
        mDiscountTotal = discountTotal;
    }
}
