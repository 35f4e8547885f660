/*
 * Lets list code read an id from any element kind; Menu implements it.
 */
package wl.mx.chilis.android.data.models.vendors;

public interface ListElement {

  public int getId();
}
