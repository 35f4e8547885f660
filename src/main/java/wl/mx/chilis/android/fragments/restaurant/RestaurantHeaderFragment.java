/*
 * Header strip for restaurant screens that shows either the cart vendor's rating and review count
 * or its minimum delivery or pickup time, as chosen by mDisplayDeliveryTime. The flag is kept
 * across recreation through the saved state, and setDisplayDeliveryTime redraws when it changes.
 * While its view exists, the fragment is registered with the ShoppingCart singleton as a
 * delivery-type listener, so a change of delivery type rewrites the time text.
 */
package wl.mx.chilis.android.fragments.restaurant;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.NumberFormat;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.FoodpandaFragment;
import wl.mx.chilis.android.data.models.checkout.ShoppingCart;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.utils.TranslationUtils;

public class RestaurantHeaderFragment extends FoodpandaFragment implements ShoppingCart.DeliveryTypeListener{
	
	public static final String TAG = "RestaurantHeaderFragment";
	
	private String BUNDLE_DISPLAY_DELIVERY_TIME = "displayDelivery";
	
	protected RestaurantFragment.RestaurantFragmentListener mRestaurantListener;
	
	private TextView mVendorOpening;
	private View mVendorRating;
	private TextView mVendorReviews;
	private RatingBar mRatingBar;
	/**
	 * Defaults to false, so the header shows the rating until it is told otherwise.
	 */
	private boolean mDisplayDeliveryTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if(savedInstanceState != null){
			mDisplayDeliveryTime = savedInstanceState.getBoolean(BUNDLE_DISPLAY_DELIVERY_TIME);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.restaurant_header_fragment, container, false);
			
		mVendorOpening = (TextView) view.findViewById(R.id.vendorOpeningTextView);
		mVendorRating = view.findViewById(R.id.vendorRatingLayout);
		
		mVendorReviews = (TextView) view.findViewById(R.id.reviewsText);
		mRatingBar = (RatingBar) view.findViewById(R.id.vendorRating);
		
		// Requires the host to be attached; updateRatingView reads the vendor again from the cart.
		Vendor vendor = mRestaurantListener.getCurrentVendor();
		
		if (vendor != null)
		{
			updateRatingView(view);
		}
		
		if(ShoppingCart.getInstance() != null){
			// Removed in onDestroyView, so the cart does not keep a reference to a destroyed view.
			ShoppingCart.getInstance().addDeliveryListener(this);
		}
		
		return view;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		if(ShoppingCart.getInstance() != null){
			ShoppingCart.getInstance().removeDeliveryListener(this);
		}
	}
	
	/**
	 * The view is passed in because getView() is still null while onCreateView runs; nothing
	 * happens when the cart, the vendor or the view is null.
	 */
	private void updateRatingView(View view) {
		if(ShoppingCart.getInstance() != null){
			Vendor vendor = ShoppingCart.getInstance().getCurrentVendor();
			
			if(view != null && vendor != null){
				// The delivery time hides mVendorRating; otherwise the rating layout is shown and
				// the opening text is hidden.
				if(mDisplayDeliveryTime){
					mVendorRating.setVisibility(View.GONE);
					updateDeliveryTime(view);
				}else{
					mVendorRating.setVisibility(View.VISIBLE);
					mVendorOpening.setVisibility(View.GONE);
					// The review count is formatted with the locale's grouping before being put
					// into the translated text.
					TranslationUtils.getInstance().loadString(getActivity(), mVendorReviews, null, R.string.NEXTGEN_X_REVIEWS, new Object[]{NumberFormat.getNumberInstance().format(vendor.getRatingCount())});
					mRatingBar.setRating((float) vendor.getRating());
				}
			}
		}
	}

	private void updateDeliveryTime(View view) {
		Vendor vendor = ShoppingCart.getInstance().getCurrentVendor();
		
		if(mDisplayDeliveryTime && vendor != null) {
			int resource;
			String deliveryTime;
			// Only the exact value "delivery" selects the delivery time; any other value,
			// including null, selects the pickup string and getMinPickupTime.
			if ("delivery".equals(ShoppingCart.getInstance().getDeliveryType())){
				resource = R.string.NEXTGEN_X_MIN_DELIVERY_TIME;
				deliveryTime = NumberFormat.getNumberInstance().format(vendor.getMinDeliveryTime());
			}else{
				resource = R.string.NEXTGEN_READY_IN_X_MINUTES;
				deliveryTime = NumberFormat.getNumberInstance().format(vendor.getMinPickupTime());
			}
			
			// Made visible here because the rating branch hides it.
			mVendorOpening.setVisibility(View.VISIBLE);
			TranslationUtils.getInstance().loadString(getActivity(), mVendorOpening, null, resource, new Object[]{deliveryTime});
		}
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		mRestaurantListener = (RestaurantFragment.RestaurantFragmentListener) activity;
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		mRestaurantListener = null;
	}
	
	@Override
	protected String getScreenName()
	{
		// This header reports no screen name of its own.
		return null;
	}
	
	public boolean isDisplayDeliveryTime()
	{
		return mDisplayDeliveryTime;
	}
	
	public void setDisplayDeliveryTime(boolean displayDeliveryTime)
	{
		// Redraws only on a change. When called before the view exists, as from RestaurantFragment
		// right after adding the header, getView() is null and onCreateView later draws using the
		// stored flag.
		if(displayDeliveryTime != mDisplayDeliveryTime){
			mDisplayDeliveryTime = displayDeliveryTime;
			updateRatingView(getView());
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		outState.putBoolean(BUNDLE_DISPLAY_DELIVERY_TIME, mDisplayDeliveryTime);
	}

	@Override
	public void onDeliveryTypeChanged(String newDeliveryType) {
		View view = getView();
		if(view != null){
			// updateDeliveryTime does nothing while the flag is false, so the rating mode is left
			// untouched.
			updateDeliveryTime(view);
		}
	}
}
