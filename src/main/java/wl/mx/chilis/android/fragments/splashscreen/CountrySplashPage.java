/*
 * Onboarding page where the user picks a country and a language before moving on. It works through
 * the AddressHandler loaded in onCreate. The pickers opened from onClick read their lists through
 * getCountries and getLanguages, and the choices go back through updateCountryData or
 * updateCountryLanguage. Between onViewCreated and onDestroyView the fragment is subscribed on
 * EventBus and registered as the handler's loading listener. It refreshes its fields when a
 * CountryConfigChangedEvent carries the handler's current instance count. getStarted posts a
 * ChangePageEvent only once both a country and a language are set.
 */
package wl.mx.chilis.android.fragments.splashscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.callbacks.ChangePageEvent;
import wl.mx.chilis.android.callbacks.addressHandler.CountryConfigChangedEvent;
import wl.mx.chilis.android.custom.activities.FoodPandaActivity;
import wl.mx.chilis.android.custom.fragments.FoodpandaFragment;
import wl.mx.chilis.android.custom.images.FPImageView;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.data.models.Country;
import wl.mx.chilis.android.data.models.CountryLocalData;
import wl.mx.chilis.android.data.models.Language;
import wl.mx.chilis.android.fragments.UpdateDialog;
import wl.mx.chilis.android.fragments.pickers.area.CountryPickerFragment;
import wl.mx.chilis.android.fragments.pickers.area.LanguagePickerFragment;
import wl.mx.chilis.android.utils.AddressHandler;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.Utils;
import wl.mx.chilis.android.utils.WhitelabelConstants;

public class CountrySplashPage extends FoodpandaFragment implements View.OnClickListener, LanguagePickerFragment.LanguagePickerListener, CountryPickerFragment.CountryPickerListener {
	
	
	public static final String SCREEN_NAME = "Onboarding Screen 1"; 
	
	private FoodPandaTextView mLanguageTextView;
	private FoodPandaTextView mCountryTextView;
	
	private AddressHandler mAddressHandler;
	
	private static final String COUNTRY_PICKER_TAG = "countryPicker";

	private ImageView mArrow;

	private FPImageView mImageView;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler loaded here is what the fields, the pickers, the event filter and getStarted
		// all read from.
		mAddressHandler = AddressHandler.loadInstance(true, false);
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_country_page, container, false);
		
		mArrow = (ImageView) view.findViewById(R.id.arrow);
		mCountryTextView = (FoodPandaTextView) view.findViewById(R.id.countryButton);
		mLanguageTextView = (FoodPandaTextView) view.findViewById(R.id.buttonPreferredLanguage);
		mImageView = (FPImageView) view.findViewById(R.id.countryImage);
		view.findViewById(R.id.countryLayout).setOnClickListener(this);
		view.findViewById(R.id.languageLayout).setOnClickListener(this);
		view.findViewById(R.id.startButton).setOnClickListener(this);

		// With a single allowed country there is nothing to choose, so the area fields layout is
		// hidden.
		if (WhitelabelConstants.ALLOWED_COUNTRIES.length == 1) {
			view.findViewById(R.id.areaFieldsLayout).setVisibility(View.GONE);
		}
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fields are filled from the handler's current data before subscribing, so any earlier
		// selection shows at once.
		updateAllViews();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Paired with removeLoadingListener in onDestroyView, so the handler holds this fragment
		// as a listener only while its view exists.
		mAddressHandler.addLoadingListener(this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		 if (EventBus.getDefault().isRegistered(this)) {
	            EventBus.getDefault().unregister(this);
	        }
		 mAddressHandler.removeLoadingListener(this);
	}
	
	

	@Override
	protected String getScreenName() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.countryLayout:
			showCountryPicker(0);
			break;
		case R.id.languageLayout:
			showLanguagePicker();
			break;
		case R.id.startButton:
			getStarted();
			break;
		default:
			break;
		}

	}

	
	
	private void showCountryPicker(int currentVisibleField) {
		CountryLocalData data = ConfigurationStore.getConfiguration();
		// Looking up the tag keeps a second tap from stacking another picker while one is already
		// showing.
		CountryPickerFragment fragment = (CountryPickerFragment) getChildFragmentManager().findFragmentByTag(COUNTRY_PICKER_TAG);

		if (fragment == null) {
			// Called with true before the picker opens. The picker later reads its list through
			// getCountries, which passes false.
			mAddressHandler.getCountries(true);
			// The current country is preselected when a configuration exists, otherwise null is
			// passed.
			fragment = CountryPickerFragment.getInstance(data == null ? null : data.getCountry(), false);

			fragment.setShouldDismissAfterSelection(true);
			showDialogFragment(fragment, COUNTRY_PICKER_TAG, getChildFragmentManager());
		}
	}

	private void showLanguagePicker() {
		CountryLocalData data = ConfigurationStore.getConfiguration();
		// Without a stored configuration there is no current language, so no picker is shown.
		if (data != null) {
			LanguagePickerFragment fragment = (LanguagePickerFragment) getChildFragmentManager().findFragmentByTag("language_picker");

			if (fragment == null) {
				fragment = LanguagePickerFragment.getInstance(data.getLanguage(), false);
				fragment.setShouldDismissAfterSelection(true);
				showDialogFragment(fragment, "language_picker", getChildFragmentManager());
			}
		}
	}

	
	
	/***
	 * Moves to the next page once a country and a language are selected
	 */
	private void getStarted() {
		// Checks the handler's local data, not ConfigurationStore. A toast is shown if the
		// handler, its data, the country or the language is missing.
		if (mAddressHandler == null || mAddressHandler.getLocalData() == null || mAddressHandler.getLocalData().getCountry() == null || mAddressHandler.getLocalData().getLanguage() == null) {
			Utils.showToast(getActivity(), R.string.NEXTGEN_GET_STARTED_ERROR);
		}
		else {
			EventBus.getDefault().post(new ChangePageEvent());
		}
	}
	
	public void onEvent(CountryConfigChangedEvent event) {
		// Events that carry a different instance count are ignored, so only changes from the
		// handler instance in use refresh the views.
		if (event.currentInstanceCount == mAddressHandler.getCurrentInstanceCount()) { 
			updateAllViews();
		}
	}

	/**
	 * Refreshes the country and language fields
	 */
	private void updateAllViews() {
		updateCountryField();
		updateLanguageField();
	}

	private void updateCountryField() {
		CountryLocalData data = mAddressHandler.getLocalData();
		// When no country is set, the text fields are left as they are and only the country image
		// is hidden.
		if (data != null && data.getCountry() != null) {
			String countryName = data.getCountry().getTitle();
			if (countryName != null && mCountryTextView != null) {
				mCountryTextView.setText(countryName);
			}
			if (data.getCountry().getImageUrl() != null && mImageView != null) {
				mImageView.setVisibility(View.VISIBLE);
	            mImageView.loadUrl(data.getCountry().getImageUrl());
            }
			else {
				mImageView.setVisibility(View.GONE);
			}
			ArrayList<Language> languages = null;
			if (ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration() != null 
					&& ConfigurationStore.getConfiguration().getApiConfiguration() != null) {
				languages = ConfigurationStore.getConfiguration().getApiConfiguration().getLanguages();
			}

			// The arrow shows only when more than one language is configured, e.g. two languages
			// show it, while one or none hide it.
			if (languages != null && languages.size() > 1) {
				mArrow.setVisibility(View.VISIBLE);
			}
			else {
				mArrow.setVisibility(View.GONE);
			}
			
		}else{
			mImageView.setVisibility(View.GONE);
		}
	}

	private void updateLanguageField() {
		CountryLocalData data = mAddressHandler.getLocalData();
		if (data != null && data.getLanguage() != null && mLanguageTextView != null) {
			mLanguageTextView.setText(data.getLanguage().getTitle());
		}

	}

	@Override
	public void onItemSelected(Language item) {
		// Acts only when a language is already set and differs from the chosen one, so choosing
		// the current language again does nothing.
		if (mAddressHandler != null && mAddressHandler.getLocalData() != null && mAddressHandler.getLocalData().getLanguage() != null) {
			if (!mAddressHandler.getLocalData().getLanguage().equals(item)) {
				mAddressHandler.updateCountryLanguage(item);
			}
		}
	}
	
	

	@Override
	public ArrayList<Language> getLanguages() {
		// Gives the language picker the configured languages, or null when the configuration or
		// its API configuration is missing.
		ArrayList<Language> languages = null;
		if (ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration() != null
				&& ConfigurationStore.getConfiguration().getApiConfiguration() != null) {
			languages = ConfigurationStore.getConfiguration().getApiConfiguration().getLanguages();
		}
		return languages;
	}

	@Override
	public void onItemSelected(Country item) {
		CountryLocalData currentCountry = mAddressHandler.getLocalData();
		// A refresh is needed when no country was set, when the codes differ, or when the same
		// country's data is not loaded yet. Choosing the current country with its data loaded does
		// nothing.
		boolean needRefresh = false;
		// Decide if we need to refresh the configuration data
		if (currentCountry == null || currentCountry.getCountry() == null) {
			needRefresh = true;
		}else if (!currentCountry.getCountry().getCode().equals(item.getCode())) {
			needRefresh = true;
		}
		// Even if the country is the same, recheck if the data is not loaded
		else if (!mAddressHandler.isCountryDataLoaded()) {
			needRefresh = true;
		}

		if (needRefresh) {
			mAddressHandler.updateCountryData(item);

			// Show a forced update dialog if needed
            if (getActivity() != null) {
                // The force-update values are read after updateCountryData. The check is skipped
                // when the fragment has no activity.
                UpdateDialog.showUpdateDialogIfNeeded(ConfigurationStore.getForceUpdateValues(), (FoodPandaActivity) getActivity());
            }
		}
	}
	

	@Override
	public ArrayList<Country> getCountries() {
		// Supplies the country picker's list, passing false where showCountryPicker passed true.
		return mAddressHandler.getCountries(false);
	}

}
