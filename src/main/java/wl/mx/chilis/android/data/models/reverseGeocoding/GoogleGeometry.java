/*
 * Wraps the location part of a geocoding result's geometry, so Gson can read that nested JSON
 * object.
 */
package wl.mx.chilis.android.data.models.reverseGeocoding;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GoogleGeometry implements Serializable {

    private static final long serialVersionUID = 6338164292320335482L;

    @SerializedName("location")
    private GoogleLocation location;

    /**
     * Gson calls this no-argument constructor before it fills the field.
     */
    public GoogleGeometry() {
    }

    public GoogleLocation getLocation() {
        return location;
    }

    public void setLocation(GoogleLocation location) {
        this.location = location;
    }

}
