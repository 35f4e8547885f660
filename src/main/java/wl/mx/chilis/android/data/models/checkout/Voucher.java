/*
 * Models a voucher that arrives through Gson from the keys in the annotations and can be passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor handle the
 * fields in one fixed order, and CREATOR lets the framework call that constructor. toString turns
 * the voucher type and value into a short display hint. It formats cash amounts as currency and
 * loads translated text for free-delivery and gift vouchers.
 */
package wl.mx.chilis.android.data.models.checkout;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import wl.mx.chilis.android.FoodpandaApplication;
import wl.mx.chilis.android.R;
import wl.mx.chilis.android.utils.TranslationUtils;
import wl.mx.chilis.android.utils.Utils;

/**
 * Represents an api voucher 
 */
public class Voucher implements Parcelable
{
    // Exception reference 
    public static final String exception                 = "ApiVoucher";

    
    // Voucher types 
    public static final String TYPE_AMOUNT              = "amount";
    /**
     * toString compares these type values with mType without regard to case. Any other type gives
     * an empty hint.
     */
    public static final String TYPE_PERCENT             = "percentage";
    public static final String TYPE_FREEDELIVERY        = "delivery_fee";
    public static final String TYPE_GIFT                = "free_gift";
    
    @SerializedName("id")
    private int                 mId;
    
    @SerializedName("type")
    private String              mType;
    
    @SerializedName("code")
    private String              mCode;
    
    /**
     * Kept as a String even for amount vouchers; toString parses it only when it formats a cash
     * amount.
     */
    @SerializedName("value")
    private String              mValue;
    
    @SerializedName("customer_code")
    private String              mCustomerCode;
    
    /**
     * Either date can be null when the JSON lacks the key, so code reading getStartDate or
     * getEndDate has to check for null.
     */
    @SerializedName("start_date")
    private Date                mStartDate;
    
    @SerializedName("end_date")
    private Date                mEndDate;
    
    @SerializedName("minimum_order_value")
    private double              mMinimumOrderValue;
    
    @SerializedName("value_type")
    private String              mValueType;
    
    /** Constructor **/
    public Voucher()
    {
    }
    
    /**
     * Reads the fields in exactly the order writeToParcel writes them: an int, four strings, two
     * longs, a double, then a string. A mismatch in that order misreads every field after it.
     */
    public Voucher(Parcel source)
    {
        mId = source.readInt();
        mType = source.readString();
        mCode = source.readString();
        mValue = source.readString();
        mCustomerCode = source.readString();
        // A date is rebuilt from epoch milliseconds; Long.MIN_VALUE marks a date that was null.
        long startDate = source.readLong();
        mStartDate = startDate == Long.MIN_VALUE ? null : new Date(startDate);
        long endDate = source.readLong();
        mEndDate = endDate == Long.MIN_VALUE ? null : new Date(endDate);
        mMinimumOrderValue = source.readDouble();
        mValueType = source.readString();
    }
    
    /** Getters and setters **/
    public int getId()
    {
        return mId;
    }

    public void setId(int id)
    {
        this.mId = id;
    }

    public String getType()
    {
        return mType;
    }

    public void setType(String type)
    {
        this.mType = type;
    }

    public String getCode()
    {
        return mCode;
    }

    public void setCode(String code)
    {
        this.mCode = code;
    }

    public String getValue()
    {
        return mValue;
    }

    public void setValue(String value)
    {
        this.mValue = value;
    }

    public String getCustomerCode()
    {
        return mCustomerCode;
    }

    public void setCustomerCode(String customerCode)
    {
        this.mCustomerCode = customerCode;
    }

    public Date getStartDate()
    {
        return mStartDate;
    }

    public void setStartDate(Date start_date)
    {
        this.mStartDate = start_date;
    }

    public Date getEndDate()
    {
        return mEndDate;
    }

    public void setEndDate(Date end_date)
    {
        this.mEndDate = end_date;
    }

    public double getMinimumOrderValue()
    {
        return mMinimumOrderValue;
    }

    public void setMinimumOrderValue(double minimum_order_value)
    {
        this.mMinimumOrderValue = minimum_order_value;
    }

    public String getValueType()
    {
        return mValueType;
    }
    
    public void setValueType(String mValueType)
    {
        this.mValueType = mValueType;
    }

    /**
     * @return user's ready voucher in string, ie: -$5 or -20%
     * 
     * reference for API voucher type is the following
     * amount: apply cash deduction
     * percentage: apply discount rate
     * delivery fee: waiver for delivery charge, free delivery
     * gift: user receive gift
     */

    @Override
    public String toString()
    {
        String mVoucherHint = "";

        // A null or unknown mType fails every test and leaves the empty hint. Percentage values
        // are not parsed, so a value of 20 gives -20%.
        if (TYPE_AMOUNT.equalsIgnoreCase(mType))
        {
            try {
            	// Double.valueOf throws for text that is not a number and for null, and the catch
            	// then shows the raw text instead. A value of 5 gives a minus sign before
            	// formatCurrency(5.0), while abc gives -abc and a null value gives -null.
            	mVoucherHint = "-"+Utils.formatCurrency(Double.valueOf(mValue));
            } catch (Exception e) {
            	mVoucherHint = "-"+mValue;
            }
        }
        else if (TYPE_PERCENT.equalsIgnoreCase(mType))
            mVoucherHint = "-" + mValue + "%";
        else if (TYPE_FREEDELIVERY.equalsIgnoreCase(mType))
            mVoucherHint = TranslationUtils.getInstance().loadString(FoodpandaApplication.getAppContext(), null, null, R.string.NEXTGEN_VOUCHER_FREE_DELVIERY);
        else if (TYPE_GIFT.equalsIgnoreCase(mType))
            mVoucherHint = TranslationUtils.getInstance().loadString(FoodpandaApplication.getAppContext(), null, null, R.string.NEXTGEN_VOUCHER_FREE_GIFT);
        
        return mVoucherHint;
    }

    /**
     * Parcelable requires this so the framework can rebuild a Voucher from a parcel through the
     * Parcel constructor and create typed arrays.
     */
    public static final Parcelable.Creator<Voucher> CREATOR = new Creator<Voucher>()
                                                            {
                                                                public Voucher createFromParcel(Parcel source)
                                                                {
                                                                    return new Voucher(source);
                                                                }
                                                                
                                                                public Voucher[] newArray(int size)
                                                                {
                                                                    return new Voucher[size];
                                                                }
                                                            };
    
    /**
     * Returns zero because the parcel carries no file descriptors.
     */
    public int describeContents()
    {
        return 0;
    }
    
    /**
     * The flags argument is ignored. The write order must match the Parcel constructor, so a new
     * field has to be added at the same position in both.
     */
    public void writeToParcel(Parcel dest, int arg1)
    {
        dest.writeInt(mId);
        dest.writeString(mType);
        dest.writeString(mCode);
        dest.writeString(mValue);
        dest.writeString(mCustomerCode);
        // A null start or end date, for example when the JSON had no date, is written as
        // Long.MIN_VALUE and read back as null.
        dest.writeLong(mStartDate != null ? mStartDate.getTime() : Long.MIN_VALUE);
        dest.writeLong(mEndDate != null ? mEndDate.getTime() : Long.MIN_VALUE);
        dest.writeDouble(mMinimumOrderValue);
        dest.writeString(mValueType);
    }
}
