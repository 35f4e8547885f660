/*
 * Walks the user through a three-page pager whose swipe is disabled. Pages advance only on
 * ChangePageEvent and move back on back press. The starting page comes from saved state or from
 * whether country and language are already known. Leaving for the home screen is deferred while
 * the activity is paused: flags set in that state are acted on in onResume. The activity registers
 * with AddressHandler as a loading listener and with EventBus, and both registrations are removed
 * in onDestroy.
 */
package wl.mx.chilis.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.adapters.StartScreenPagerAdapter;
import wl.mx.chilis.android.analytics.TrackingMaster;
import wl.mx.chilis.android.callbacks.ChangePageEvent;
import wl.mx.chilis.android.callbacks.NewPushVoucherEvent;
import wl.mx.chilis.android.callbacks.addressHandler.LanguageChangedEvent;
import wl.mx.chilis.android.custom.activities.FoodPandaActivity;
import wl.mx.chilis.android.custom.views.OnboardingViewPager;
import wl.mx.chilis.android.fragments.splashscreen.LocationSplashPage;
import wl.mx.chilis.android.fragments.vouchers.NewVoucherDialogFragment;
import wl.mx.chilis.android.utils.AddressHandler;
import wl.mx.chilis.android.utils.NavigationUtils;
import wl.mx.chilis.android.utils.Utils;
import wl.mx.chilis.android.utils.WhitelabelConstants;

/**
 * This class represents OnBoardingActivity. It welcomes the user and
 * let's him know what the application is about.
 * 
 */
public class OnBoardingActivity extends FoodPandaActivity implements
		ViewPager.OnPageChangeListener, LocationSplashPage.LocationSplashScreenListener {

	private static final String PAGE_POSITION = "current_page_position";
	/**
	 * Set in onPause and cleared in onResume, this flag decides whether navigation runs now or
	 * waits for the next resume.
	 */
	private boolean mIsPaused = false;
	/**
	 * This mirrors the pager's selected page through onPageSelected, and ChangePageEvent uses it
	 * to decide the next step.
	 */
	private int mCurrentPosition;

	// Boolean to handle the case where the intent to start home activity was fired in onEvent() while we were waiting for the onResume()
	private boolean mGotoHomeScreenOnStart = false;
	/**
	 * This is the same deferral as mGotoHomeScreenOnStart, but for the restaurant-list path.
	 */
	private boolean mGotoRestaurantListOnStart = false;

	/** Pager Views and Adapters */
	private OnboardingViewPager mPager;
	private StartScreenPagerAdapter mPagerAdapter;
	private CirclePageIndicator mIndicator;

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.onboarding_screen);

		mIndicator = (CirclePageIndicator) findViewById(R.id.splashPagerIndicator);
		mPager = (OnboardingViewPager) findViewById(R.id.splashViewPager);
		//To disable swipe functionality
		mPager.setEnableSwipe(false);

		mPagerAdapter = new StartScreenPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mIndicator.setViewPager(mPager);
		// The indicator forwards the pager's page changes to this listener, which keeps
		// mCurrentPosition and tracking in sync.
		mIndicator.setOnPageChangeListener(this);

		final AddressHandler addressHandler = AddressHandler.getInstance();

		addressHandler.addLoadingListener(this);

		// Saved position wins. Otherwise, when the allowed country count is not exactly 1 and
		// local data exists, the country page is skipped if both country and language are known.
		// In every other case the position keeps its default of 0, so a single allowed country
		// always starts on page 0.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(PAGE_POSITION)) {
			mCurrentPosition = savedInstanceState.getInt(PAGE_POSITION, 0);
		} else if (WhitelabelConstants.ALLOWED_COUNTRIES.length != 1
				&& addressHandler != null
				&& addressHandler.getLocalData() != null) {
			// Skip the country page once country and language are known
			if (addressHandler.getLocalData().getCountry() != null
					&& addressHandler.getLocalData().getLanguage() != null) {
				mCurrentPosition = 1;
			} else {
				mCurrentPosition = 0;
			}
		}

		mPager.setCurrentItem(mCurrentPosition, false);

		// Tracking and dot visibility are applied directly here instead of waiting on a
		// page-change callback.
		trackScreens(mCurrentPosition);

		// The check avoids registering twice with EventBus.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	public void showPagerDots(boolean show) {
		if (show) {
			mIndicator.setVisibility(View.VISIBLE);
		} else {
			mIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps to the previous page, and the activity itself closes only from page 0.
		if (mPager.getCurrentItem() == 0) {
			super.onBackPressed();
		} else {
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsPaused = false;

		// This replays navigation that was requested while the activity was paused.
		if (mGotoHomeScreenOnStart) {
			goToHomeActivityAndFinish();
		}
		if (mGotoRestaurantListOnStart){
			goToRestaurantList();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsPaused = true;
	}

	public void onEvent(LanguageChangedEvent event) {
		Utils.setLocaleLanguage(event.newLanguage, this);
		// Notifying the adapter makes the pager re-query its pages after the locale changes.
		mPagerAdapter.notifyDataSetChanged();
	}

	public void onEvent(NewPushVoucherEvent event) {
		if (event.voucher != null) {
			NewVoucherDialogFragment.showNewVoucherDialog(event.voucher, this,
					null);
		}
	}

	/**
	 * Finishing after startActivity keeps onboarding off the back stack. While paused, the request
	 * is only recorded for onResume.
	 */
	private void goToHomeActivityAndFinish() {
		if (mIsPaused) {
			mGotoHomeScreenOnStart = true;
		} else{
			Intent intent = NavigationUtils.goToHomeActivity(this);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void goToRestaurantList(){
		if (mIsPaused) {
			mGotoRestaurantListOnStart = true;
		} else{
			Intent intent = NavigationUtils.goToHomeActivity(this);
			// The extra "s" = "s" marks this path apart from plain home navigation, and the splash
			// screen adds the same extra.
			intent.putExtra("s","s");
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Page 2 is the last one. For example, an event on page 0 moves to 1, on page 1 moves to 2,
	 * and on page 2 goes home.
	 */
	public void onEvent(ChangePageEvent event) {
		// If on show users city page
		if (mCurrentPosition == 2) {
			goToHomeActivityAndFinish();
		} else {
			// If not on city selection, increment page
			mPager.setCurrentItem(mCurrentPosition + 1, true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AddressHandler.getInstance().removeLoadingListener(this);
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Page 0 hides the dots and pages 1 and 2 show them. Any other position changes nothing.
	 */
	public void trackScreens(int position) {
		switch (position) {
		case 0:
			TrackingMaster.trackScreen("Onboarding Screen 1");
			showPagerDots(false);
			break;
		case 1:
			TrackingMaster.trackScreen("Onboarding Screen 2");
			showPagerDots(true);
			break;
		case 2:
			TrackingMaster.trackScreen("Onboarding Screen 3");
			showPagerDots(true);
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPosition = position;
		trackScreens(position);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The page is saved so onCreate can restore it ahead of the country and language logic.
		outState.putInt(PAGE_POSITION, mCurrentPosition);
	}
}
