/*
 * Serializable order summary that Gson maps from the "code", "total_value" and "timestamp" keys.
 * Its fields are protected so subclasses can read them directly, and the fixed serialVersionUID
 * ties stored instances to this class shape.
 */
package wl.mx.chilis.android.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("unused")
public class BaseOrder implements Serializable {

    private static final long serialVersionUID = 4809971700160795838L;

    @SerializedName("code")
    protected String mOrderCode;

    @SerializedName("total_value")
    protected float mTotalValue;

    @SerializedName("timestamp")
    protected long mTimestamp;

    public String getOrderCode() {
        return mOrderCode;
    }

    public void setOrderCode(final String orderCode) {
        mOrderCode = orderCode;
    }

    public float getTotalValue() {
        return mTotalValue;
    }

    public void setTotalValue(final float totalValue) {
        mTotalValue = totalValue;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(final long timestamp) {
        mTimestamp = timestamp;
    }
}
