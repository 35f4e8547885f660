/*
 * Loads the API configuration and limits repeat loads through static fields that every instance
 * shares. start() skips the network call when delay is requested, the country code equals the last
 * one started and under TIME_BETWEEN_REQUESTS milliseconds have passed. A parsed configuration
 * goes into ConfigurationStore only when mCountryCode matches the code in SharedPreferencesData.
 * The closed dialog may open after parsing or on a skipped start.
 */
package wl.mx.chilis.android.net.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.configuration.ApiConfiguration;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.NavigationUtils;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class GetCountryRequest extends JsonRequest<ApiConfiguration> {

    private boolean mUseDelay = false;

    /**
     * Five minutes: 5 * 60 * 1000 = 300000 ms.
     */
    private static final long TIME_BETWEEN_REQUESTS = 5 * 60 * 1000;

    private static String sLastCountryCode = "";
    private static long sLastRequestTimeStamp = 0;
    private boolean showClosed = false;
    /**
     * Static, so a flag set through one instance is seen, and cleared, by a later instance's
     * skipped start.
     */
    private static boolean sShouldShowOnNextScreen = false;
    private String mCountryCode;


    public GetCountryRequest(Listeners.FPLoadingListener loadingListener, VolleyListener<ApiConfiguration> listener, boolean useDelay, String countryCode) {
        super(Method.GET,
                APIUrls.getCountryConfigurationUrl(),
                null,
                listener,
                loadingListener,
                new TypeToken<ApiConfiguration>() {
                }.getType());

        mUseDelay = useDelay;
        mCountryCode = countryCode;
    }

    public GetCountryRequest(Listeners.FPLoadingListener loadingListener, boolean useDelay, String countryCode) {
        this(loadingListener, null, useDelay, countryCode);
    }

    @Override
    protected JsonRequest<ApiConfiguration> copy() {
        return new GetCountryRequest(mLoadingListener, mVolleyListener, mUseDelay, mCountryCode);
    }

    public JsonRequest<ApiConfiguration> setShowClosed(boolean showDialog) {
        this.showClosed = showDialog;
        return this;
    }

    public JsonRequest<ApiConfiguration> setShowClosedOnNextScreen(boolean showOnNextScreen) {
        sShouldShowOnNextScreen = showOnNextScreen;
        return this;
    }

    @Override
    protected Response<ApiConfiguration> parseResponse(NetworkResponse response) {
        Response<ApiConfiguration> result = super.parseResponse(response);
        if (result != null
                && result.result != null
                && mCountryCode.equalsIgnoreCase(SharedPreferencesData.getCountryCode())) {

            // The configuration is stored only if ConfigurationStore already holds one, by calling
            // setConfiguration on that existing object.
            if (ConfigurationStore.getConfiguration() != null) {
                ConfigurationStore.getConfiguration().setConfiguration(result.result);
            }

            if (showClosed) {
                NavigationUtils.openClosedDialog();
            }
        }

        return result;
    }

    @Override
    public void start() {
        boolean startTheRequest = true;
        long currentTimeStamp = System.currentTimeMillis();
        // Example: after a start for "mx" at time t, a delayed start for "mx" at t + 120000 ms is
        // skipped, while one at t + 300000 ms runs. A different code, or useDelay false, always
        // runs.
        if (mUseDelay && sLastCountryCode.equals(mCountryCode) && currentTimeStamp < sLastRequestTimeStamp + TIME_BETWEEN_REQUESTS) {
            startTheRequest = false;
        }
        if (startTheRequest) {
            // Code and time are recorded before super.start(), so they mark when a request
            // started, not when it finished.
            sLastCountryCode = mCountryCode;
            sLastRequestTimeStamp = currentTimeStamp;
            super.start();
        } else if (sShouldShowOnNextScreen) {
            sShouldShowOnNextScreen = false;
            if (showClosed) {
                NavigationUtils.openClosedDialog();
            }
        }
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_LOADING_CONFIGURATION;
    }
}
