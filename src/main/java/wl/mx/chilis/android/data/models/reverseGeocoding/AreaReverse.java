/*
 * Holds an area from a reverse-geocoding response, which may nest one sub-area inside it, and
 * turns it into the app's Area model.
 */
package wl.mx.chilis.android.data.models.reverseGeocoding;

import com.google.gson.annotations.SerializedName;

import wl.mx.chilis.android.data.models.Area;

public class AreaReverse {

    @SerializedName("id")
    private int mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("sub_area")
    private AreaReverse mSubArea;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public AreaReverse getSubArea() {
        return mSubArea;
    }

    /**
     * Copies only the id and the name; the nested sub-area is not carried over into the Area.
     */
    public Area toArea() {
        Area area = new Area();
        area.setId(mId);
        area.setName(mName);
        return area;
    }
}
