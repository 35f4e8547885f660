/*
 * Data-free event; its type alone is the signal.
 */
package wl.mx.chilis.android.callbacks.filters;

public class FiltersListChanged {
}
