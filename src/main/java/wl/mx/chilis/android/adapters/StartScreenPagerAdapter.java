/*
 * Supplies the start-screen pages to a ViewPager, creating a new fragment for each position:
 * country, then restaurant, then location. getItemPosition returns POSITION_NONE, so
 * notifyDataSetChanged makes the pager discard its pages and recreate them through getItem.
 */
package wl.mx.chilis.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import wl.mx.chilis.android.custom.fragments.FoodpandaFragment;
import wl.mx.chilis.android.fragments.splashscreen.CountrySplashPage;
import wl.mx.chilis.android.fragments.splashscreen.LocationSplashPage;
import wl.mx.chilis.android.fragments.splashscreen.RestaurantSplashPage;

public class StartScreenPagerAdapter extends FragmentStatePagerAdapter
{

	public static final int COUNTRY_SPLASH_SCREEN_PAGE = 0;
	public static final int RESTAURANT_SPLASH_SCREEN_PAGE = 1;
	public static final int LOCATION_SPLASH_SCREEN_PAGE = 2;

	/**
	 * This count must match the number of page constants handled in getItem.
	 */
	public static final int NUM_PAGES = 3;

	public StartScreenPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public Fragment getItem(int position)
	{
		FoodpandaFragment fragment = null;
		switch (position)
		{
			case COUNTRY_SPLASH_SCREEN_PAGE:
				fragment = new CountrySplashPage();
				break;
			case RESTAURANT_SPLASH_SCREEN_PAGE:
				fragment = new RestaurantSplashPage();
				break;
			case LOCATION_SPLASH_SCREEN_PAGE:
				fragment = new LocationSplashPage();
				break;
			// Any position outside 0 to 2 falls back to the restaurant page.
			default:
				fragment = new RestaurantSplashPage();
				break;
		}

		return fragment;
	}

	@Override
	public int getCount()
	{
		return NUM_PAGES;
	}

	@Override
	public int getItemPosition(Object object)
	{
		return PagerAdapter.POSITION_NONE;
	}

}
