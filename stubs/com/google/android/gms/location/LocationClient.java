// Stand-in for Google Play services' LocationClient (old API): hands on to Android's LocationManager over the GPS and network providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();
	private boolean mConnecting;
	private boolean mConnected;

	public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		mContext = context;
		mCallbacks = callbacks;
		mFailedListener = failedListener;
	}

	private LocationManager getManager() {
		return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Connects asynchronously, as the service does: the callback comes on the main looper. */
	public void connect() {
		if (mConnected || mConnecting) {
			return;
		}
		mConnecting = true;
		mHandler.post(new Runnable() {
			public void run() {
				if (!mConnecting) {
					return;
				}
				mConnecting = false;
				if (getManager() == null) {
					mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
					return;
				}
				mConnected = true;
				mCallbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		for (LocationListener listener : mListeners.keySet().toArray(new LocationListener[0])) {
			removeLocationUpdates(listener);
		}
		mConnecting = false;
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return mConnecting;
	}

	private void checkConnected() {
		if (!mConnected) {
			throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
		}
	}

	/** The newest last known fix of the GPS and network providers, or null. */
	public Location getLastLocation() {
		checkConnected();
		Location best = null;
		for (String provider : PROVIDERS) {
			try {
				Location location = getManager().getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (RuntimeException e) {
				// provider missing or permission refused
			}
		}
		return best;
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		checkConnected();
		removeLocationUpdates(listener);
		android.location.LocationListener systemListener = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		mListeners.put(listener, systemListener);
		LocationManager manager = getManager();
		for (String provider : PROVIDERS) {
			try {
				if (manager.getAllProviders().contains(provider)) {
					// Only the fastest interval reaches the system, as the minimum time between
					// updates, with no minimum distance; the request's priority and interval are
					// ignored here, whereas the library's fused provider uses both.
					manager.requestLocationUpdates(provider, request.getFastestInterval(), 0, systemListener,
							Looper.getMainLooper());
				}
			} catch (RuntimeException e) {
				// provider missing or permission refused
			}
		}
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener systemListener = mListeners.remove(listener);
		if (systemListener != null) {
			getManager().removeUpdates(systemListener);
		}
	}
}
