/*
 * Builds the settings screen: a notification-settings button, language and country pickers, an
 * image-download toggle stored in ConfigurationStore, and an app version label. The pickers are
 * child dialog fragments that call back through the picker listener interfaces, both to get their
 * item lists and to report a selection. A chosen language goes to AddressHandler, or straight into
 * the stored configuration when no handler exists. A LanguageChangedEvent received over EventBus
 * while the view exists replaces this fragment with a new instance. A chosen country reloads
 * country data only when needed and then returns to the home page.
 */
package wl.mx.chilis.android.fragments.other;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import wl.mx.chilis.android.FoodpandaApplication;
import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.HomeActivity;
import wl.mx.chilis.android.callbacks.addressHandler.LanguageChangedEvent;
import wl.mx.chilis.android.custom.fragments.HomePageFragment;
import wl.mx.chilis.android.custom.views.FoodPandaButton;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.custom.views.FoodPandaToggleButton;
import wl.mx.chilis.android.data.models.Country;
import wl.mx.chilis.android.data.models.CountryLocalData;
import wl.mx.chilis.android.data.models.Language;
import wl.mx.chilis.android.fragments.pickers.area.CountryPickerFragment;
import wl.mx.chilis.android.fragments.pickers.area.LanguagePickerFragment;
import wl.mx.chilis.android.utils.AddressHandler;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.TranslationUtils;
import wl.mx.chilis.android.utils.WhitelabelConstants;

public class SettingsFragment extends HomePageFragment implements View.OnClickListener, LanguagePickerFragment.LanguagePickerListener, CountryPickerFragment.CountryPickerListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Used to look up an already shown language dialog, so a second tap does not open another one.
	 */
	public static final String LANGUAGE_PICKER_TAG = "language_picker";
	private static final String COUNTRY_PICKER_TAG = "countryPicker";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View retval = inflater.inflate(R.layout.fragment_settings, container, false);
		FoodPandaButton buttonNotifications = (FoodPandaButton) retval.findViewById(R.id.buttonPushNotifications);
		buttonNotifications.setOnClickListener(this);

		View buttonLanguage = retval.findViewById(R.id.buttonPreferredLanguage);
		buttonLanguage.setOnClickListener(this);

		View buttonCountry = retval.findViewById(R.id.buttonCountry);
		// With a single allowed country the button is hidden and never receives a click listener.
		if(WhitelabelConstants.ALLOWED_COUNTRIES.length == 1)
			buttonCountry.setVisibility(View.GONE);
		else
			buttonCountry.setOnClickListener(this);

		FoodPandaToggleButton buttonLoadImages = (FoodPandaToggleButton) retval.findViewById(R.id.downloadImages);
		// The checked state is set before the listener is attached, so this initial setChecked
		// does not write the value back to the store.
		if(ConfigurationStore.shouldDownloadImagesConfiguration())
			buttonLoadImages.setChecked(true);
		else
			buttonLoadImages.setChecked(false);
		buttonLoadImages.setOnCheckedChangeListener(this);

		FoodPandaTextView version = (FoodPandaTextView) retval.findViewById(R.id.appVersionTextView);

		try {
			// If the app's own package cannot be found, the version label is hidden instead.
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			String versionName = pInfo.versionName;
			// The version string is filled from the app name and the package's versionName.
			version.setCustomText(R.string.NEXTGEN_VERSION_PARAM, getString(R.string.NEXTGEN_APP_NAME), versionName);
		} catch (PackageManager.NameNotFoundException e) {
			version.setVisibility(View.GONE);
		}
		return retval;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The check keeps a repeated onViewCreated from registering this fragment twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Unregistering along with the view stops language events from reaching a fragment that
		// has no view.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public String getTitle(Context context) {
		return TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_SETTINGS);
	}

	@Override
	protected String getScreenName() {
		return "Settings Screen";
	}

	// UI ACTIONS
	private void showLanguagePicker() {
		CountryLocalData localData = ConfigurationStore.getConfiguration();
		// Without a stored configuration there is no current language, so no picker is shown.
		if (localData != null) { // Fail safe
			LanguagePickerFragment languagePicker = (LanguagePickerFragment) getChildFragmentManager().findFragmentByTag(LANGUAGE_PICKER_TAG);
			// A picker still attached under the tag is left as is rather than shown again.
			if (languagePicker == null) {
				languagePicker = LanguagePickerFragment.getInstance(localData.getLanguage(), false);
				languagePicker.setShouldDismissAfterSelection(true);

				showDialogFragment(languagePicker, LANGUAGE_PICKER_TAG, getChildFragmentManager());
			}
		}
	}

	private void showCountryPicker(int currentVisibleField) {
		CountryLocalData localData = ConfigurationStore.getConfiguration();

		CountryPickerFragment countryPicker = (CountryPickerFragment) getChildFragmentManager().findFragmentByTag(COUNTRY_PICKER_TAG);
		if (countryPicker == null) {
			// Unlike the language picker, this one still opens without a configuration, just with
			// no preselected country.
			countryPicker = CountryPickerFragment.getInstance(localData == null ? null : localData.getCountry(), false);
			countryPicker.setShouldDismissAfterSelection(true);

			showDialogFragment(countryPicker, COUNTRY_PICKER_TAG, getChildFragmentManager());
		}
	}

	@Override
	public void onClick(View v) {
		// Ids other than these three are ignored.
		switch (v.getId()) {
			case R.id.buttonPreferredLanguage:
				showLanguagePicker();
				break;

			case R.id.buttonPushNotifications:
				openSettings();
				break;

			case R.id.buttonCountry:
				showCountryPicker(0);
				break;
		}

	}

	private void openSettings() {
		Intent intent = new Intent();
		// From API 9 on, the app-details settings screen is opened with a "package:" URI holding
		// this app's package name. Below that, the InstalledAppDetails activity is targeted
		// explicitly and the package name goes in an extra keyed "pkg" on API 8, or
		// "com.android.settings.ApplicationPkgName" on older levels.
		final int apiLevel = Build.VERSION.SDK_INT;
		final String packageName = FoodpandaApplication.getAppContext().getPackageName();
		if (apiLevel >= 9) { //2.3 and above
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", packageName, null);
			intent.setData(uri);
		} else { //below 2.3
			final String appPkgName = (apiLevel == 8 ? "pkg"
					: "com.android.settings.ApplicationPkgName");
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra(appPkgName, packageName);
		}
		getActivity().startActivity(intent);
	}



	@Override
	public void onItemSelected(Language item) {
		AddressHandler addressHandler = AddressHandler.getInstance();
		// A null handler means the language is written directly into the stored configuration.
		if (addressHandler != null) {
			addressHandler.updateCountryLanguage(item);
		} else {
			ConfigurationStore.getConfiguration().setLanguage(item);
		}

	}

	@Override
	public ArrayList<Language> getLanguages() {
		// Null is returned when either the configuration or its API configuration is missing.
		ArrayList<Language> languages = null;
		if(ConfigurationStore.getConfiguration() != null){
			if(ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration() != null)
				languages = ConfigurationStore.getConfiguration().getApiConfiguration().getLanguages();
		}
		return languages;
	}

	@Override
	public void onItemSelected(Country item) {
		boolean shouldUpdate;

		AddressHandler addressHandler = getAddressHandler();
		CountryLocalData data = addressHandler.getLocalData();
		// If no current country is known, or its code differs from the picked one, country data is
		// always updated. If the codes are the same, it is updated only when the handler reports
		// the data as not yet loaded. For example, current "A", picked "A", data loaded means no
		// update.
		if ((data != null) && (data.getCountry() != null)) {
			if (data.getCountry().getCode().equals(item.getCode()))
				shouldUpdate = !addressHandler.isCountryDataLoaded();
			else
				shouldUpdate = true;
		} else
			shouldUpdate = true;

		if (shouldUpdate)
			addressHandler.updateCountryData(item);
		// The home page is shown whether or not an update ran, and only while the fragment is
		// still attached.
		if(getActivity() != null)
			((HomeActivity) getActivity()).showHomePage();

	}

	@Override
	public void showLoading(boolean animate, int text) {
		// The animate argument is ignored; loading is always shown animated.
		super.showLoading(true, text);
	}

	private void refreshFragment() {
		SettingsFragment fragment = new SettingsFragment();
		// The new instance takes this fragment's tag, so the rebuilt screen replaces this one
		// under the same tag.
		replaceFragment(fragment, getTag(), false);
	}

	/**
	 * Reached through EventBus, which calls methods named onEvent with the posted event's type.
	 */
	public void onEvent(LanguageChangedEvent event) {
		refreshFragment();
	}

	private AddressHandler getAddressHandler() {
		return AddressHandler.getInstance();
	}
	
	@Override
	public ArrayList<Country> getCountries() {
		return getAddressHandler().getCountries(false);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// Every toggle change is stored right away, with no separate save step.
		ConfigurationStore.setDownloadImagesConfiguration(isChecked);
	}
}
