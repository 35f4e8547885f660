/*
 * Gets one device location per request through the Play services location client and hands it to a
 * single waiting listener. getLocation stores the listener and starts a lookup. A recent cached
 * fix is delivered at once; otherwise updates are requested and a timer fires after
 * MAXIMUM_TIME_WAIT_LOCATION, which accepts an older fix or reports an error. flagCurrentLocation
 * marks a pending lookup and is cleared whenever updates are removed. The listener is released
 * after each onNewLocation or onError.
 */
package wl.mx.chilis.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import wl.mx.chilis.android.FoodpandaApplication;
import wl.mx.chilis.android.custom.fragments.FPDialogFragment;
import wl.mx.chilis.android.data.models.reverseGeocoding.GoogleDetailsAddress;
import wl.mx.chilis.android.data.models.reverseGeocoding.GoogleReverseGeocodeAnswer;

public class LocationHandler
        implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, LocationListener
{
    private Context mContext;

    /*
     * Define a request code to send to Google Play services This code is
     * returned in Activity.onActivityResult
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 1000;

    private static final int MILLISECONDS_PER_SECOND = 1000;

    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;

    /**
     * 1000 * 5 gives 5000 ms between requested updates, and FASTEST_INTERVAL lets updates arrive
     * as often as every 1000 ms.
     */
    private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;

    private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

    // A request to connect to Location Services
    private LocationRequest mLocationRequest;

    // Stores the current instantiation of the location client in this object
    private LocationClient mLocationClient;

    /**
     * Set while a lookup started by retrieveLocation still waits for a fix. It is cleared by
     * removeLocationUpdates and after a fix is delivered.
     */
    protected boolean flagCurrentLocation = false;

    /**
     * Milliseconds retrieveLocation waits, after a first attempt that found no fix, before its
     * final try.
     */
    protected static final int MAXIMUM_TIME_WAIT_LOCATION = 10000;

    /**
     * Maximum age in milliseconds of a cached fix for a normal lookup.
     */
    private static final int ACCEPTED_TIME_FRAME = 20000;

    /**
     * 20000 * 75 = 1,500,000 ms, the age limit used on the final try after the wait.
     */
    private static final int ACCEPTED_OLD_TIME_FRAME = ACCEPTED_TIME_FRAME * 75;

    /**
     * The caller waiting for a result; non-null means a lookup is in progress, which is what
     * isSearchingForLocation reports.
     */
    private LocationHandlerInterface mListener;

    /**
     * Last connection failure, kept until solveConnectionProblem acts on it.
     */
    private ConnectionResult mConnectionResult;

    public LocationHandler(Context activity)
    {
        mContext = activity;
        initLocation();
    }

    private void initLocation()
    {
        // The handler itself receives the connection and failure callbacks; the outcome of connect
        // is reported later through onConnected or onConnectionFailed.
        mLocationClient = new LocationClient(mContext, this, this);
        connect();

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
    }

    /**
     * Clearing the flag stops a pending timer or a later update from delivering a fix. Any
     * exception from the client is ignored.
     */
    public void removeLocationUpdates()
    {
        flagCurrentLocation = false;
        try
        {
            if (mLocationClient != null && mLocationClient.isConnected())
            {
                mLocationClient.removeLocationUpdates(this);
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        stop(true);
        super.finalize();
    }

    /**
     * Removes updates and disconnects, and sends onError to a waiting listener when notifyListener
     * is true. The listener is cleared either way, so no later result reaches it.
     */
    public void stop(boolean notifyListener)
    {
        removeLocationUpdates();
        if (mLocationClient != null)
        {
            try
            {
                mLocationClient.disconnect();
            }
            catch (Exception e)
            {
            }
        }

        if (notifyListener)
            deliverError();

        mListener = null;
    }

    public void connect()
    {
        // VerifyError and any other exception thrown by connect are caught and ignored.
        if (mLocationClient != null)
        {
            try
            {
                mLocationClient.connect();
            }
            catch (VerifyError e)
            {
            }
            catch (Exception e)
            {
            }
        }
    }

    private void solveConnectionProblem()
    {
        // Acts only when the context is a FragmentActivity that is not finishing, a listener is
        // waiting, and a failure was stored; otherwise the failure stays stored.
        if ((mContext instanceof FragmentActivity) && !((FragmentActivity) mContext).isFinishing()
                && mListener != null && mConnectionResult != null)
        {
            // A resolvable failure opens the Play services resolution screen; an unresolvable one
            // gets the error dialog instead.
            if (mConnectionResult.hasResolution())
                try
                {
                    mConnectionResult.startResolutionForResult(((FragmentActivity) mContext),
                            CONNECTION_FAILURE_RESOLUTION_REQUEST);
                }
                catch (IntentSender.SendIntentException e)
                {
                    e.printStackTrace();
                }
            else
                showErrorDialog(mConnectionResult.getErrorCode());

            // Cleared so that each stored failure is handled at most once.
            mConnectionResult = null;
        }
    }

    /**
     * Returns a fix no older than the chosen limit, or null. A null result means a connect, a
     * resolution or an update request was started instead, or that a connect was already under
     * way.
     */
    private Location getCurrentLocation(boolean getOldCoordinates)
    {
        Location location = null;

        if (mLocationClient != null)
        {
            // While disconnected, no fix is read: a stored failure goes to solveConnectionProblem,
            // or else a connect starts unless one is already in progress.
            if (!mLocationClient.isConnected())
            {
                if (mConnectionResult != null)
                    solveConnectionProblem();
                else if (!mLocationClient.isConnecting())
                    connect();
            }
            else
            {
                try
                {
                    location = mLocationClient.getLastLocation();
                    long acceptedTimeFrame = ACCEPTED_TIME_FRAME;

                    if (getOldCoordinates)
                    {
                        // Accept a location up to 25 minutes outdated as it's
                        // better instead of showing none...
                        acceptedTimeFrame = ACCEPTED_OLD_TIME_FRAME;
                    }
                    // Example: a fix taken 30000 ms ago is too old for the 20000 ms limit, but is
                    // accepted under the 1,500,000 ms limit of the final try.
                    if ((location == null)
                            || ((System.currentTimeMillis() - location.getTime()) > acceptedTimeFrame))
                    {
                        // The location is too old, request new location!
                        location = null;
                        // New fixes arrive through onLocationChanged.
                        mLocationClient.requestLocationUpdates(mLocationRequest, this);
                    }
                }
                catch (Exception e)
                {
                    // There is a problem connecting with the service
                    initLocation();
                    // After the client is rebuilt, the waiting listener gets onError and is
                    // released.
                    deliverError();
                }
            }
        }

        return location;
    }

    private void showErrorDialog(int errorCode)
    {
        // The dialog needs a live FragmentActivity and is shown only through the listener, so
        // without a listener nothing is displayed.
        if ((mContext instanceof FragmentActivity) && !((FragmentActivity) mContext).isFinishing())
        {
            // Get the error dialog from Google Play services
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
                    (FragmentActivity) mContext, CONNECTION_FAILURE_RESOLUTION_REQUEST);

            // If Google Play services can provide an error dialog
            if (errorDialog != null)
            {
                // Create a new DialogFragment in which to show the error
                FPDialogFragment errorFragment = new FPDialogFragment();

                // Set the dialog in the DialogFragment
                errorFragment.setDialog(errorDialog);

                // Show the error dialog in the DialogFragment
                if (mListener != null)
                    mListener.showErrorDialog(errorFragment);
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        // Keep the result so the problem can be solved on the next request
        mConnectionResult = connectionResult;
    }

    @Override
    public void onConnected(Bundle arg0)
    {
        // Retries a lookup that started while the client was disconnected. If the fix is still too
        // old, updates are requested and the timer remains the fallback.
        if (flagCurrentLocation)
        {
            // A location was requested before the client was connected
            Location location = getCurrentLocation(false);

            if (location != null)
            {
                onLocationFound(location);
                flagCurrentLocation = false;
            }
        }
    }

    @Override
    public void onDisconnected()
    {
    }

    @Override
    public void onLocationChanged(Location location)
    {
        if (location != null)
        {
            // Updates are removed after the first non-null fix whether or not a lookup is pending;
            // this also clears the flag, so the timer then does nothing.
            if (flagCurrentLocation)
                onLocationFound(location);
            removeLocationUpdates();
        }
    }

    private void onLocationFound(Location location)
    {
        double latitud;
        double longitud;
        Location l = location;
        // The listener gets the coordinates and is released. The fix also goes to
        // updateGeolocation on the object from getA4S, even when no listener was waiting.
        if (mListener != null)
        {
            latitud = l.getLatitude();
            longitud = l.getLongitude();
            mListener.onNewLocation(LocationHandler.this, latitud, longitud);
            mListener = null;
        }
        if (l != null)
            FoodpandaApplication.getA4S().updateGeolocation(location);
    }

    public void getLocation(LocationHandlerInterface listener)
    {
        // A lookup starts only when none is pending. A different non-null listener replaces the
        // waiting one, which gets onError, and takes over the lookup already running. Passing the
        // same listener again, or null, changes nothing.
        if (mListener == null)
        {
            mListener = listener;
            retrieveLocation();
        }
        else if (mListener != listener)
        {
            if (listener != null)
            {
                mListener.onError(LocationHandler.this);
                mListener = listener;
            }
        }
    }

    /**
     * Sends onError at most once per listener, because the listener is released right after.
     */
    private void deliverError()
    {
        if (mListener != null)
        {
            mListener.onError(LocationHandler.this);
            mListener = null;
        }
    }

    public boolean isSearchingForLocation()
    {
        return mListener != null;
    }

    private void retrieveLocation()
    {
        // Set before the first attempt so that onConnected can finish the lookup if the client is
        // not yet connected.
        flagCurrentLocation = true;

        Location location = getCurrentLocation(false);
        if (location != null)
        {
            onLocationFound(location);
            flagCurrentLocation = false;
        }
        else
        {
            // Let's wait for 10 seconds (MAXIMUM_TIME_WAIT_LOCATION) to get
            // a location from GMS,
            // if not we'll show a error
            Handler h = new Handler();
            // new Handler() binds to the calling thread's Looper, so retrieveLocation must run on
            // a thread that has one; the runnable runs on that thread after 10000 ms.
            h.postDelayed(new Runnable()
            {
                public void run()
                {
                    // If a fix arrived in the meantime, the flag is already clear and only the
                    // cleanup below runs.
                    if (flagCurrentLocation)
                    {
                        Location l = getCurrentLocation(true);
                        if (l != null)
                            onLocationFound(l);
                        else
                            deliverError();
                    }

                    // Runs in every case, so updates never outlast the timeout.
                    removeLocationUpdates();
                }
            }, MAXIMUM_TIME_WAIT_LOCATION);
        }
    }

    /**
     * Returns the first address whose types pass Utils.isStreetField. Otherwise it returns the
     * last address passing isCityField, or failing that the first passing isCountryField. Null or
     * empty input gives null.
     */
    public static GoogleDetailsAddress getDetailsAddress(GoogleReverseGeocodeAnswer data)
    {
        GoogleDetailsAddress googleFinalAddress = null;

        if ((data != null) && (data.getAddresses() != null) && data.getAddresses().size() > 0)
        {
            for (GoogleDetailsAddress googleAddress : data.getAddresses())
            {
                if (Utils.isStreetField(googleAddress.getTypes()))
                    return googleAddress;

                if (Utils.isCountryField(googleAddress.getTypes())
                        && (googleFinalAddress == null))
                    googleFinalAddress = googleAddress;
                else if (Utils.isCityField(googleAddress.getTypes()))
                    googleFinalAddress = googleAddress;
            }
        }
        else
            return null;

        return googleFinalAddress;
    }

    /**
     * Callbacks for a caller of getLocation. showErrorDialog receives the Play services error
     * dialog wrapped in a fragment, for the caller to display.
     */
    public static interface LocationHandlerInterface
    {
        public void onError(LocationHandler locationHandler);

        public void onNewLocation(LocationHandler locationHandler, double latitud, double longitud);

        public void showErrorDialog(DialogFragment fragment);
    }
}
