/*
 * Base for restaurant screens: it casts the host activity to RestaurantFragmentListener on attach
 * and clears it on detach. On first creation it asks the subclass for a container id and, if it is
 * positive, adds a RestaurantHeaderFragment there and hands it to onHeaderFragmentAdded.
 */
package wl.mx.chilis.android.fragments.restaurant;

import android.app.Activity;
import android.os.Bundle;

import wl.mx.chilis.android.custom.fragments.ActionBarFragment;
import wl.mx.chilis.android.data.models.vendors.Menu;
import wl.mx.chilis.android.data.models.vendors.MenuCategory;
import wl.mx.chilis.android.data.models.vendors.Vendor;

public abstract class RestaurantFragment extends ActionBarFragment
{
	public interface RestaurantFragmentListener
	{
		
		public void onCartUpdated();
		public void showMenuCategories(Menu menu, boolean reset);
		public void showCategoryProducts(int actionId, MenuCategory category, boolean backwards);
		public Vendor getCurrentVendor();
		public void displayDefaultMenuOptions(boolean display);
		
	}

	protected RestaurantFragmentListener mRestaurantListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Only on first creation; after recreation the fragment manager restores the header, so
		// adding it again would duplicate it.
		if (savedInstanceState == null)
		{
			addHeaderFragment(getVendorHeaderFrameId());
		}
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		mRestaurantListener = (RestaurantFragmentListener) activity;
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		mRestaurantListener = null;
	}
		
	private void addHeaderFragment(int containerFrameId)
	{
		// Zero or negative ids, such as -1 from the details screen, skip the header.
		if (containerFrameId > 0)
		{
			RestaurantHeaderFragment fragment = new RestaurantHeaderFragment();
			
			addInnerFragment(containerFrameId, fragment, false, RestaurantHeaderFragment.TAG);
			
			onHeaderFragmentAdded(fragment);
		}
	}
	
	/**
	 * Return a positive container id to get a header, or any other value for none.
	 */
	protected abstract int getVendorHeaderFrameId();
	
	protected abstract void onHeaderFragmentAdded(RestaurantHeaderFragment fragment);
	
}
