/*
 * Gson target for a reverse lookup reply: a city id and name, its main area with any nested
 * sub-areas, and an area id.
 */
package wl.mx.chilis.android.data.models.reverseGeocoding;

import com.google.gson.annotations.SerializedName;

public class ReverseResponse {

    /**
     * Stays 0 when the JSON omits the id key.
     */
    @SerializedName("id")
    private int mCityId;

    @SerializedName("name")
    private String mCityName;

    @SerializedName("main_area")
    private AreaReverse mArea;

    @SerializedName("area_id")
    private int mAreaId;

    public ReverseResponse() {

    }

    public int getCityId() {
        return mCityId;
    }

    public String getCityName() {
        return mCityName;
    }

    public AreaReverse getArea() {
        return mArea;
    }

    public int getAreaId() {
        return mAreaId;
    }
}
