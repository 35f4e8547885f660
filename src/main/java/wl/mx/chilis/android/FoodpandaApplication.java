package wl.mx.chilis.android;

import android.app.Application;
import android.content.Context;

import com.ad4screen.sdk.A4S;

import wl.mx.chilis.android.analytics.AdXTrackingManager;
import wl.mx.chilis.android.analytics.GTMUtils;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.PreinstallStore;
import wl.mx.chilis.android.utils.serverUtils.Network;

/**
 * Keeps the application context for static helpers and starts the app's subsystems.
 */
public class FoodpandaApplication extends Application {

    /**
     * Set once in onCreate before any subsystem starts; getAppContext returns null before that.
     */
    private static Context sContext;

    public static Context getAppContext() {
        return sContext;
    }

    public static A4S getA4S() {
        return A4S.get(getAppContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the subsystems below start, so getAppContext already gives a context
        // while they initialise.
        sContext = getApplicationContext();

        // Preferences first: the network reads the saved token and the configuration store reads
        // the saved country through them, and loading a country sets the network's token.
        SharedPreferencesData.initiate(sContext);
        Network.init(sContext);
        ConfigurationStore.init(SharedPreferencesData.getCountryCode());
        PreinstallStore.initWithContext(sContext, null);
        GTMUtils.load(sContext);
        AdXTrackingManager.initialize(sContext, null);
        // Started here so the push SDK sees the first activity come to the foreground.
        getA4S();
    }
}
