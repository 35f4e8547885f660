/*
 * Filter event carrying the newly chosen sort as an int.
 */
package wl.mx.chilis.android.callbacks.filters;

public class SortChangedEvent {

    public final int newSort;

    public SortChangedEvent(int newSort) {
        this.newSort = newSort;
    }
}
