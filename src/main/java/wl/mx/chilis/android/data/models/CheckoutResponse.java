/*
 * Result of placing an order, read by Gson from the checkout response and passed between Android
 * components as a Parcel. It holds the order code, monetary totals, expected delivery duration,
 * number of orders, customer details as a key-sorted string map, and an optional external payment
 * link. writeToParcel and the Parcel constructor must keep the same field order.
 */
package wl.mx.chilis.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.TreeMap;

public class CheckoutResponse implements Parcelable {

    public static final Creator<CheckoutResponse> CREATOR = new Creator<CheckoutResponse>() {

        @Override
        public CheckoutResponse createFromParcel(final Parcel source) {
            return new CheckoutResponse(source);
        }

        @Override
        public CheckoutResponse[] newArray(final int size) {
            return new CheckoutResponse[size];
        }
    };

    @SerializedName("code")
    private String mOrderCode;

    @SerializedName("total_value")
    private double mTotalValue;

    @SerializedName("delivery_fee")
    private double mDeliveryFee;

    @SerializedName("gross_profit")
    private double mGrossProfit;

    @SerializedName("expected_delivery_duration")
    private int mDeliveryTime;

    @SerializedName("number_of_orders")
    private int mNumberOfOrders;

    /**
     * A TreeMap keeps the customer keys sorted. Because the class has no no-argument constructor,
     * Gson creates instances without running field initializers, so this map is null after JSON
     * parsing unless the response has a "customer" object.
     */
    @SerializedName("customer")
    private TreeMap<String, String> mUser = new TreeMap<>();

    @SerializedName("external_payment_url")
    private String mExternalPaymentUrl;

    public String getOrderCode() {
        return mOrderCode;
    }

    public void setOrderCode(final String orderCode) {
        mOrderCode = orderCode;
    }

    public double getTotalValue() {
        return mTotalValue;
    }

    public void setTotalValue(final double totalValue) {
        mTotalValue = totalValue;
    }

    public double getDeliveryFee() {
        return mDeliveryFee;
    }

    public void setDeliveryFee(final double deliveryFee) {
        mDeliveryFee = deliveryFee;
    }

    public double getGrossProfit() {
        return mGrossProfit;
    }

    public void setGrossProfit(final double grossProfit) {
        mGrossProfit = grossProfit;
    }

    public int getDeliveryTime() {
        return mDeliveryTime;
    }

    public void setDeliveryTime(final int deliveryTime) {
        mDeliveryTime = deliveryTime;
    }

    public int getNumberOfOrders() {
        return mNumberOfOrders;
    }

    public void setNumberOfOrders(final int numberOfOrders) {
        mNumberOfOrders = numberOfOrders;
    }

    public TreeMap<String, String> getUser() {
        return mUser;
    }

    public void setUser(final TreeMap<String, String> user) {
        mUser = user;
    }

    public String getExternalPaymentUrl() {
        return mExternalPaymentUrl;
    }

    public void setExternalPaymentUrl(final String externalPaymentUrl) {
        mExternalPaymentUrl = externalPaymentUrl;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, with the map last. The TreeMap
     * created by the field initializer exists before this body runs, so readMap has a target to
     * fill. Gross profit is not part of the parcel and reads back as 0.
     */
    public CheckoutResponse(final Parcel in) {
        mOrderCode = in.readString();
        mTotalValue = in.readDouble();
        mDeliveryFee = in.readDouble();
        mDeliveryTime = in.readInt();
        mNumberOfOrders = in.readInt();
        mExternalPaymentUrl = in.readString();
        in.readMap(mUser, String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mOrderCode);
        dest.writeDouble(mTotalValue);
        dest.writeDouble(mDeliveryFee);
        dest.writeInt(mDeliveryTime);
        dest.writeInt(mNumberOfOrders);
        dest.writeString(mExternalPaymentUrl);
        dest.writeMap(mUser);
    }
}
