package wl.mx.chilis.android.data.models.checkout;

import com.google.gson.annotations.SerializedName;

/**
 * A choice option or topping of a cart line as returned by the API. Sorted by id ascending, like
 * CartOption, so the line identifiers built from both match.
 */
public class VendorCartProductOptionResult implements Comparable<VendorCartProductOptionResult>
{
    @SerializedName("id")
    private int    mId;
    @SerializedName("name")
    private String mName;
    
    public int getId()
    {
        return mId;
    }
    
    @Override
    public int compareTo(VendorCartProductOptionResult another)
    {
        // Null sorts first, since anything is greater than null. Ids compare as numbers, e.g. 3
        // before 12.
        return another == null ? 1 : Integer.valueOf(mId).compareTo(another.mId);
    }
    
    @Override
    public String toString()
    {
        return mName;
    }
}
