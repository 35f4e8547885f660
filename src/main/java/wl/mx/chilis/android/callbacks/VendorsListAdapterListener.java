/*
 * Callbacks for a restaurant suggestion and for clearing the filters.
 */
package wl.mx.chilis.android.callbacks;

public interface VendorsListAdapterListener {

    void suggestRestaurant(String name, String streetName, String streetNumber);

    void onDeleteFiltersPressed();
}
