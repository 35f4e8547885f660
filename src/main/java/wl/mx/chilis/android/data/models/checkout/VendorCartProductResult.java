/*
 * Holds one product line of a vendor cart, filled by Gson from the JSON keys in the annotations,
 * with a getter and setter for most fields. getOptionals merges the choices and toppings lists
 * into one cached list. getProductIdentifier sorts that list and appends each option's id to the
 * variation id to build a string key for the line.
 */
package wl.mx.chilis.android.data.models.checkout;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;

public class VendorCartProductResult
{
    @SerializedName("product_variation_id")
    private int                                 mProductVariationId;
    @SerializedName("total_price")
    private double                              mTotalPrice;
    @SerializedName("total_price_before_discount")
    private double                              mPriceBeforeDiscount;
    @SerializedName("quantity")
    private int                                 mQuantity;
    @SerializedName("name")
    private String                              mName;
    @SerializedName("choices")
    private ArrayList<VendorCartProductOptionResult> mChoices;
    @SerializedName("toppings")
    private ArrayList<VendorCartProductOptionResult> mToppings;
    @SerializedName("variation_name")
    private String                              mVariationName;
    
    private ArrayList<VendorCartProductOptionResult> mOptionals;
    
    public int getProductVariationId()
    {
        return mProductVariationId;
    }
    
    public void setProductVariationId(int mProductVariationId)
    {
        this.mProductVariationId = mProductVariationId;
    }
    
    public double getTotalPrice()
    {
        return mTotalPrice;
    }
    
    public void setTotalPrice(double mTotalPrice)
    {
        this.mTotalPrice = mTotalPrice;
    }
    
    public double getPriceBeforeDiscount()
    {
        return mPriceBeforeDiscount;
    }
    
    public void setPriceBeforeDiscount(double priceBeforeDiscount)
    {
        this.mPriceBeforeDiscount = priceBeforeDiscount;
    }
    
    public int getQuantity()
    {
        return mQuantity;
    }
    
    public void setQuantity(int mQuantity)
    {
        this.mQuantity = mQuantity;
    }
    
    public String getName()
    {
        return mName;
    }
    
    public void setName(String mName)
    {
        this.mName = mName;
    }
    
    /**
     * Replaces the cached merged list. Passing null makes the next getOptionals call rebuild it
     * from the current choices and toppings.
     */
    public void setOptionals(ArrayList<VendorCartProductOptionResult> mOptionalsCReate)
    {
        mOptionals = mOptionalsCReate;
    }

    public ArrayList<VendorCartProductOptionResult> getToppings()
    {
        return mToppings;
    }
    
    public void setToppings(ArrayList<VendorCartProductOptionResult> mToppings)
    {
        this.mToppings = mToppings;
    }

    public ArrayList<VendorCartProductOptionResult> getChoices()
    {
        return mChoices;
    }
    
    public void setChoices(ArrayList<VendorCartProductOptionResult> mChoices)
    {
        this.mChoices = mChoices;
    }

    public String getVariationName()
    {
        return mVariationName;
    }
    
    public void setVariationName(String mVariationName)
    {
        this.mVariationName = mVariationName;
    }
    
    /**
     * The list is built only while the cache is null: choices first, then toppings, skipping
     * either one when it is null. The result is therefore never null, and it is empty when both
     * lists are missing. Calling setChoices or setToppings later does not change a list that was
     * already cached.
     */
    public ArrayList<VendorCartProductOptionResult> getOptionals()
    {
        if (mOptionals == null)
        {
            mOptionals = new ArrayList<>();
            if (mChoices != null)
                mOptionals.addAll(mChoices);
            if (mToppings != null)
                mOptionals.addAll(mToppings);
        }
            
        return mOptionals;
    }

    /**
     * Example: variation id 12 with options whose ids come out of the sort as 3 then 7 gives
     * 12_3_7, and a line with no options gives 12. The sort reorders the cached list in place, so
     * later getOptionals callers see the sorted order. Collections.sort needs
     * VendorCartProductOptionResult to be Comparable.
     */
    public String getProductIdentifier()
    {
        String mIdentifier = "" + getProductVariationId();
        if (getOptionals() != null)
        {
            Collections.sort(getOptionals());
            for (VendorCartProductOptionResult optional: getOptionals())
                mIdentifier += "_" + optional.getId();
        }
            
        return mIdentifier;
    }
}
