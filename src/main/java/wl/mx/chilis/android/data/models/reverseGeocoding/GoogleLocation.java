/*
 * Holds a latitude and longitude pair filled by Gson, with setters so code can also build one by
 * hand.
 */
package wl.mx.chilis.android.data.models.reverseGeocoding;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The point of a geocoding result's geometry.
 */
public class GoogleLocation implements Serializable {

    /**
     * A fixed serialVersionUID lets a serialized copy be read back as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("lat")
    private double mLat;

    @SerializedName("lng")
    private double mLng;

    public GoogleLocation() {
    }

    public double getLat() {
        return mLat;
    }

    public void setLat(double lat) {
        this.mLat = lat;
    }

    public double getLng() {
        return mLng;
    }

    public void setLng(double lng) {
        this.mLng = lng;
    }

}
