/*
 * Shows an email and password sign-in form, either as its own screen or inside an account screen,
 * depending on the arguments set by getInstance. A login button tap, or the Done key on the
 * password field, checks both fields and then starts a token request. A successful token reply
 * stores the OAuth data on the network consumer and starts a customer-info request. That reply is
 * passed to doLogin, and the screen tag then decides whether the activity finishes with RESULT_OK
 * or goes back.
 */
package wl.mx.chilis.android.fragments.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.TreeMap;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.analytics.TrackingMaster;
import wl.mx.chilis.android.callbacks.ActionBarBackground;
import wl.mx.chilis.android.custom.fragments.AnimatedFragment;
import wl.mx.chilis.android.custom.views.FoodPandaButton;
import wl.mx.chilis.android.custom.views.FoodPandaEditText;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.data.models.OAuthData;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.GetCustomerInfoRequest;
import wl.mx.chilis.android.net.requests.UserTokenRequest;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.TranslationUtils;
import wl.mx.chilis.android.utils.Utils;
import wl.mx.chilis.android.utils.serverUtils.Network;

public class LoginFragment extends AnimatedFragment implements View.OnClickListener, TextView.OnEditorActionListener  {
	
	private static final String ARGUMENT_USED_IN_ACCOUNT_TAG = "used_in_account";
	private static final String ARGUMENT_EMAIL_TAG = "email_guest";

	private FoodPandaEditText mEditTextEmail;
	private FoodPandaEditText mEditTextPassword;
	
	private String mFromScreen;
	private String mEmail;

	private boolean mIsUsedInAccountScreen = false;

	public LoginFragment() {
		setCustomActivityBackgroundResource(R.drawable.normal_homepage_bkg);
	}
	
	/**
	 * The account flag is stored only when true and the email only when non-null; onCreate reads
	 * missing keys as false and null, so both omissions give the standalone screen with an empty
	 * email field. The screen tag is always stored, even when null, under the same "screen_tag"
	 * key that RegisterFragment reads.
	 */
	public static LoginFragment getInstance(boolean isItUsedInAccount, String screen, String email) {
		LoginFragment loginFragment = new LoginFragment();
		Bundle args = new Bundle();
		if (isItUsedInAccount) {
			args.putBoolean(ARGUMENT_USED_IN_ACCOUNT_TAG, true);
		}
		
		if (email!= null) {
			args.putString(ARGUMENT_EMAIL_TAG, email);
		}
		
		args.putString("screen_tag", screen);
		loginFragment.setArguments(args);

		return loginFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the fields keep their defaults: standalone mode, no screen tag and no
		// prefilled email.
		if (getArguments() != null) {
			mIsUsedInAccountScreen = getArguments().getBoolean(ARGUMENT_USED_IN_ACCOUNT_TAG, false);
			mFromScreen = getArguments().getString("screen_tag");
			mEmail = getArguments().getString(ARGUMENT_EMAIL_TAG);
		}
		
		if (!mIsUsedInAccountScreen) {
			setCustomActivityBackgroundResource(R.drawable.normal_homepage_bkg);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, container, false);
		initializeViews(view);

		return view;
	}

	public void initializeViews(View view) {
		FoodPandaButton loginButton = (FoodPandaButton) view.findViewById(R.id.buttonLogin);
		FoodPandaButton loginAccountButton = (FoodPandaButton) view.findViewById(R.id.buttonLoginAccount);
		FoodPandaTextView forgotPasswordTextView = (FoodPandaTextView) view.findViewById(R.id.textViewForgotPassword);

		loginButton.setOnClickListener(this);
		loginAccountButton.setOnClickListener(this);
		forgotPasswordTextView.setOnClickListener(this);

		// In account mode the account-styled button replaces the regular one; onClick sends both
		// to the same login path.
		if (mIsUsedInAccountScreen) {
			loginButton.setVisibility(View.GONE);
			loginAccountButton.setVisibility(View.VISIBLE);
			
			forgotPasswordTextView.setTextColor(getResources().getColor(R.color.normal_green));
			view.findViewById(R.id.seperator).setVisibility(View.GONE);
		}
		else {
			loginButton.setVisibility(View.VISIBLE);
			loginAccountButton.setVisibility(View.GONE);
			
		}
		mEditTextEmail = (FoodPandaEditText) view
				.findViewById(R.id.editTextEmail);
		
		if (mEmail != null) {
			mEditTextEmail.setText(mEmail);
		}
		
		mEditTextPassword = (FoodPandaEditText) view
				.findViewById(R.id.editTextPassword);
		
		// Only the password field listens for editor actions, so pressing Done there submits the
		// form.
		mEditTextPassword.setOnEditorActionListener(this);
	}
	
	/**
	 * Focus goes to the email field and the keyboard opens only once the enter animation has
	 * finished.
	 */
	@Override
	protected void onEnterAnimationEnded() {
		showKeyboard();
	}

	private void showKeyboard() {
		if( mEditTextEmail != null ) {
			mEditTextEmail.requestFocus();
			Utils.showKeyboard(getActivity(), mEditTextEmail);
		}
	}

	/**
	 * Both fields are checked even when the first one fails, so both error marks can appear at
	 * once. An error already shown on a field is kept rather than set again. The result is true
	 * only when the email matches Android's EMAIL_ADDRESS pattern and Utils.isPasswordValid
	 * accepts the password.
	 */
	public boolean areInputsValid() {
		boolean verified = true;
		if (!Patterns.EMAIL_ADDRESS.matcher(
				mEditTextEmail.getText().toString()).matches()) {
			if (mEditTextEmail.getError() == null) {
				mEditTextEmail
						.setError(R.string.NEXTGEN_ERROR_EMAIL_INVALID);
			}
			verified = false;
		}
		
		if (!Utils.isPasswordValid(mEditTextPassword.getText().toString())) {
			if (mEditTextPassword.getError() == null) {
				mEditTextPassword
						.setError(R.string.NEXTGEN_ERROR_PASSWORD_INVALID);
			}
			verified = false;
		}

		return verified;
	}

	@Override
	protected String getScreenName() {
		return "Login Screen";
	}
	
	@Override
	public ActionBarBackground getActionBarBkg() {
		// In account mode the inherited bar background is used; the standalone screen uses its own
		// shadow and pressed colour.
		if( mIsUsedInAccountScreen ) {
			return super.getActionBarBkg();
		}
		return new ActionBarBackground(R.drawable.normal_action_bar_shadow, -1, R.color.action_bar_pressed);
	}

	@Override
	public String getTitle(Context context) {
		// In account mode no title is returned.
		if( mIsUsedInAccountScreen ) {
			return null;
		}
		return TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_LOG_IN);
	}

	/**
	 * When validation fails nothing is sent, and the field errors set by areInputsValid are the
	 * only feedback.
	 */
	private void onLoginClicked() {
		if (areInputsValid()) {
			UserTokenRequest request = new UserTokenRequest(new GetUserListener(), this
					, mEditTextEmail.getText().toString(), mEditTextPassword.getText()
							.toString());
			request.start();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.buttonLogin:
			case R.id.buttonLoginAccount:
				Utils.hideKeyboard(getActivity(), getView());
				onLoginClicked();
				break;
			case R.id.textViewForgotPassword:
				onForgotPasswordClicked();
				break;
			default:
				break;
		}
	}

	private void onForgotPasswordClicked() {
		ForgotPasswordDialogFragment forgotPasswordDialogFragment =
				ForgotPasswordDialogFragment.newInstance(mFromScreen);
		showDialogFragment(forgotPasswordDialogFragment, null, getChildFragmentManager());
	}

	/**
	 * Handles the first of the two login steps, which trades the credentials for OAuth data.
	 */
	private class GetUserListener implements VolleyListener<OAuthData> {

		@Override
		public void onResponse(OAuthData data) {
			// A null token reply is ignored, so no customer request is started and no failure is
			// tracked.
			if(data != null) {
				// The token is stored before the customer-info request is started.
				Network.getConsumer().setOAuthData(data);
				GetCustomerInfoRequest requestCustomer = new GetCustomerInfoRequest(LoginFragment.this, new GetUserDataListener(), null);
				requestCustomer.start();
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			TrackingMaster.trackLoginFailed(mFromScreen);
		}
	}

	/**
	 * Handles the second login step, which receives the customer's data as string pairs.
	 */
	private class GetUserDataListener implements VolleyListener<TreeMap<String, String>> {

		@Override
		public void onResponse(TreeMap<String, String> data) {
			if (data != null) {
				doLogin(mFromScreen, data);

				// Calling equalsIgnoreCase on the literal means a null screen tag simply matches
				// neither branch. For "homescreen" the activity finishes with RESULT_OK, and for
				// "CheckoutFragment" the fragment steps back. Any other tag leaves the user on
				// this screen after doLogin. The getActivity checks cover a reply that arrives
				// after the fragment has detached.
				if ("homescreen".equalsIgnoreCase(mFromScreen) && getActivity() != null) {
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
				else if ("CheckoutFragment".equalsIgnoreCase(mFromScreen) && getActivity() != null) {
					getActivity().onBackPressed();
				}
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// When the customer info cannot be fetched, the user is marked as logged out, even
			// though the token from the first step was already stored.
			ConfigurationStore.userLoggedOut();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false lets the default editor handling run as well.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			onLoginClicked();
		}
		return false;
	}

	@Override
	public void onStop() {
		Utils.hideKeyboard(getActivity(), getView());
		super.onStop();
	}
}
