/*
 * Address-handler event carrying the chosen Language together with the base event's instance
 * count.
 */
package wl.mx.chilis.android.callbacks.addressHandler;

import wl.mx.chilis.android.data.models.Language;

public class LanguageChangedEvent extends AddressHandlerEvent {

    public final Language newLanguage;

    public LanguageChangedEvent(Language newLanguage, long addressHandlerInstanceCount) {
        super(addressHandlerInstanceCount);
        this.newLanguage = newLanguage;
    }
}
