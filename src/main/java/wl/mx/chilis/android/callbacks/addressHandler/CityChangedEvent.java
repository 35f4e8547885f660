/*
 * Address-handler event with the new City and an isNewCity flag. Both are final and set by the
 * constructor along with the instance count.
 */
package wl.mx.chilis.android.callbacks.addressHandler;

import wl.mx.chilis.android.data.models.City;

public class CityChangedEvent extends AddressHandlerEvent {

    public final City newCity;
    public final boolean isNewCity;

    public CityChangedEvent(City newCity, boolean isNewCity, long addressHandlerInstanceCount) {
        super(addressHandlerInstanceCount);
        this.newCity = newCity;
        this.isNewCity = isNewCity;
    }
}
