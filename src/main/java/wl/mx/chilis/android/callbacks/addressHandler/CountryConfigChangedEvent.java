/*
 * Snapshots the stored country code and the configured language code when it is constructed, so
 * receivers see the values as of posting time.
 */
package wl.mx.chilis.android.callbacks.addressHandler;

import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.utils.ConfigurationStore;

public class CountryConfigChangedEvent extends AddressHandlerEvent {

    public final String countryCode;
    public final String mLanguageCode;


    public CountryConfigChangedEvent(long addressHandlerInstanceCount) {
        super(addressHandlerInstanceCount);
        countryCode = SharedPreferencesData.getCountryCode();
        // Both the configuration and its language are null-checked; if either is missing,
        // mLanguageCode stays null.
        if (ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration().getLanguage() != null) {
            mLanguageCode = ConfigurationStore.getConfiguration().getLanguage().getLanCode();
        } else {
            mLanguageCode = null;
        }
    }
}
