package wl.mx.chilis.android.data.models.reverseGeocoding;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One address component of a geocoding result (e.g. the country, with its ISO code as short name).
 */
public class GoogleDetailsAddressComponent implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("long_name")
    private String mLongName;

    @SerializedName("short_name")
    private String mShortName;

    /**
     * The kinds of the component, e.g. "country". Null when the JSON has no types.
     */
    @SerializedName("types")
    private ArrayList<String> mTypes;

    public String getLongName() {
        return mLongName;
    }

    /**
     * Null when the JSON has no short name.
     */
    public String getShortName() {
        return mShortName;
    }

    public ArrayList<String> getTypes() {
        return mTypes;
    }

}
