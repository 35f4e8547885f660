/*
 * Gson fills this from one result of the Google reverse geocoding JSON: its address components,
 * formatted address, name, geometry and type tags. The setters let code build or change an address
 * by hand, and Serializable lets the whole object be written with Java serialization.
 */
package wl.mx.chilis.android.data.models.reverseGeocoding;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class represent an address returned by the Reverse Geocoding of Google Maps with detailed
 * information in its elements
 */
public class GoogleDetailsAddress implements Serializable {

    /**
     * Fixed so that a serialized copy still reads back after the class is recompiled; changing the
     * fields carelessly can break reading copies stored earlier.
     */
    private static final long serialVersionUID = 351431844418486873L;

    @SerializedName("address_components")
    private ArrayList<GoogleDetailsAddressComponent> mComponents;

    @SerializedName("formatted_address")
    private String mFormattedAddress;

    @SerializedName("name")
    private String mName;

    @SerializedName("geometry")
    private GoogleGeometry mGeometry;

    @SerializedName("types")
    private ArrayList<String> mTypes;

    /**
     * Returns the stored list itself, not a copy, and null when the JSON had no address_components
     * key.
     */
    public ArrayList<GoogleDetailsAddressComponent> getComponents() {
        return mComponents;
    }

    public void setComponents(ArrayList<GoogleDetailsAddressComponent> components) {
        this.mComponents = components;
    }

    public String getFormattedAddress() {
        return mFormattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.mFormattedAddress = formattedAddress;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public GoogleGeometry getGeometry() {
        return mGeometry;
    }

    public void setGeometry(GoogleGeometry geometry) {
        this.mGeometry = geometry;
    }

    public ArrayList<String> getTypes() {
        return mTypes;
    }

    public void setTypes(ArrayList<String> types) {
        this.mTypes = types;
    }

}
