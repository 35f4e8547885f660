/*
 * Hosts the address-entry screen, made of a child AddressFragment in R.id.areaFrame, a country
 * picker dialog and a GPS location lookup. onCreate loads the AddressHandler and starts a
 * LocationHandler, which onStart connects and onStop stops, hiding the location spinner if a
 * search was still running. Clicks lead to a GPS lookup, the picker or a restaurant search. A
 * search moves on to the restaurant list only when the handler has local data with an API
 * configuration and the child's validation returns zero or less. Picker selections copy new
 * handler state into the shared handler, may search, and post an AuthenticationEvent.
 */
package wl.mx.chilis.android.fragments.address;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.SplashScreenActivity;
import wl.mx.chilis.android.analytics.GTMUtils;
import wl.mx.chilis.android.callbacks.ActionBarBackground;
import wl.mx.chilis.android.callbacks.AuthenticationEvent;
import wl.mx.chilis.android.custom.fragments.HomePageFragment;
import wl.mx.chilis.android.fragments.pickers.area.CountryDataPickerFragment;
import wl.mx.chilis.android.utils.AddressHandler;
import wl.mx.chilis.android.utils.DeviceUtils;
import wl.mx.chilis.android.utils.LocationHandler;
import wl.mx.chilis.android.utils.TranslationUtils;
import wl.mx.chilis.android.utils.Utils;

public class AddressSearchFragment extends HomePageFragment implements AddressFragment.AreaFragmentListener, LocationHandler.LocationHandlerInterface, CountryDataPickerFragment.CountryDataPickerListener {

    private static final String COUNTRY_PICKER_TAG = "countryPicker";

    protected AddressFragment mAddressFragment;

    protected AddressHandler mAddressHandler;
    protected LocationHandler mLocationHandler;

    public AddressSearchFragment() {
        setCustomActivityBackgroundResource(R.drawable.normal_homepage_bkg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reloaded on every create; this same handler object is given to the country picker in
        // showPicker and returned by getAddressHandler.
        mAddressHandler = AddressHandler.loadInstance(true, false);

        // Created once per fragment instance; onDestroy sets it back to null, so this check
        // rebuilds it if the instance is created again.
        if (mLocationHandler == null) {
            mLocationHandler = new LocationHandler(getActivity());
            // The cast to LocationHandlerInterface picks that overload of getLocation for a null
            // argument, starting an early lookup with no listener from this fragment; only
            // getUserGPSLocation passes this fragment, so onNewLocation and onError here follow
            // that request.
            mLocationHandler.getLocation((LocationHandler.LocationHandlerInterface) null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On first creation a new AddressFragment is added; after a restore the child fragment
        // manager has already recreated it, so it is looked up by container id instead of being
        // added a second time.
        if (savedInstanceState == null) {
            mAddressFragment = AddressFragment.getInstance(null, true);
            addInnerFragment(R.id.areaFrame, mAddressFragment, false);
        } else {
            mAddressFragment = (AddressFragment) getChildFragmentManager().findFragmentById(R.id.areaFrame);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with stop(false) in onStop, so the location client is connected only while the
        // fragment is started.
        mLocationHandler.connect();
    }

    @Override
    public void onStop() {
        // Uses the same string id as showLoading in getUserGPSLocation, so the spinner shown for a
        // running search does not outlive the stopped screen.
        if (mLocationHandler.isSearchingForLocation()) {
            hideLoading(false, R.string.NEXTGEN_OBTAINING_YOUR_LOCATION);
        }
        mLocationHandler.stop(false);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.address_layout_fragment, container, false);
        view.findViewById(R.id.showRestaurantsButton).setOnClickListener(
                mAddressButtonsListener);
        Utils.checkClosed(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The display is filled before the loading listener is registered; the listener is removed
        // again in onDestroyView, so the handler stops calling this fragment once its view is
        // gone.
        updateAllDisplay(savedInstanceState);
        mAddressHandler.addLoadingListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAddressHandler.removeLoadingListener(this);
    }

    /**
     * One listener serves several views and picks the action by view id; ids not listed fall
     * through to the empty default.
     */
    protected View.OnClickListener mAddressButtonsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.locationButton:
                    getUserGPSLocation();
                    break;

                case R.id.showRestaurantsButton:
                    searchRestaurants(true);
                    break;

                case R.id.countryLayout:
                    showPicker(0);
                    break;

                default:
                    break;

            }
        }
    };

    /**
     * With the GPS provider off, the user gets the enable-GPS alert instead of a lookup. With it
     * on, a lookup starts only if none is running, so repeated taps don't stack requests or
     * spinners. The click is tracked in both cases.
     */
    private void getUserGPSLocation() {
        LocationManager service = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (!service.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            DeviceUtils.buildAlertMessageNoGps(getActivity());
        } else {
            if (!mLocationHandler.isSearchingForLocation()) {
                showLoading(false, R.string.NEXTGEN_OBTAINING_YOUR_LOCATION);
                mLocationHandler.getLocation(this);
            }
        }
        GTMUtils.clickOnGPS();
    }

    @Override
    public void showPicker(int currentVisibleField) {
        // Stop location if needed
        if (mLocationHandler.isSearchingForLocation()) {
            mLocationHandler.stop(false);
            hideLoading(false, R.string.NEXTGEN_OBTAINING_YOUR_LOCATION);
        }
        CountryDataPickerFragment fr = (CountryDataPickerFragment) getChildFragmentManager().findFragmentByTag(COUNTRY_PICKER_TAG);
        // The tag lookup keeps a single picker dialog open; a second call while one is showing
        // does nothing.
        if (fr == null) {
            fr = CountryDataPickerFragment.getInstance(mAddressHandler, true, currentVisibleField);
            showDialogFragment(fr, COUNTRY_PICKER_TAG, getChildFragmentManager());
        }
    }

    @Override
    protected String getScreenName() {
        return "Select Location Screen";
    }

    /**
     * Only fills the child's fields when there is no saved state; with saved state the child is
     * left to restore itself.
     */
    public void updateAllDisplay(Bundle savedInstanceState) {
        // if no saved instance state, start off with address based on app level
        // data, otherwise savedInstanceState will handle it
        if (savedInstanceState == null) {
            if (mAddressFragment != null) {
                mAddressFragment.updateLocalDataDisplayed(mAddressFragment.getView());
            }
        }
    }

    /**
     * Returns silently until the child exists and the handler has local data with an API
     * configuration.
     */
    protected void searchRestaurants(boolean forceSearch) {
        if (mAddressFragment == null || mAddressHandler.getLocalData() == null || mAddressHandler.getLocalData().getApiConfiguration() == null) {
            return;
        }
        // Zero or less means the fields are valid; a positive value is a string resource id for
        // the toast. A button tap passes forceSearch true and so gets the toast, while
        // showRestaurants and onItemSelected pass false and fail quietly.
        int validateError = mAddressFragment.validateResturantSearchFields();
        if (validateError <= 0) {
            if (mHomeListener != null) {
                mHomeListener.showRestaurantsList();
            }
        } else if (forceSearch) {
            Utils.showToast(getActivity(), validateError);
        }
    }

    @Override
    public ActionBarBackground getActionBarBkg() {
        return new ActionBarBackground(R.drawable.normal_action_bar_shadow, -1, R.color.action_bar_pressed);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getTitle(Context context) {
        return TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_ADDRESS);
    }

    @Override
    public void showRestaurants() {
        SplashScreenActivity.sVendorList = null;
        // only search for restaurants when we're not showcasing other data
        // pickers
        Fragment fr = getChildFragmentManager().findFragmentByTag(COUNTRY_PICKER_TAG);
        // A picker still present under its tag means the user is choosing data, so the search
        // waits.
        if (fr == null) {
            searchRestaurants(false);
        }
    }

    @Override
    public AddressHandler getAddressHandler() {
        return mAddressHandler;
    }

    /*******************************************************************************************************************
     *                                            LocationHandler interface
     ******************************************************************************************************************/

    @Override
    public void onError(LocationHandler instance) {
        // The error toast and tracking happen only when the screen is visible and resumed, but the
        // spinner is hidden in every case.
        if (isVisible() && isResumed()) {
            Utils.showToast(getActivity(), R.string.NEXTGEN_ERROR_LOCATING);
            GTMUtils.gpsError();
        }
        hideLoading(false, R.string.NEXTGEN_OBTAINING_YOUR_LOCATION);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocationHandler = null;
    }

    @Override
    public void onNewLocation(LocationHandler instance, double latitude, double longitude) {
        // The coordinates are handed to the address handler before the spinner is removed.
        mAddressHandler.setGoogleAddress(latitude, longitude);
        hideLoading(false, R.string.NEXTGEN_OBTAINING_YOUR_LOCATION);
    }

    /*******************************************************************************************************************
     *                                   CountryDataPickerListener interface
     ******************************************************************************************************************/

    @Override
    public void showErrorDialog(DialogFragment dialog) {
        // The dialog is shown only while the fragment is added and not detached, when the child
        // fragment manager can be used.
        if (isAdded() && !isDetached() && getChildFragmentManager() != null) {
            showDialogFragment(dialog, "Location Updates", getChildFragmentManager());
        }
    }

    /**
     * Handles the onItemClick for any of the views in the address layout
     *
     * @param addressHandler the new address handler to set. Null can be sent in case nothing changed
     * @param forceSearch    true to run a new restaurant list search, false otherwise
     */
    @Override
    public boolean onItemSelected(AddressHandler addressHandler, boolean forceSearch) {
        // If we passed an address handler, pass those over.
        if (addressHandler != mAddressHandler && addressHandler != null) {
            // Runs only when a different, non-null handler arrives: the shared handler's pending
            // local requests are cancelled before the new state is copied in, and the object
            // itself stays the same.
            mAddressHandler.cancelAllLocalRequests();
            mAddressHandler.initWithHandler(addressHandler);
        }
        if (forceSearch) {
            searchRestaurants(false);
        }
        // Posted on every selection, whether or not anything changed, and the method always
        // returns true.
        EventBus.getDefault().post(new AuthenticationEvent());
        return true;
    }

    @Override
    public void locateUser() {
        // Same path as the location button, including the GPS-disabled alert.
        getUserGPSLocation();
    }
}
