/*
 * Filter event with an int quick-filter id and its new checked state.
 */
package wl.mx.chilis.android.callbacks.filters;

public class QuickFilterChangedEvent {

    public final int filter;
    public final boolean isChecked;

    public QuickFilterChangedEvent(int filter, boolean isChecked) {
        this.filter = filter;
        this.isChecked = isChecked;
    }
}
