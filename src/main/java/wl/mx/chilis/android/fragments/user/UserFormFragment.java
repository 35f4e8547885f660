/*
 * Builds a customer data form from the API's customer form configuration and fills it from the
 * store: the logged-in customer's data, or guest data if nobody is logged in. While its view
 * exists it listens on EventBus, so an AuthenticationEvent reloads the customer and refreshes the
 * field values. Parent screens read the entered values through getUserDataParams and use
 * onSaveCustomerDataClicked to learn whether there are valid changes to save.
 */
package wl.mx.chilis.android.fragments.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import java.util.TreeMap;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.callbacks.AuthenticationEvent;
import wl.mx.chilis.android.data.models.configuration.FormConfiguration;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.Utils;

public class UserFormFragment extends BaseAccountFragment {
	
	private TreeMap<String, String> mCustomer;
	private ViewGroup mFormUserData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateCustomerObject();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_form, container, false);
		mFormUserData = (ViewGroup) view.findViewById(R.id.formUserData);
		
		// The configuration stays null when either the configuration or its API part is missing,
		// and buildUserDataForm then receives null.
		FormConfiguration conf = null;
		if (ConfigurationStore.getConfiguration() != null 
				&& ConfigurationStore.getConfiguration().getApiConfiguration() != null) {
			conf = ConfigurationStore.getConfiguration().getApiConfiguration().getCustomerConfiguration();
		}
		buildUserDataForm(mFormUserData, conf, mCustomer, savedInstanceState);
		
		// onCreateView can run more than once for the same instance, so the fragment is registered
		// only if it is not registered already.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
	
	public void onEvent(AuthenticationEvent event) {
		checkState();
	}
	
	/**
	 * Logged-in data wins over guest data, and mCustomer stays null when neither is present.
	 */
	private void updateCustomerObject() {
		mCustomer = null;
		if (ConfigurationStore.isUserLoggedIn()) {
			mCustomer = ConfigurationStore.getCustomerData();
		}
		else if (ConfigurationStore.getGuestCustomerData() != null) {
			mCustomer = ConfigurationStore.getGuestCustomerData();
		}
	}
	
	private void checkState() {
		updateCustomerObject();
		
		// Values are refreshed only after the form view has been built.
		if (mFormUserData != null) {
			setValues(mFormUserData, mCustomer);
		}
	}

	@Override
	protected String getScreenName() {
		return null;
	}
	
	public TreeMap<String, String> getUserDataParams() {
		// Collects the current field values into a new map each time this is called.
		return addDataToMap(mFormUserData, new TreeMap<String, String>());
	}

	@Override
	public void onDetach() {
		super.onDetach();
		checkState();
	}
	
	public void showKeyboard() {
		if( mFormUserData != null ) {
			mFormUserData.requestFocus();
			Utils.showKeyboard(getActivity(), getActivity().getCurrentFocus());
		}
	}

	public boolean onSaveCustomerDataClicked() {
		// Validation runs, and marks errors, only when the values differ from the stored customer;
		// an unchanged form returns false without any checks.
		return didInputsChange(mFormUserData, mCustomer) && validateInputs((ViewGroup) getView());
	}
}
