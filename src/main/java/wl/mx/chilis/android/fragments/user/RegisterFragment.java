/*
 * Collects registration details through an embedded UserFormFragment, plus a password, its
 * confirmation and a terms checkbox. Registering checks the form fields and the passwords. Only
 * when both pass is a JSON body sent, built from the form's parameters plus the password. A
 * successful customer reply starts a token request with the returned email and the typed password,
 * then saves and tracks the customer data. The token reply stores the OAuth data and finishes the
 * activity with RESULT_OK. Field errors from the server are placed back onto the inputs.
 */
package wl.mx.chilis.android.fragments.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.analytics.GTMUtils;
import wl.mx.chilis.android.analytics.TrackingMaster;
import wl.mx.chilis.android.custom.fragments.AnimatedFragment;
import wl.mx.chilis.android.custom.views.FPCheckbox;
import wl.mx.chilis.android.custom.views.FoodPandaEditText;
import wl.mx.chilis.android.data.models.OAuthData;
import wl.mx.chilis.android.net.base.ApiError;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.PostCustomerRequest;
import wl.mx.chilis.android.net.requests.UserTokenRequest;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.NavigationUtils;
import wl.mx.chilis.android.utils.TranslationUtils;
import wl.mx.chilis.android.utils.Utils;
import wl.mx.chilis.android.utils.serverUtils.Network;

public class RegisterFragment extends AnimatedFragment implements View.OnClickListener {

	private FoodPandaEditText mEditTextPassword;
	private FoodPandaEditText mEditTextConfirmPassword;
	private FPCheckbox mCheckBoxTermsAndConditions;
	private UserFormFragment mUserFragment;
	private FrameLayout mUserDataFrame;

	private String mFromScreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mFromScreen = getArguments().getString("screen_tag");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register, container, false);
		initializeViews(view);
		TrackingMaster.trackOnRegistrationStart(mFromScreen);
		return view;
	}

	private void showKeyboard() {
		mUserFragment.showKeyboard();
	}

	private void initializeViews(View view) {
		mUserDataFrame = (FrameLayout) view.findViewById(R.id.userDataFields);

		// An existing form in the frame is reused when the child manager already holds one. A new
		// form is added only when none is found, so the form is never added twice.
		mUserFragment = getChildFragmentManager() != null ?
				(UserFormFragment) getChildFragmentManager().findFragmentById(mUserDataFrame.getId()) : null;
		if (mUserFragment == null) {
			mUserFragment = new UserFormFragment();
			addInnerFragment(mUserDataFrame.getId(), mUserFragment, false);
		}

		mEditTextPassword = (FoodPandaEditText) view.findViewById(R.id.editTextPassword);
		mEditTextConfirmPassword = (FoodPandaEditText) view.findViewById(R.id.editTextConfirmPassword);

		// Buttons
		view.findViewById(R.id.buttonRegister).setOnClickListener(this);
		view.findViewById(R.id.buttonTermsAndConditions).setOnClickListener(this);

		// CheckBoxes
		mCheckBoxTermsAndConditions = (FPCheckbox) view.findViewById(R.id.checkBoxTermsAndConditions);
		mCheckBoxTermsAndConditions.setOnCheckedChangeListener(mTermsCheckedChangedListener);
	}

	/**
	 * Both checks always run, and each one that fails sets its error again. The mismatch check
	 * comes first, so when both fail the password field ends up holding focus. For example, "abc"
	 * against "abd" marks the confirmation field, and if "abc" also fails Utils.isPasswordValid,
	 * focus then moves to the password field.
	 */
	private boolean validatePassword() {
		boolean verified = true;
		if (!mEditTextConfirmPassword.getText().toString().equals(mEditTextPassword.getText().toString())) {
			mEditTextConfirmPassword.setError(R.string.NEXTGEN_ERROR_PASSWORDS_DONT_MATCH);
			mEditTextConfirmPassword.requestFocus();
			verified = false;
		}
		if (!Utils.isPasswordValid(mEditTextPassword.getText().toString())) {
			mEditTextPassword.setError(R.string.NEXTGEN_PASSWORD_MIN_4_CHARACTERS);
			mEditTextPassword.requestFocus();
			verified = false;
		}
		return verified;
	}

	@Override
	protected String getScreenName() {
		return "Register Screen";
	}

	@Override
	public String getTitle(Context context) {
		return TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_REGISTER);
	}

	private void onRegisterClicked() {
		// Both results are computed before the if statement, so the && cannot skip the password
		// check and every error shows at once.
		boolean areUserInputsValid = BaseAccountFragment.validateInputs((ViewGroup) getView());
		boolean isPasswordValid = validatePassword();
		if (areUserInputsValid && isPasswordValid) {
			// The password is added to the same body as the form's field values.
			JSONObject obj = new JSONObject(mUserFragment.getUserDataParams());
			if (mEditTextPassword != null) {
				try {
					obj.put("password", mEditTextPassword.getText().toString());
				} catch (JSONException ignored) {
				}
			}

			// The server's reply goes to mSaveResponseListener.
			new PostCustomerRequest(obj, mSaveResponseListener, this).withLoadingForced().start();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.buttonRegister:
				onRegisterClicked();
				break;
			case R.id.buttonTermsAndConditions:
				// Opens the help screen with an extra that asks for the terms and conditions.
				Intent intent = NavigationUtils.goToHelp(getActivity());
				intent.putExtra("terms-and-conditions", true);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	public void onStop() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		super.onStop();
	}

	@Override
	protected void onEnterAnimationEnded() {
		showKeyboard();
	}

	/**
	 * Handles the customer-creation reply. A non-null map counts as a successful registration.
	 */
	private VolleyListener<TreeMap<String, String>> mSaveResponseListener = new VolleyListener<TreeMap<String, String>>() {

		@Override
		public void onResponse(TreeMap<String, String> data) {
			if (data != null) {

				// If register was successful

				// Login user with same credentials after successful registration
				UserTokenRequest request =
						new UserTokenRequest(mLoginResponseListener, RegisterFragment.this, data.get("email"),
								mEditTextPassword.getText().toString());
				request.withLoadingForced().start();

				// The customer data is saved and tracked after the login request has started, not
				// after it has finished.
				ConfigurationStore.saveCustomerData(data);

				TrackingMaster.trackRegister(data, mFromScreen);
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Only ApiError replies are handled; other errors do nothing here. A field error list
			// takes priority and is shown on the inputs. A plain message is only reported to
			// tracking and is not shown.
			if (error instanceof ApiError) {
				ApiError response = (ApiError) error;
				if (response != null) {
					if (response.getErrorList() != null) {

						// If at least one textbox was not filled correctly, show error message

						GTMUtils.registerFailed(mFromScreen, response.getErrorListString());
						BaseAccountFragment.setErrorMessages((ViewGroup) getView(), response.getErrorList());

					} else if (response.getMessage() != null) {
						GTMUtils.registerFailed(mFromScreen, ((ApiError) error).getMessage());
					}
				}
			}
		}
	};

	/**
	 * Checking the box clears its error, and unchecking it shows the terms error at once.
	 */
	private CompoundButton.OnCheckedChangeListener mTermsCheckedChangedListener =
			new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			if (isChecked) {
				mCheckBoxTermsAndConditions.setError(null);
			} else {
				mCheckBoxTermsAndConditions.setError(R.string.NEXTGEN_ERROR_TERMS_AND_CONDITIONS_NOT_CHECKED);
			}
		}
	};

	/**
	 * The activity finishes with RESULT_OK whenever it is still attached, even if the reply is
	 * null and no OAuth data was stored. A login error is ignored, which leaves the user
	 * registered but not signed in.
	 */
	private VolleyListener<OAuthData> mLoginResponseListener = new VolleyListener<OAuthData>() {
		@Override
		public void onResponse(OAuthData response) {
			if( response != null ) {
				Network.getConsumer().setOAuthData(response);
			}

			if (getActivity() != null) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};
}
