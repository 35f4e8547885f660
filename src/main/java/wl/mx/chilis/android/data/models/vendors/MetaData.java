package wl.mx.chilis.android.data.models.vendors;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * This class represent the Availabe time frames of the vendors (or menu).
 */
public class MetaData implements Parcelable {

    /**
     * Signals if the vendor (or menu) has discounts
     */
    @SerializedName("has_discount")
    private boolean mHasDiscounts;

    /**
     * Signals if the vendor (or menu) is open for delivery now
     */
    @SerializedName("is_delivery_available")
    private boolean mIsDeliveryAvailable;

    /**
     * Signals if the vendor (or menu) is open for pickup now
     */
    @SerializedName("is_pickup_available")
    private boolean mIsPickupAvailable;

    /**
     * This string represent the daily schedule of this vendor
     */
    @SerializedName("opening_times")
    private String mSchedule;

    /**
     * Timezone name sent by the server, suitable for passing to Menu.isOpen.
     */
    @SerializedName("timezone")
    private String mTimeZone;

    /**
     * Signals if the vendor (or menu) is opened now
     */
    public boolean isOpened() {
        // Open means at least one of delivery or pickup is currently offered, and the schedule
        // string is not consulted.
        return mIsDeliveryAvailable || mIsPickupAvailable;
    }

    public boolean isDeliveryAvailable() {
        return mIsDeliveryAvailable;
    }

    public void setDeliveryAvailable(boolean isDeliveryAvailable) {
        this.mIsDeliveryAvailable = isDeliveryAvailable;
    }

    public boolean isPickupAvailable() {
        return mIsPickupAvailable;
    }

    public void setPickupAvailable(boolean isPickupAvailable) {
        this.mIsPickupAvailable = isPickupAvailable;
    }

    /**
     * Signals if the vendor (or menu) has discount now
     */
    public boolean hasDiscounts() {
        return mHasDiscounts;
    }

    public void setHasDiscounts(boolean hasDiscounts) {
        this.mHasDiscounts = hasDiscounts;
    }

    public String getSchedule() {
        return mSchedule;
    }

    public void setSchedule(String schedule) {
        this.mSchedule = schedule;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(String timeZone) {
        this.mTimeZone = timeZone;
    }

    /**
     * Constructor
     */
    public MetaData() {

    }

    /**
     * Booleans are read as single bytes in the same order writeToParcel emits them.
     */
    public MetaData(Parcel in) {
        mHasDiscounts = in.readByte() == 1;
        mIsDeliveryAvailable = in.readByte() == 1;
        mIsPickupAvailable = in.readByte() == 1;
        mSchedule = in.readString();
        mTimeZone = in.readString();
    }

    public static final Parcelable.Creator<MetaData> CREATOR = new Parcelable.Creator<MetaData>() {

        @Override
        public MetaData createFromParcel(Parcel source) {
            return new MetaData(source);
        }

        @Override
        public MetaData[] newArray(int size) {
            return new MetaData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mHasDiscounts ? 1 : 0));
        dest.writeByte((byte) (mIsDeliveryAvailable ? 1 : 0));
        dest.writeByte((byte) (mIsPickupAvailable ? 1 : 0));
        dest.writeString(mSchedule);
        dest.writeString(mTimeZone);
    }

}
