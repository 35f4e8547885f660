/*
 * Holds the totals of a vendor cart and its product lines, filled by Gson from the JSON keys in
 * the annotations, with a getter and setter for each field. No method computes anything: every
 * amount, including each subtotal variant and the minimum-order difference, is returned as the
 * server sent it or as a setter last stored it. Keys missing from the JSON leave number fields at
 * 0.0 and the text and list fields null.
 */
package wl.mx.chilis.android.data.models.checkout;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VendorCartResult
{   
    /**
     * The delivery fee and its discount are kept as two separate values; nothing here subtracts
     * one from the other.
     */
    @SerializedName("delivery_fee")
    private double                          mDeliveryFee;
    @SerializedName("delivery_fee_discount")
    private double                          mDeliveryFeeDiscount;
    @SerializedName("service_tax_total")
    private double                          mServiceTaxTotal;
    @SerializedName("service_fee_total")
    private double                          mServiceFeeTotal;
    /**
     * The final amount comes from total_value and is read through getTotal. Nothing checks it
     * against the subtotals, fees, taxes or discounts below.
     */
    @SerializedName("total_value")
    private double                          mTotal;
    @SerializedName("subtotal")
    private double                          mSubtotal;
    /**
     * The before-discount and after-discount subtotals are independent fields. Nothing makes the
     * after value equal the before value minus discount_total.
     */
    @SerializedName("subtotal_before_discount")
    private double                          mSubtotalBeforeDiscount;
    @SerializedName("subtotal_after_discount")
    private double                          mSubtotalAfterDiscount;
    /**
     * Each of the three combined subtotals is its own server value, not a sum formed here from
     * mDeliveryFee or mServiceFeeTotal. Changing a fee through its setter leaves them unchanged.
     */
    @SerializedName("subtotal_after_discount_and_delivery_fee")
    private double                          mSubTotalAfterDiscountAndDeliveryFee;
    @SerializedName("subtotal_after_discount_and_service_fee")
    private double                          mSubtotalAfterDiscountAndServiceFee;
    @SerializedName("subtotal_after_discount_and_delivery_fee_and_service_fee")
    private double                          mSubtotalAfterDiscountAndDeliveryFeeAndServiceFee;
    /**
     * Null when the response has no discount_text, so code that displays it has to handle null.
     */
    @SerializedName("discount_text")
    private String                          mDiscountText;
    @SerializedName("discount_total")
    private double                          mDiscountTotal;
    @SerializedName("vat_total")
    private double                          mVatTotal;
    /**
     * Held as a double, so callers that need an integer vendor id must convert the value from
     * getVendorId.
     */
    @SerializedName("vendor_id")
    private double                          mVendorId;
    @SerializedName("minimum_order_amount")
    private double                          mMinOrderAmount;
    /**
     * Stored as received and not recomputed from mMinOrderAmount and the subtotal when either one
     * is changed.
     */
    @SerializedName("minimum_order_amount_difference")
    private double                          mMinOrderAmountDifference;
    @SerializedName("container_charge")
    private double                          mContainerCharge;
    @SerializedName("voucher_total")
    private double                          mVoucherTotal;
    /**
     * Null when the response has no products key.
     */
    @SerializedName("products")
    private ArrayList<VendorCartProductResult> mProducts;

    public double getSubtotal()
    {
        return mSubtotal;
    }
    
    public void setSubtotal(double mSubtotal)
    {
        this.mSubtotal = mSubtotal;
    }
    
    public double getSubtotalBeforeDiscount()
    {
        return mSubtotalBeforeDiscount;
    }
    
    public void setSubtotalBeforeDiscount(double mSubtotalBeforeDiscount)
    {
        this.mSubtotalBeforeDiscount = mSubtotalBeforeDiscount;
    }
    
    public double getSubtotalAfterDiscount()
    {
        return mSubtotalAfterDiscount;
    }
    
    public void setSubtotalAfterDiscount(double mSubtotalAfterDiscount)
    {
        this.mSubtotalAfterDiscount = mSubtotalAfterDiscount;
    }
    
    public double getSubTotalAfterDiscountAndDeliveryFee()
    {
        return mSubTotalAfterDiscountAndDeliveryFee;
    }
    
    public void setSubTotalAfterDiscountAndDeliveryFee(double mSubTotalAfterDiscountAndDeliveryFee)
    {
        this.mSubTotalAfterDiscountAndDeliveryFee = mSubTotalAfterDiscountAndDeliveryFee;
    }
    
    public double getSubtotalAfterDiscountAndServiceFee()
    {
        return mSubtotalAfterDiscountAndServiceFee;
    }
    
    public void setSubtotalAfterDiscountAndServiceFee(double mSubtotalAfterDiscountAndServcieFee)
    {
        this.mSubtotalAfterDiscountAndServiceFee = mSubtotalAfterDiscountAndServcieFee;
    }
    
    public double getSubtotalAfterDiscountAndDeliveryFeeAndServiceFee()
    {
        return mSubtotalAfterDiscountAndDeliveryFeeAndServiceFee;
    }
    
    public void setSubtotalAfterDiscountAndDeliveryFeeAndServiceFee(double mSubtotalAfterDiscountAndDeliveryFeeAndServcieFee)
    {
        this.mSubtotalAfterDiscountAndDeliveryFeeAndServiceFee = mSubtotalAfterDiscountAndDeliveryFeeAndServcieFee;
    }
    
    public double getTotal()
    {
        return mTotal;
    }
    
    public void setTotal(double mTotal)
    {
        this.mTotal = mTotal;
    }
    
    public double getContainerCharge()
    {
        return mContainerCharge;
    }

    public void setContainerCharge(double containerCharge)
    {
        this.mContainerCharge = containerCharge;
    }
    
    public double getDeliveryFee()
    {
        return mDeliveryFee;
    }

    public void setDeliveryFee(double mDeliveryFee)
    {
        this.mDeliveryFee = mDeliveryFee;
    }
    
    public double getVatTotal()
    {
        return mVatTotal;
    }
    
    public void setVatTotal(double mVatTotal)
    {
        this.mVatTotal = mVatTotal;
    }
    
    public double getVoucherTotal()
    {
        return mVoucherTotal;
    }
    
    public void setVoucherTotal(double mVoucherTotal)
    {
        this.mVoucherTotal = mVoucherTotal;
    }
    
    public double getDeliveryFeeDiscount()
    {
        return mDeliveryFeeDiscount;
    }
    
    public void setDeliveryFeeDiscount(double mDeliveryFeeDiscount)
    {
        this.mDeliveryFeeDiscount = mDeliveryFeeDiscount;
    }
    
    public double getServiceTaxTotal()
    {
        return mServiceTaxTotal;
    }
    
    public void setServiceTaxTotal(double mServiceTaxTotal)
    {
        this.mServiceTaxTotal = mServiceTaxTotal;
    }

    public double getServiceFeeTotal() {
        return mServiceFeeTotal;
    }

    public void setServiceFeeTotal(double mServiceFeeTotal) {
        this.mServiceFeeTotal = mServiceFeeTotal;
    }

    public double getVendorId()
    {
        return mVendorId;
    }
    
    public void setVendorId(double mVendorId)
    {
        this.mVendorId = mVendorId;
    }
    
    public double getMinOrderAmount()
    {
        return mMinOrderAmount;
    }

    public void setMinOrderAmount(double mMinimumAmount)
    {
        this.mMinOrderAmount = mMinimumAmount;
    }

    public double getMinOrderAmountDifference()
    {
        return mMinOrderAmountDifference;
    }

    public void setMinOrderAmountDifference(double mMinimumAmountDiff)
    {
        this.mMinOrderAmountDifference = mMinimumAmountDiff;
    }

    public String getDiscountText()
    {
        return mDiscountText;
    }
    
    public void setDiscountText(String mDiscountText)
    {
        this.mDiscountText = mDiscountText;
    }

    /**
     * Returns the cart's own list reference, so edits to the returned list change this cart.
     */
    public ArrayList<VendorCartProductResult> getProducts()
    {
        return mProducts;
    }
    
    /**
     * Keeps the caller's list itself, so later edits by the caller show up in getProducts.
     */
    public void setProducts(ArrayList<VendorCartProductResult> mProducts)
    {
        this.mProducts = mProducts;
    }
    
    public double getDiscountTotal()
    {
        return mDiscountTotal;
    }
    
    /**
     * Setting the discount total does not update mDiscountText, and setting the text does not
     * update the total.
     */
    public void setDiscountTotal(double mDiscountTotal)
    {
        this.mDiscountTotal = mDiscountTotal;
    }
}
