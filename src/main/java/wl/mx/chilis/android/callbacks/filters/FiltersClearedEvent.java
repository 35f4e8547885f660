/*
 * Filter event whose type is ALL (0), CUISINES (1) or QUICK_FILTERS (2), naming what was cleared.
 */
package wl.mx.chilis.android.callbacks.filters;

public class FiltersClearedEvent {

    public static final int ALL = 0;
    public static final int CUISINES = 1;
    public static final int QUICK_FILTERS = 2;

    public final int type;

    public FiltersClearedEvent(int type) {
        this.type = type;
    }
}
