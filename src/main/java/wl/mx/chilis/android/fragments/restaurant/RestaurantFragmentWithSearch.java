/*
 * Base for restaurant screens with a searchable list. It keeps a SearchViewAdapter of T that
 * subclasses refill through onDataChanged, and it hands the adapter and screen name to the host in
 * onStart. setListHeader adds a placeholder frame with VENDOR_HEADER_ID, the id the parent class
 * uses as the header container. When the cart's vendor has deals, setListHeader also adds a
 * collapsible header for the first deal. The host activity must implement
 * RestaurantWithListFragmentListener.
 */
package wl.mx.chilis.android.fragments.restaurant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collection;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.adapters.SearchViewAdapter;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.data.models.checkout.ShoppingCart;
import wl.mx.chilis.android.data.models.vendors.Deal;
import wl.mx.chilis.android.utils.DropDownAnimation;

public abstract class RestaurantFragmentWithSearch<T> extends RestaurantFragment
{
	public interface RestaurantWithListFragmentListener extends RestaurantFragment.RestaurantFragmentListener
	{
		
		public void setSearchAdapter(SearchViewAdapter<?> adapter, String screenName);
		
	}
	
	/**
	 * Hides the parent's field of the same name with the narrower listener type; both are set
	 * during onAttach, the parent's by the super call.
	 */
	protected RestaurantWithListFragmentListener mRestaurantListener;
	
	/**
	 * A new empty adapter is created on every attach.
	 */
	private SearchViewAdapter<T> mSearchAdapter;

	// the fake header frame id
	public static final int VENDOR_HEADER_ID = 111111;
	
	/**
	 * Set only by setListHeader when deals exist; the deals click listener relies on both.
	 */
	private View mDealsExpandedView;
	private ImageView mArrow;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		mRestaurantListener = (RestaurantWithListFragmentListener) activity;
		mSearchAdapter = new  SearchViewAdapter<T>(new ArrayList<T>());
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		mRestaurantListener = null;
	}

	@Override
	public void onStart(){
		super.onStart();
		// Runs each time the fragment starts, so the host always gets this screen's adapter back.
		mRestaurantListener.setSearchAdapter(mSearchAdapter, getScreenName());
		mRestaurantListener.displayDefaultMenuOptions(true);
	}
	
	protected void onDataChanged(Collection<T> products){
		mSearchAdapter.clear();
		// The adapter contents are replaced, not merged; the options menu is rebuilt only while
		// the fragment is visible.
		mSearchAdapter.addAll(products);
		if(isVisible()){
			((ActionBarActivity)getActivity()).supportInvalidateOptionsMenu();
		}
	}
	
	@SuppressLint("InflateParams")
	protected void setListHeader(ListView list, LayoutInflater inflater) {
		if (getVendorHeaderFrameId() > 0){
			FrameLayout frame = new FrameLayout(inflater.getContext());
			frame.setId(VENDOR_HEADER_ID);
			// Added as a non-selectable header that has no data.
			list.addHeaderView(frame, null, false);
		}

        if (ShoppingCart.getInstance() != null){
			if(ShoppingCart.getInstance().getCurrentVendor() != null){
				// Only the first deal is shown, however many the vendor has.
				if(ShoppingCart.getInstance().getCurrentVendor().getDeals() != null && ShoppingCart.getInstance().getCurrentVendor().getDeals().size() > 0){
					ArrayList<Deal> deals =ShoppingCart.getInstance().getCurrentVendor().getDeals();
					Deal aDeal = deals.get(0);

					// Inflated without a parent because the list attaches it as a header, hence
					// the lint suppression.
					View dealsHeader = inflater.inflate(R.layout.restaurant_deals_view, null);
					dealsHeader.setOnClickListener(mOnClickListener);

					FoodPandaTextView dealTitle = (FoodPandaTextView) dealsHeader.findViewById(R.id.dealTitleTextView);

					// Empty deal fields hide their text views.
					if(TextUtils.isEmpty(aDeal.getName())){
						dealTitle.setVisibility(View.GONE);
					}else{
						dealTitle.setText(aDeal.getName());
					}

					FoodPandaTextView dealText = (FoodPandaTextView) dealsHeader.findViewById(R.id.dealTextView);
					FoodPandaTextView dealDate = (FoodPandaTextView) dealsHeader.findViewById(R.id.dealsEndDate);

					if(TextUtils.isEmpty(aDeal.getDescription())){
						dealText.setVisibility(View.GONE);
					}else{
						dealText.setText(aDeal.getDescription());
					}

					if(TextUtils.isEmpty(aDeal.getEndDate())){
						dealDate.setVisibility(View.GONE);
					}else{
						dealDate.setCustomText(R.string.NEXTGEN_DISCOUNT_EXPIRES, aDeal.getEndDate());
					}

					mArrow = (ImageView) dealsHeader.findViewById(R.id.arrow);

					mDealsExpandedView = dealsHeader.findViewById(R.id.dealExpandedView);
					// Runs once at the first draw: it unregisters itself, records the height
					// measured while the view was still visible, then hides the view so the header
					// starts collapsed. Hiding it first would make the measured height 0.
					// Returning true lets the draw go ahead.
					mDealsExpandedView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							mDealsExpandedView.getViewTreeObserver().removeOnPreDrawListener(this);
							DropDownAnimation.setViewSize(0, mDealsExpandedView.getHeight());
							mDealsExpandedView.setVisibility(View.GONE);
							return true;
						}
					});

					// Added after the placeholder frame, so the deal appears below the vendor
					// header.
					list.addHeaderView(dealsHeader, null, false);
				}
			}
        }
	}
	
	@Override
	protected int getVendorHeaderFrameId()
	{
		return VENDOR_HEADER_ID;
	}
	
	@Override
	protected void onHeaderFragmentAdded(RestaurantHeaderFragment fragment)
	{
		// List screens show the rating in the header rather than the delivery time.
		fragment.setDisplayDeliveryTime(false);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.dealsLayout:
					// isShown is also false when an ancestor is hidden, and in that case the click
					// expands the view.
					if (mDealsExpandedView.isShown()) {
						DropDownAnimation.collapse(mDealsExpandedView, mArrow);
					} else {
						DropDownAnimation.expand(mDealsExpandedView, mArrow);
					}
					break;
			}
		}
	};


	/**
	 * Subclasses handle a tap on one of their list or search items.
	 */
	public abstract void onItemClicked(Object item);
}
