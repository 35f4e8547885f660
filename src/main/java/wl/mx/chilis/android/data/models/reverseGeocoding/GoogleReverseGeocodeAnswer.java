/*
 * The top-level reverse geocoding reply as Gson reads it: the list of matched addresses plus the
 * status string that comes with them.
 */
package wl.mx.chilis.android.data.models.reverseGeocoding;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GoogleReverseGeocodeAnswer implements Serializable {

    private static final long serialVersionUID = -7180553897224608227L;

    @SerializedName("results")
    private ArrayList<GoogleDetailsAddress> mAddresses;

    @SerializedName("status")
    private String mStatus;


    /**
     * Null when the reply has no results key; the list is returned as stored, not copied.
     */
    public ArrayList<GoogleDetailsAddress> getAddresses() {
        return mAddresses;
    }

    public void setAddresses(ArrayList<GoogleDetailsAddress> addresses) {
        this.mAddresses = addresses;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

}
