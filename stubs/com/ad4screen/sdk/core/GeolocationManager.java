// Stand-in for the SDK's GeolocationManager: keeps the last location the app gave the SDK.
package com.ad4screen.sdk.core;

import android.content.Context;
import android.location.Location;

public final class GeolocationManager {
    /** Tells listeners that the location changed. */
    public static final class LocationChangedEvent implements EventDispatcher.Callback<LocationListener> {
        @Override
        public void onEvent(LocationListener listener) {
            listener.onLocationChanged();
        }
    }

    public interface LocationListener {
        void onLocationChanged();
    }

    private static GeolocationManager sInstance;
    private Location mLocation;

    public static synchronized GeolocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GeolocationManager();
        }
        return sInstance;
    }

    public synchronized Location getLocation() {
        return mLocation;
    }

    public synchronized void setLocation(Location location) {
        mLocation = location;
    }
}
