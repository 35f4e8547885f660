/*
 * The type numbering restarts at 1, so these values do not match AddressListsChangedEvent's:
 * TYPE_DISTRICT is 1 here and 3 there. isNewArea is a separate flag chosen by whoever posts the
 * event.
 */
package wl.mx.chilis.android.callbacks.addressHandler;

import wl.mx.chilis.android.data.models.Area;

/**
 * Event carrying a changed area and its type.
 */

public class AreaChangedEvent extends AddressHandlerEvent {

    public static final int TYPE_DISTRICT = 1;
    public static final int TYPE_SUB_AREA = 2;
    public static final int TYPE_POLYGON_AREA = 3;

    public final Area newArea;
    public final boolean isNewArea;
    public final int type;

    public AreaChangedEvent(Area newArea, boolean isNewArea, int type, long addressHandlerInstanceCount) {
        super(addressHandlerInstanceCount);
        this.newArea = newArea;
        this.isNewArea = isNewArea;
        this.type = type;
    }
}
