/*
 * Onboarding page that offers to locate the user by GPS or to skip ahead. The LocationHandler
 * created in onCreate is connected in onStart and stopped in onStop. Tapping the location view
 * checks that GPS is on, shows a loading indicator and asks the handler for a fix, which is then
 * passed to AddressHandler.setGoogleAddress. When an AreaChangedEvent for a new sub area or
 * polygon area arrives on EventBus, the page calls goToRestaurantList on its listener. The skip
 * button posts a ChangePageEvent instead.
 */
package wl.mx.chilis.android.fragments.splashscreen;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.analytics.GTMUtils;
import wl.mx.chilis.android.callbacks.ChangePageEvent;
import wl.mx.chilis.android.callbacks.addressHandler.AreaChangedEvent;
import wl.mx.chilis.android.custom.fragments.FoodpandaFragment;
import wl.mx.chilis.android.utils.AddressHandler;
import wl.mx.chilis.android.utils.DeviceUtils;
import wl.mx.chilis.android.utils.LocationHandler;
import wl.mx.chilis.android.utils.Utils;

public class LocationSplashPage extends FoodpandaFragment implements View.OnClickListener, LocationHandler.LocationHandlerInterface {
	
	public static final String SCREEN_NAME = "Onboarding Screen 3"; 
	
	
	private AddressHandler mAddressHandler; 
	private LocationHandler mLocationHandler;
	/**
	 * The parent fragment takes precedence over the activity. If neither implements the interface
	 * this stays null, and area changes then lead nowhere.
	 */
	private LocationSplashScreenListener mListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(getParentFragment() instanceof LocationSplashScreenListener){
			mListener = (LocationSplashScreenListener) getParentFragment();
		}else if(activity instanceof LocationSplashScreenListener){
			mListener = (LocationSplashScreenListener) activity;
		}
		
	}
	
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAddressHandler = AddressHandler.loadInstance(true, false);
		// Created once per instance, and a first getLocation call is started here with a null
		// callback before any tap.
		if(mLocationHandler == null){
			mLocationHandler = new LocationHandler(getActivity());
			mLocationHandler.getLocation((LocationHandler.LocationHandlerInterface) null);
		}
	};
	
	

	@Override
	public void onStart() {
		super.onStart();
		// The handler's connection lasts only while the fragment is started, and stop runs before
		// super.onStop.
		mLocationHandler.connect();
	}
	
	@Override
	public void onStop() {
		mLocationHandler.stop(false);
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_third_page, container, false);
		
		view.findViewById(R.id.skip).setOnClickListener(this);
		view.findViewById(R.id.locationView).setOnClickListener(this);
		// Registered here and unregistered in onDestroyView, so area events are handled only while
		// the view exists.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return view;
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		 if (EventBus.getDefault().isRegistered(this)) {
	            EventBus.getDefault().unregister(this);
	        }
	}


	@Override
	protected String getScreenName() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skip:
			EventBus.getDefault().post(new ChangePageEvent());
			break;
		case R.id.locationView:
			getUserGPSLocation();
			break;
		default:
			break;
		}
	}
	
	public void onEvent(AreaChangedEvent event) {
		// Both area types lead to the same step: only a non-null area flagged as new moves on to
		// the restaurant list.
		if (event.type == AreaChangedEvent.TYPE_SUB_AREA) {
			if (event.newArea != null && event.isNewArea) {
				// Go to the list view
				 if(mListener != null){
					 mListener.goToRestaurantList();
				 }
			}
		}
		else if (event.type == AreaChangedEvent.TYPE_POLYGON_AREA) {
			if (event.newArea != null && event.isNewArea) {
				// Go to the list view
				 if(mListener != null){
					 mListener.goToRestaurantList();
				 }
			}
		}
	}
	
	private void getUserGPSLocation() {
		// Check GPS enabled
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, the user gets the enable-GPS prompt instead of a search. A search that is
		// already running is not started again.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			DeviceUtils.buildAlertMessageNoGps(getActivity());
		}
		else if (!mLocationHandler.isSearchingForLocation()) {
			showLoading(true, R.string.NEXTGEN_OBTAINING_YOUR_LOCATION);
			mLocationHandler.getLocation(this);
		}

		// Logged on every tap, whether or not a search starts.
		GTMUtils.clickOnGPS();
	}
	
	@Override
	public void onNewLocation(LocationHandler instance, double latitude, double longitude) {
		// The coordinates go to the address handler. Moving on to the list happens only in
		// onEvent, when the resulting area change arrives.
		mAddressHandler.setGoogleAddress(latitude, longitude);
		hideLoading(true, R.string.NEXTGEN_OBTAINING_YOUR_LOCATION);
	}
	
	@Override
	public void onError(LocationHandler instance) {

		// The toast and the error tracking happen only while the page is visible and resumed, but
		// the loading indicator is hidden either way.
		if (isVisible() && isResumed()) {
			Utils.showToast(getActivity(), R.string.NEXTGEN_ERROR_LOCATING);
			GTMUtils.gpsError();
		}
		hideLoading(true, R.string.NEXTGEN_OBTAINING_YOUR_LOCATION);
	}

	@Override
	public void showErrorDialog(DialogFragment dialog) {
		// Dialogs are shown only while the fragment is added and not detached.
		if (isAdded() && !isDetached()) {
			if (getChildFragmentManager() != null) {
				showDialogFragment(dialog, "Location Updates", getChildFragmentManager());
			}
		}
	}
	
	
	public interface LocationSplashScreenListener{
		void goToRestaurantList();
	}

}
