/*
 * Shows a branded loading screen while it starts requests for the force-update check,
 * translations, address data and a vendor preload, then routes to the home or onboarding screen.
 * Routing is decided in hideLoading once the loading count drops to zero. Navigation is blocked
 * while the activity is paused, an update dialog is pending, or dialogs are open. A blocked
 * destination is stored in mNextState and replayed by checkRedirects, which runs from onResume,
 * from dialog dismissal and from update dialog closing. If getActivitiesCreated reports more than
 * one, loading is skipped and the activity heads straight for home.
 */
package wl.mx.chilis.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.analytics.Ad4Push;
import wl.mx.chilis.android.analytics.GTMUtils;
import wl.mx.chilis.android.analytics.TrackingMaster;
import wl.mx.chilis.android.callbacks.NewPushVoucherEvent;
import wl.mx.chilis.android.callbacks.addressHandler.LanguageChangedEvent;
import wl.mx.chilis.android.custom.activities.FoodPandaActivity;
import wl.mx.chilis.android.custom.fragments.FPDialogFragment;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.fragments.UpdateDialog;
import wl.mx.chilis.android.fragments.vouchers.NewVoucherDialogFragment;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.GetVendorsRequest;
import wl.mx.chilis.android.net.requests.ShouldForceUpdateRequest;
import wl.mx.chilis.android.utils.AddressHandler;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.NavigationUtils;
import wl.mx.chilis.android.utils.TranslationUtils;
import wl.mx.chilis.android.utils.Utils;
import wl.mx.chilis.android.utils.serverUtils.Network;

/**
 * This is the Splash Screen of the application. It also performs several fetches to the server and on the same time shows user a
 * branded loading. So it loads all data and then takes user to Restaurant view or OnBoarding dependent on user status.
 * 
 */
public class SplashScreenActivity extends FoodPandaActivity implements FPDialogFragment.FPDialogInterface, UpdateDialog.UpdateDialogListener {

    public static final String SCREEN_NAME = "Splash Screen";

    /**
     * This static flag is false while a splash instance is starting and becomes true in onDestroy.
     */
    public static boolean IS_SPLASH_SCREEN_FINISHED = false;
    
    /**
     * A static cache filled by the vendor preload; when non-null, the home intent gets the "s"
     * extra.
     */
    public static ArrayList<Vendor> sVendorList = null;
    
    /**
     * The start timestamp for app-start tracking is reset to 0 after its first use, so the start
     * is reported at most once per creation.
     */
    private long mLaunchTime;
    
    /**
     * This flag ensures vendors are requested at most once per creation.
     */
    private boolean mVendorsRequestSent = false;
    
    private static final int NEXT_STATE_HOME = 1;
    private static final int NEXT_STATE_ONBOARDING = 2;
    
    /**
     * -1 means no pending destination; otherwise it holds NEXT_STATE_HOME or
     * NEXT_STATE_ONBOARDING.
     */
    private int mNextState = -1;
    /**
     * This counts open FPDialogFragments: it goes up in onDialogCreated and down in
     * onDialogDismissed.
     */
    private int mDialogsShown = 0;
    /**
     * It starts true and is cleared only in onResume, so nothing navigates before the first
     * resume.
     */
    private boolean mIsPaused = true;
    
    private int mLoadingMessage = R.string.NEXTGEN_LOADING;
    
    /**
     * While set, this flag blocks navigation; updateDialogClosed resets it.
     */
    private boolean mIsUpdateNeeded = false;
    
    // A bit unelegant to put this here, but we need to handle the data here
    private VolleyListener<ArrayList<Vendor>> mVendorsResponseListener = new VolleyListener<ArrayList<Vendor>>() {

		// Errors are ignored and leave sVendorList unchanged, so the home intent then carries "s"
		// only if an area is configured.
		@Override
		public void onResponse(ArrayList<Vendor> response) {
			sVendorList = response;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};
    
    @Override
	protected boolean hasActionBar() {
		return false;
	}
	/**
	 * On a request error, the update decision falls back to the force-update values cached in
	 * ConfigurationStore.
	 */
	private class ShouldForceUpdateListener implements VolleyListener<HashMap<String,String>>{
		@Override
        public void onResponse(HashMap<String, String> values) {
            if (UpdateDialog.showUpdateDialogIfNeeded(values, SplashScreenActivity.this)) {
            	mIsUpdateNeeded = true;
            }
        }
		
		@Override
        public void onErrorResponse(VolleyError error) {
            if (UpdateDialog.showUpdateDialogIfNeeded(ConfigurationStore.getForceUpdateValues(), SplashScreenActivity.this)) {
            	mIsUpdateNeeded = true;
            }
        }
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent means later getIntent calls, such as the extras copy in
		// goToHomeActivityAndFinish, see the latest delivery.
		setIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// Prevent the activity initialization on click on the push notification (click on whole launcher) when app is already running
		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // If the launch only brought an existing task to the front, this instance closes
            // before doing any work.
            finish();
            return;
        }

		IS_SPLASH_SCREEN_FINISHED = false;
		mLaunchTime = System.currentTimeMillis();
		mVendorsRequestSent = false;
		
		final int numberOfActivitiesOfClass = getActivitiesCreated();

		// Because mIsPaused is still true here, goToHomeActivityAndFinish only stores
		// NEXT_STATE_HOME. onResume then calls checkRedirects, which performs the jump, and the
		// layout is never set.
		if (numberOfActivitiesOfClass > 1) {
			boolean isActiveCityAvailable = false;
			
			if(ConfigurationStore.getConfiguration()!= null && ConfigurationStore.getConfiguration().getSelectedArea()!= null){
				isActiveCityAvailable = true;
			}
			
			goToHomeActivityAndFinish(isActiveCityAvailable);
		} else {
			setContentView(R.layout.splash_screen);
			updateLoadingMessage(mLoadingMessage);

			startAllRequests(true);
            
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
		}
	}
	
	/**
	 * With retry true, a fresh AddressHandler is loaded and this activity is re-added as a
	 * listener; removing first keeps it from being registered twice. With retry false, the current
	 * handler just retries loading. The vendor preload starts only when a selected area is already
	 * known.
	 */
	private void startAllRequests(boolean retry) {
		// Reinit the network
		Network.init(getApplicationContext());
		
		TranslationUtils.getInstance().reloadData(this);
		
		checkUpdate();
		
		AddressHandler addressHandler;
		
		if (retry) {
			addressHandler = AddressHandler.loadInstance(true, true);
			
			addressHandler.removeLoadingListener(this);
			addressHandler.addLoadingListener(this);
		}
		else {
			addressHandler = AddressHandler.getInstance();
			
			addressHandler.tryLoadingData();
		}
		
		if(addressHandler.getLocalData() != null && addressHandler.getLocalData().getSelectedArea() != null){
			startVendorsRequest(addressHandler );
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		TrackingMaster.trackScreen("Splash screen");
	}

	/**
	 * Does nothing while frozen. Otherwise it runs any pending destination, or, when none is
	 * pending and nothing is loading, restarts the requests without a reload.
	 */
	private void checkRedirects() {
		if (!isActivityFreezed()){
			if (mNextState == NEXT_STATE_HOME){
				boolean isActiveCityAvailable = false;
				
				if(ConfigurationStore.getConfiguration()!= null && ConfigurationStore.getConfiguration().getSelectedArea()!= null){
					isActiveCityAvailable = true;
				}
				
				goToHomeActivityAndFinish(isActiveCityAvailable);
			}
			else if (mNextState == NEXT_STATE_ONBOARDING){
				goToOnboarding();
			}
			else if (mLoadingHandler.getCurrentLoadingCount() <= 0){
				startAllRequests(false);
			}
			
			// Clearing the pending destination stops it from firing again on a later resume.
			mNextState = -1;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		mIsPaused = false;
		
		checkRedirects();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		
		mIsPaused = true;
	}
	
	public void onEvent(LanguageChangedEvent event) {
		Utils.setLocaleLanguage(event.newLanguage, this);
	}
	
	public void onEvent(NewPushVoucherEvent event) {
		if (event.voucher != null) {
			NewVoucherDialogFragment.showNewVoucherDialog(event.voucher, this, null);
		}
	}
	
	private boolean isActivityFreezed(){
		return mIsPaused || mIsUpdateNeeded || mDialogsShown > 0;
	}
	
	private void goToHomeActivityAndFinish(boolean isActiveCityAvailable) {
		if (isActivityFreezed()){
			mNextState = NEXT_STATE_HOME;
		}
		else {
			// The open and app-start tracking run only once, because mLaunchTime is zeroed
			// afterwards.
			if (mLaunchTime != 0) {
	            GTMUtils.callOpen();
	        	TrackingMaster.trackAppStart(mLaunchTime);	
	        	mLaunchTime = 0;
			}
		
			final Intent intent = NavigationUtils.goToHomeActivity(this);
			
			// For example, a failed vendor preload with no configured area leaves out "s".
			if(sVendorList != null || isActiveCityAvailable){
				intent.putExtra("s", "s");
			}
			
			// Extras from the launching intent are forwarded so the home activity receives them.
			if (getIntent() != null && getIntent().getExtras() != null) {
				intent.putExtras(getIntent().getExtras());
			}
			
			startActivity(intent);
			finish();
		}
	}

	private void goToOnboarding() {
		if (isActivityFreezed()){
			mNextState = NEXT_STATE_ONBOARDING;
		}
		else{
			if (mLaunchTime != 0) {
	            GTMUtils.callOpen();
	        	TrackingMaster.trackAppStart(mLaunchTime);	
	        	mLaunchTime = 0;
			}
		
			final Intent intent = NavigationUtils.goToOnBoarding(this);

			startActivity(intent);

			finish();
		}
	}

	@Override
	protected void onDestroy() {
		IS_SPLASH_SCREEN_FINISHED = true;
		
		AddressHandler.getInstance().removeLoadingListener(this);
		
		super.onDestroy();
		
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
	
	private void updateLoadingMessage(int messageId) {
		// A non-positive id falls back to the default loading string.
		if (messageId <= 0) {
			messageId = R.string.NEXTGEN_LOADING;
		}
		
		mLoadingMessage = messageId;
		
		// The layout may not be loaded yet
		FoodPandaTextView loadingText = (FoodPandaTextView) findViewById(R.id.loadingText);
		if (loadingText != null) {
			FoodPandaTextView loadingTextView = (FoodPandaTextView) findViewById(R.id.loadingText);
			loadingTextView.setCustomText(messageId);
		}
	}
	
	/**
	 * Loading management
	 */

	@Override
	public void showLoading(boolean blockUI, int messageId) {
		// Loading state is kept by the inherited mLoadingHandler, and the label shows its current
		// message.
		mLoadingHandler.showLoading(blockUI, messageId);
		
		updateLoadingMessage(mLoadingHandler.getCurrentLoadingMessage());
	}
	
	@Override
	public void hideLoading(boolean blockUI, int messageId) {
		mLoadingHandler.hideLoading(blockUI, messageId);
		
		// Once the last loading finishes, the city and selected area are reported to Ad4Push and
		// checkState picks the destination.
		if (mLoadingHandler.getCurrentLoadingCount() <= 0) {
			final AddressHandler addressHandler = AddressHandler.getInstance();
			
			if (addressHandler != null && addressHandler.getLocalData() != null) {
				if (addressHandler.getLocalData().getCity() != null && addressHandler.getLocalData().getCity().getName() != null) {
					Ad4Push.trackCity(addressHandler.getLocalData().getCity().getName());
				}
				
				if (addressHandler.getLocalData().getCity() != null && addressHandler.getLocalData().getSelectedArea() != null) {
					Ad4Push.trackAddress(addressHandler.getLocalData().getSelectedArea().toString());
				}
			}
			
			checkState();
		}
		
		updateLoadingMessage(mLoadingHandler.getCurrentLoadingMessage());
	}
	
	/**
	 * Helper functions for the state machine
	 */
	private void checkUpdate() {
		ShouldForceUpdateRequest req = new ShouldForceUpdateRequest(new ShouldForceUpdateListener(), this);
		req.withOAuth(false);
		req.start();
	}
	
	private void checkState() {
		if (!isFinishing()) {
			final AddressHandler handler = AddressHandler.getInstance();

			// No local data leads to onboarding. Otherwise the activity goes home with
			// isActiveCityAvailable false, so the "s" extra depends only on sVendorList.
			if (handler != null && handler.getLocalData() == null) {
				goToOnboarding();
			} else {
				goToHomeActivityAndFinish(false);
			}
		}
	}
	
	private void startVendorsRequest(AddressHandler handler) {
		if (!mVendorsRequestSent) {
			mVendorsRequestSent = true;

			final Area selectedArea = handler.getLocalData().getSelectedArea();

			// Preload the vendors for the selected area
			final GetVendorsRequest request = new GetVendorsRequest(selectedArea, this, mVendorsResponseListener);
            request.hasMetadata(false).withLoadingForced().start();
		}
	}
	
	@Override
	public void onDialogCreated(FPDialogFragment dialog) {
		mDialogsShown++;
	}
	
	@Override
	public void onDialogDismissed(FPDialogFragment dialog) {
		mDialogsShown--;
		// Clamping to zero keeps extra dismissals from driving the count negative, and the pending
		// redirect runs once the last dialog closes.
		if (mDialogsShown <= 0) {
			mDialogsShown = 0;			
			checkRedirects();
		}
	}

	@Override
	public void updateDialogClosed(boolean mustQuit) {
		// A mandatory update discards any pending destination and closes the app; otherwise
		// navigation is unblocked and redirects are retried.
		mIsUpdateNeeded = mustQuit;
		
		if(mustQuit){
			mNextState = -1;
			finish();
		}
		else{
			checkRedirects();
		}
	}
}
