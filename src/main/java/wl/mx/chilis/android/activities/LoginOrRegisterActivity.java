/*
 * Chooses between a login and a registration fragment from the launching intent and hosts it in
 * the fragment container. Both onCreate and later intent deliveries go through onNewIntent into
 * newIntent, so the selection logic is the same in both cases. The screen tag from the intent is
 * stored and copied into the chosen fragment's arguments. If the intent names neither screen, the
 * activity closes. Closing always plays a slide-out animation.
 */
package wl.mx.chilis.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.activities.FoodPandaActivity;
import wl.mx.chilis.android.custom.fragments.AnimatedFragment;
import wl.mx.chilis.android.fragments.user.LoginFragment;
import wl.mx.chilis.android.fragments.user.RegisterFragment;

/**
 * This class represents Login and Registration activity
 * 
 */
public class LoginOrRegisterActivity extends FoodPandaActivity {

	/**
	 * The same key is read from the incoming extras and written into the fragment arguments.
	 */
	public static final String ARGUMENT_SCREEN_TAG = "screen_tag";

	/**
	 * This value persists across intents and is replaced only when a new intent carries the tag,
	 * so a later intent without it reuses the previous value.
	 */
	private String mScreen;

	// MARK: Lifecycle

	private void newIntent(Intent intent) {
		AnimatedFragment fragment = null;
		if (intent != null && intent.getExtras() != null) {
			if (intent.getExtras().getString(ARGUMENT_SCREEN_TAG) != null) {
				mScreen = intent.getExtras().getString(ARGUMENT_SCREEN_TAG);
			}
			// For example, an extra "s" of "l" gives LoginFragment and "r" gives RegisterFragment;
			// any other value or a missing extra leaves fragment null, and the activity finishes.
			if ("l".equals(intent.getExtras().getString("s"))) {
				fragment = new LoginFragment();
			} else if ("r".equals(intent.getExtras().getString("s"))) {
				fragment = new RegisterFragment();
			}
		}
		if (fragment != null) {
			showFragment(fragment, false);
		} else {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		newIntent(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_container);
		
		// On restore the fragment manager brings back the shown fragment, so the intent is not
		// read again.
		if (savedInstanceState == null){

			onNewIntent(getIntent());

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	private void showFragment(AnimatedFragment fragment,
							   boolean addToBackStack) {
		if (fragment != null) {
			// Existing arguments are reused so anything the fragment already carries is kept.
			// mScreen may still be null, in which case null is stored under the tag.
			Bundle fragmentArgs = fragment.getArguments();

			if (fragmentArgs == null) {
				fragmentArgs = new Bundle();
				fragment.setArguments(fragmentArgs);
			}

			fragmentArgs.putString(ARGUMENT_SCREEN_TAG, mScreen);
			
			SafeTransaction tran = new SafeTransaction();

			if (addToBackStack) {
				tran.addToBackStack(null);
			}
			tran.replace(R.id.fragmentContainer, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void finish() {
		super.finish();

		// Runs after super.finish so the exit animation replaces the default one, including when
		// the up button or newIntent closes the screen.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
