/*
 * Shows one vendor on a Google map with a marker, and keeps the map usable when it sits inside a
 * scrolling container. getInstance stores the vendor's name and coordinates in the arguments.
 * onCreateView wraps the map view in a TouchableWrapper and searches the container's ancestors for
 * a ScrollView or ListView. When a touch starts in the wrapper, it asks that ancestor not to
 * intercept the gesture, so drags pan the map instead of scrolling the page. onViewCreated places
 * the marker and the camera, and onSaveInstanceState stores the camera position that onViewCreated
 * restores after recreation.
 */
package wl.mx.chilis.android.fragments.restaurant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import wl.mx.chilis.android.data.models.vendors.Vendor;

public class VendorMapFragment extends SupportMapFragment {
	private static final String BUNDLE_CAMERA_POSITION = "camera_position";
	/**
	 * Length in milliseconds of the zoom animation played on first creation.
	 */
	private static int ZOOM_DURATION = 2000;
	private static int ZOOM = 10;
	/**
	 * Target of the animated zoom after the camera is first placed at ZOOM, i.e. it goes from
	 * level 10 to 15.
	 */
	private static int ANIMATED_ZOOM = ZOOM + 5;

	private static String ARGUMENT_VENDOR_LATITUDE_KEY = "vendor_latitude";
	private static String ARGUMENT_VENDOR_LONGITUDE_KEY = "vendor_longitude";
	private static String ARGUMENT_VENDOR_NAME_KEY = "vendor_name";

	public static VendorMapFragment getInstance(Vendor vendor) {
		VendorMapFragment fragment = new VendorMapFragment();
		Bundle args = new Bundle();
		args.putString(ARGUMENT_VENDOR_NAME_KEY, vendor.getName());
		args.putDouble(ARGUMENT_VENDOR_LATITUDE_KEY, vendor.getLatitude());
		args.putDouble(ARGUMENT_VENDOR_LONGITUDE_KEY, vendor.getLongitude());

		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Nearest ScrollView or ListView above the container, found in onCreateView. It stays null
	 * when there is none, and TouchableWrapper then passes touches on unchanged.
	 */
	private ViewParent mScrollableParent;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    			
    	TouchableWrapper mFrameLayout = new TouchableWrapper(getActivity());
	    mFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	                mFrameLayout.setBackgroundResource(android.R.color.transparent);
	                
	    // The map view is built with the wrapper as its container. If it comes back attached to
	    // another parent it is detached first, because a View can have only one parent and addView
	    // throws otherwise.
	    View view = super.onCreateView(inflater, mFrameLayout, savedInstanceState);
	    if (view.getParent() != null && view.getParent() != mFrameLayout) {
	        ((ViewGroup)view.getParent()).removeView(view);
	        mFrameLayout.addView(view);
	    } else {
	     		mFrameLayout.addView(view);
	    }
	     
		// The search starts at the container passed in, because the new wrapper has no parent yet.
		checkForScrollableParent(container);
		
		return mFrameLayout;
    	
    }
    
    private boolean isScrollableView(View v) {
    	return v instanceof ScrollView || v instanceof ListView;
    }
    
   
    
    /**
     * Walks up until a ScrollView or ListView is found; a parent that is not a View (the root)
     * ends the loop with null, leaving mScrollableParent unset.
     */
    private void checkForScrollableParent(View v) {
    	// Only ViewGroups are ViewParents, so the loop continues through non-scrollable groups and
    	// stops at a scrollable one, a plain view or null.
    	while (v instanceof ViewParent && !isScrollableView(v)) {
    		v = v.getParent() instanceof View ? (View) v.getParent() : null;
    	}
    	// ScrollView and ListView are ViewGroups, so finding one passes this test, while null does
    	// not.
    	if (v instanceof ViewParent) {
    		mScrollableParent = (ViewParent) v;
    	}
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	
    	String name = null;
    	double latitude = 0;
        double longitude = 0;
        // With no arguments or no name, nothing is drawn and the map keeps its default camera.
        if (getArguments() != null) {
        	 name = getArguments().getString(ARGUMENT_VENDOR_NAME_KEY);
        	 latitude = getArguments().getDouble(ARGUMENT_VENDOR_LATITUDE_KEY);
        	 longitude = getArguments().getDouble(ARGUMENT_VENDOR_LONGITUDE_KEY);
        }
        if(name != null) {
	    	// getMap returns null while the map is not available, and then the marker and camera
	    	// steps are skipped.
	    	GoogleMap mMap = getMap();
	
	    	if (mMap != null) {
	    		// -1 means no animation. Only a first creation sets a zoom, so a restored camera
	    		// is not zoomed again.
	    		int zoom = -1;
	    		LatLng vendorLocation = new LatLng(latitude, longitude);
	    		CameraPosition position;
	            if (savedInstanceState == null) {
	                // First creation of this fragment.
	                 position = CameraPosition.fromLatLngZoom(vendorLocation, ZOOM);
	                zoom = ANIMATED_ZOOM;
	            } else {
	                // Move camera to last position
	                position = savedInstanceState.getParcelable(BUNDLE_CAMERA_POSITION);
	            }
	            mMap.setMyLocationEnabled(true);
	            mMap.addMarker(new MarkerOptions().position(vendorLocation).title(name));
	            // The camera jumps to its position. On first creation it then animates over 2000
	            // ms to ANIMATED_ZOOM, and the null callback means completion is not reported.
	            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
	            if (zoom >= 0) {
	                mMap.animateCamera(CameraUpdateFactory.zoomTo(zoom), ZOOM_DURATION, null);
	            }
	        }
        }
    	
    	
    	
    }
    
    /**
     * Frame around the map view. On each first or additional finger down it asks mScrollableParent
     * to stop intercepting for the rest of that gesture, then dispatches the event as usual.
     */
    public class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {

            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // disallow the scrollable parent to intercept touch events.
                if (mScrollableParent != null) {
                	mScrollableParent.requestDisallowInterceptTouchEvent(true);
                }
                break;

            
            }

            return super.dispatchTouchEvent(event);

        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        GoogleMap mMap = getMap();
        if (mMap != null) {
            outState.putParcelable(BUNDLE_CAMERA_POSITION, mMap.getCameraPosition());
        }
        // The camera is saved only when the map exists. onViewCreated reads it back whenever
        // savedInstanceState is non-null.
        super.onSaveInstanceState(outState);
    }

}
