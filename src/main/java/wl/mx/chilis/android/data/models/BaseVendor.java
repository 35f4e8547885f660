/*
 * Serializable vendor summary that Gson fills from JSON: a code, title, logo path, area id, three
 * status flags and the vendor's orders as BaseOrder values. The fields are protected so subclasses
 * can use them directly, and the fixed serialVersionUID ties stored instances to this class shape.
 */
package wl.mx.chilis.android.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

@SuppressWarnings("unused")
public class BaseVendor implements Serializable {

    private static final long serialVersionUID = -66658317271379445L;

    @SerializedName("vendor_code")
    protected String mVendorCode;

    @SerializedName("area_id")
    protected int mAreaId;

    /**
     * Has no SerializedName, so Gson fills it only from a JSON key equal to the field name itself.
     * The area id arrives separately in mAreaId, and no code here keeps the two in step.
     */
    protected Area mArea;

    @SerializedName("title")
    protected String mTitle;

    @SerializedName("vendor_logo_filepath")
    protected String mLogoFilepath;

    @SerializedName("active")
    protected boolean mActive;

    @SerializedName("deleted")
    protected boolean mDeleted;

    @SerializedName("delivering")
    protected boolean mDelivering;

    /**
     * Declared as the Collection interface, so Gson picks a concrete list type when it reads the
     * "orders" array; a missing key leaves it null.
     */
    @SerializedName("orders")
    protected Collection<BaseOrder> mOrders;

    public String getVendorCode() {
        return mVendorCode;
    }

    public void setVendorCode(final String vendorCode) {
        mVendorCode = vendorCode;
    }

    public int getAreaId() {
        return mAreaId;
    }

    public void setAreaId(final int areaId) {
        mAreaId = areaId;
    }

    public Area getArea() {
        return mArea;
    }

    public void setArea(final Area area) {
        mArea = area;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(final String title) {
        mTitle = title;
    }

    public String getLogoFilepath() {
        return mLogoFilepath;
    }

    public void setLogoFilepath(final String logoFilepath) {
        mLogoFilepath = logoFilepath;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(final boolean active) {
        mActive = active;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public void setDeleted(final boolean deleted) {
        mDeleted = deleted;
    }

    public boolean isDelivering() {
        return mDelivering;
    }

    public void setDelivering(final boolean delivering) {
        mDelivering = delivering;
    }

    public Collection<BaseOrder> getOrders() {
        return mOrders;
    }

    public void setOrders(final Collection<BaseOrder> orders) {
        mOrders = orders;
    }
}
