/*
 * Inflates the account screen, wires its four action buttons, and places a login form or a
 * customer form in the accountContent container according to ConfigurationStore's login state.
 * updateCurrentFragment runs once the view exists and is public so it can run again after the
 * login state changes. Save reads the form from that container, sends PutCustomerRequest, and
 * writes the returned data back to ConfigurationStore.
 */
package wl.mx.chilis.android.fragments.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.util.TreeMap;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.HomePageFragment;
import wl.mx.chilis.android.custom.views.FoodPandaButton;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.PutCustomerRequest;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.NavigationUtils;
import wl.mx.chilis.android.utils.TranslationUtils;
import wl.mx.chilis.android.utils.Utils;

/**
 * The account drawer screen. Logged out it holds the login form; logged in it holds the customer's
 * data form with save, change password, address book and logout.
 */
public class AccountFragment extends HomePageFragment implements View.OnClickListener {

	public static final String TAG = "AccountFragment";
	private static final String CHANGE_PASSWORD_TAG = "change_password";

	/**
	 * Shown only when logged in; the login form has none of these actions.
	 */
	private View mActionsView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account, container, false);
		mActionsView = view.findViewById(R.id.accountActions);
		setupButton(view, R.id.saveButton, R.string.NEXTGEN_SAVE);
		setupButton(view, R.id.changePasswordButton, R.string.NEXTGEN_CHANGE_PASSWORD);
		setupButton(view, R.id.addressBookButton, R.string.NEXTGEN_ADDRESS_BOOK);
		setupButton(view, R.id.logoutButton, R.string.NEXTGEN_LOG_OUT);
		return view;
	}

	/**
	 * All four buttons share onClick, which tells them apart by id.
	 */
	private void setupButton(View view, int id, int textId) {
		FoodPandaButton button = (FoodPandaButton) view.findViewById(id);
		button.setCustomText(textId);
		button.setOnClickListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		updateCurrentFragment();
	}

	/**
	 * Shows the form that fits the login state, unless it is already shown.
	 */
	public void updateCurrentFragment() {
		// Without a view there is neither a container nor an action row to update.
		if (getView() == null) {
			return;
		}
		boolean loggedIn = ConfigurationStore.isUserLoggedIn();
		mActionsView.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
		// Checking the current child means a repeated call keeps the form already shown, and what
		// was typed into it, instead of replacing it.
		Fragment current = getChildFragmentManager().findFragmentById(R.id.accountContent);
		if (loggedIn && !(current instanceof UserFormFragment)) {
			addInnerFragment(R.id.accountContent, new UserFormFragment(), false);
		} else if (!loggedIn && !(current instanceof LoginFragment)) {
			addInnerFragment(R.id.accountContent, LoginFragment.getInstance(true, TAG, null), false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.saveButton:
				saveCustomerData();
				break;
			case R.id.changePasswordButton:
				showDialogFragment(new ChangePasswordDialogFragment(), CHANGE_PASSWORD_TAG, getChildFragmentManager());
				break;
			case R.id.addressBookButton:
				Intent intent = NavigationUtils.goToAddressBook(getActivity());
				intent.putExtras(AddressBookListFragment.getArguments(null, null, null, 0));
				startActivity(intent);
				break;
			case R.id.logoutButton:
				logout();
				break;
			default:
				break;
		}
	}

	private void saveCustomerData() {
		Fragment fragment = getChildFragmentManager().findFragmentById(R.id.accountContent);
		// Nothing is sent while the login form is shown or when onSaveCustomerDataClicked returns
		// false.
		if (fragment instanceof UserFormFragment && ((UserFormFragment) fragment).onSaveCustomerDataClicked()) {
			JSONObject params = new JSONObject(((UserFormFragment) fragment).getUserDataParams());
			new PutCustomerRequest(params, mSaveListener, this).withLoadingForced().start();
		}
	}

	/**
	 * A null response saves nothing and shows no toast, and errors are not handled here.
	 */
	private VolleyListener<TreeMap<String, String>> mSaveListener = new VolleyListener<TreeMap<String, String>>() {
		@Override
		public void onResponse(TreeMap<String, String> data) {
			if (data != null) {
				ConfigurationStore.saveCustomerData(data);
				Utils.showToast(getActivity(), R.string.NEXTGEN_SAVED);
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};

	@Override
	public String getTitle(Context context) {
		return TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_ACCOUNT);
	}

	@Override
	protected String getScreenName() {
		return "Account Screen";
	}
}
