package wl.mx.chilis.android.callbacks;

import wl.mx.chilis.android.data.models.MobileCountryCode;

/**
 * Callback for when a mobile country code is selected
 */
public interface MobileCodeCallback {

    /**
     * This method is called when an item is selected.
     *
     * @param code : the selected code
     */
    public abstract void onCodeSelected(MobileCountryCode code);

}
