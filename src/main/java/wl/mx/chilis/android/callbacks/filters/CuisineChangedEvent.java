/*
 * Filter event carrying a cuisine name and whether it is now checked.
 */
package wl.mx.chilis.android.callbacks.filters;

public class CuisineChangedEvent {

    public final String cuisine;
    public final boolean isChecked;


    public CuisineChangedEvent(String cuisine, boolean isChecked) {
        this.cuisine = cuisine;
        this.isChecked = isChecked;
    }
}
