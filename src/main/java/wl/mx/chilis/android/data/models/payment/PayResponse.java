/*
 * Gson-mapped payment reply exposing an id, a status string and the HTML carried in the
 * "customer_security_check_form" field.
 */
package wl.mx.chilis.android.data.models.payment;

import com.google.gson.annotations.SerializedName;

public class PayResponse {
    @SerializedName("id") private long mId;
    @SerializedName("status") private String mStatus;
    @SerializedName("customer_security_check_form") private String mHtml;

    public long getId() {
        return mId;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getHtml() {
        return mHtml;
    }
}
