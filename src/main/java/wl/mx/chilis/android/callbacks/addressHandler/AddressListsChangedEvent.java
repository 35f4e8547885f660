/*
 * Address-handler event that names the changed list with one of four TYPE_ constants (1 to 4). The
 * instance count comes from the base event.
 */
package wl.mx.chilis.android.callbacks.addressHandler;

public class AddressListsChangedEvent extends AddressHandlerEvent {

    public static final int TYPE_COUNTRY = 1;
    public static final int TYPE_CITY = 2;
    public static final int TYPE_DISTRICT = 3;
    public static final int TYPE_SUB_AREA = 4;

    public final int type;

    public AddressListsChangedEvent(int type,long addressHandlerInstanceCount) {
        super(addressHandlerInstanceCount);
        this.type = type;
    }
}
