/*
 * Shows and edits the city, district, area and address that an AddressHandler owned by the parent
 * fragment holds, with the parent cast to AreaFragmentListener in onCreate. An Address given to
 * getInstance is pushed into the handler at creation. Field texts are filled from the handler's
 * CountryLocalData in onViewCreated, then kept current by EventBus events, which count only when
 * their instance count matches the handler's. Clicks open pickers through the listener, but only
 * after the earlier levels are chosen; which levels exist comes from the handler's
 * ApiConfiguration. validateResturantSearchFields and getParams hand the selection back as an
 * error string resource or as request parameters.
 */
package wl.mx.chilis.android.fragments.address;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.TreeMap;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.callbacks.addressHandler.AddressHandlerEvent;
import wl.mx.chilis.android.callbacks.addressHandler.AddressListsChangedEvent;
import wl.mx.chilis.android.callbacks.addressHandler.AreaChangedEvent;
import wl.mx.chilis.android.callbacks.addressHandler.CityChangedEvent;
import wl.mx.chilis.android.callbacks.addressHandler.CountryConfigChangedEvent;
import wl.mx.chilis.android.custom.fragments.FoodpandaFragment;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.data.models.Address;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.City;
import wl.mx.chilis.android.data.models.CountryLocalData;
import wl.mx.chilis.android.data.models.configuration.ApiConfiguration;
import wl.mx.chilis.android.data.models.configuration.FormConfiguration;
import wl.mx.chilis.android.data.models.configuration.FormElement;
import wl.mx.chilis.android.utils.AddressHandler;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.Utils;

public class AddressFragment extends FoodpandaFragment implements View.OnClickListener {

    private static final String BUNDLE_ADDRESS = "bundle_address";
    private static final String BUNDLE_DISPLAY_LOCATION = "display_location";

    private AreaFragmentListener mListener;
    /**
     * Form element whose picker type is "address", captured in setPickersLabels; getParams uses
     * its field name as the key for the address text, so it stays null until a view was built with
     * such an element configured.
     */
    private FormElement mPolygonFormElement;
    private FoodPandaTextView mAddressTextView;
    private FoodPandaTextView mAreaTextView;
    private FoodPandaTextView mDistrictTextView;
    private FoodPandaTextView mCityTextView;
    /**
     * Whether the location button is shown; saved in onSaveInstanceState and restored in onCreate.
     */
    private boolean mShowLocation;
    /**
     * District id from the initial Address that the handler could not select yet, because its
     * district list was not loaded; -1 means nothing is pending.
     */
    private int mInitialMainAreaAreaId = -1;

    public interface AreaFragmentListener {
        void showPicker(final int pickerType);

        void locateUser();

        AddressHandler getAddressHandler();

        void showRestaurants();
    }

    public static AddressFragment getInstance(final Address address, final boolean showLocationIcon) {
        AddressFragment fragment = new AddressFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_ADDRESS, address);
        bundle.putBoolean(BUNDLE_DISPLAY_LOCATION, showLocationIcon);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set before updateAddress runs because every has*Picker check reads it; a
        // parent that does not implement the interface fails this cast, and with no parent the
        // arguments are ignored.
        mListener = (AreaFragmentListener) getParentFragment();
        if (getArguments() != null && mListener != null) {
            Address address = getArguments().getParcelable(BUNDLE_ADDRESS);
            updateAddress(address, mListener.getAddressHandler());
            mShowLocation = getArguments().getBoolean(BUNDLE_DISPLAY_LOCATION, false);
        }
        if (savedInstanceState != null) {
            // Saved state overrides the argument value, so a later setShowLocation call survives
            // recreation.
            mShowLocation = savedInstanceState.getBoolean(BUNDLE_DISPLAY_LOCATION);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once detached, every has*Picker returns false, getLocalData returns null and all events
        // are ignored.
        mListener = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.address_area_layout, container, false);
        mCityTextView = (FoodPandaTextView) view.findViewById(R.id.cityButton);
        mCityTextView.setOnClickListener(this);
        mDistrictTextView = (FoodPandaTextView) view.findViewById(R.id.districtButton);
        mDistrictTextView.setOnClickListener(this);
        mAreaTextView = (FoodPandaTextView) view.findViewById(R.id.areaButton);
        mAreaTextView.setOnClickListener(this);
        mAddressTextView = (FoodPandaTextView) view.findViewById(R.id.addressButton);
        mAddressTextView.setOnClickListener(this);
        View locationView = view.findViewById(R.id.locationButton);
        locationView.setOnClickListener(this);

        if (mShowLocation) {
            locationView.setVisibility(View.VISIBLE);
        } else {
            locationView.setVisibility(View.GONE);
        }

        // Needs the text views found above, so it must run after them.
        setPickersLabels();

        return view;
    }


    /**
     * Safe to call before the view exists: the flag is stored and applied by onCreateView.
     */
    public void setShowLocation(final boolean showLocation) {
        mShowLocation = showLocation;
        if (getView() != null) {
            final View locationView = getView().findViewById(R.id.locationButton);
            if (locationView != null) {
                if (mShowLocation) {
                    locationView.setVisibility(View.VISIBLE);
                } else {
                    locationView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fields are filled before registering, so the first render reflects the current data
        // and later events only update it.
        updateLocalDataDisplayed(view);
        // The guard keeps a recreated view from registering this subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Events carry the instance count of the handler that sent them; any mismatch with the current
     * handler, or a missing listener or handler, rejects the event.
     */
    private boolean isValidEvent(AddressHandlerEvent event) {
        return mListener != null && mListener.getAddressHandler() != null
                && mListener.getAddressHandler().getCurrentInstanceCount() == event.currentInstanceCount;
    }

    public void onEvent(CityChangedEvent event) {
        if (isValidEvent(event)) {
            String cityName = "";
            // A null city clears the text rather than leaving the old name.
            if (event.newCity != null) {
                cityName = event.newCity.getTitle();
            }
            if (mCityTextView != null) {
                mCityTextView.setText(cityName);
            }
        }
    }

    // event types: 1 = district, 2 = area, 3 = address
    public void onEvent(AreaChangedEvent event) {
        if (isValidEvent(event)) {
            // Restaurants are shown when the final level gets a new value: the sub-area when no
            // address picker exists, otherwise the polygon address area; isNewArea must be set and
            // the area non-null.
            if (event.type == AreaChangedEvent.TYPE_DISTRICT) {
                updateDistrictField(event.newArea);
            } else if (event.type == AreaChangedEvent.TYPE_SUB_AREA) {
                updateAreaField(event.newArea);
                if (event.newArea != null && event.isNewArea && !hasAddressPicker() && mListener != null) {
                    mListener.showRestaurants();
                }
            } else if (event.type == AreaChangedEvent.TYPE_POLYGON_AREA) {
                updateAddressField(event.newArea);
                if (event.newArea != null && event.isNewArea && hasAddressPicker() && mListener != null) {
                    mListener.showRestaurants();
                }
            }
        }
    }

    public void onEvent(CountryConfigChangedEvent event) {
        // Not filtered by instance count; it redraws every field from whatever data the handler
        // now holds.
        updateLocalDataDisplayed(getView());
    }

    public void onEvent(AddressListsChangedEvent event) {
        if (mListener != null) {
            AddressHandler handler = mListener.getAddressHandler();
            if (handler != null && handler.getCurrentInstanceCount() == event.currentInstanceCount) {
                // A district list change is the point where a pending initial district id can
                // finally be selected.
                if (event.type == AddressListsChangedEvent.TYPE_DISTRICT) {
                    updateMainAreaFromAddress(handler);
                }
            }
        }
    }

    // picker types: 2 = city, 3 = district, 4 = area, 5 = address
    @Override
    public void onClick(final View v) {
        // With no local data every click is ignored, including the location button.
        CountryLocalData data = getLocalData();
        if (data != null) {
            // -1 means no error; only the area case uses this variable, and the other cases show
            // their toasts directly.
            int errorResource = -1;
            switch (v.getId()) {
                case R.id.cityButton:
                    showPicker(2);
                    break;
                case R.id.districtButton:
                    // The city prerequisite applies only when hasCityPicker is true, which needs
                    // more than one city, so with a single city the district picker opens
                    // directly.
                    if (hasCityPicker() && data.getCity() == null) {
                        Utils.showToast(getActivity(), R.string.NEXTGEN_SELECT_CITY_FIRST);
                    } else {
                        showPicker(3);
                    }
                    break;
                case R.id.areaButton:
                    if (hasCityPicker() && data.getCity() == null) {
                        errorResource = R.string.NEXTGEN_SELECT_CITY_FIRST;
                    } else if (hasDistrictPicker() && data.getMainArea() == null) {
                        errorResource = R.string.NEXTGEN_SELECT_DISTRICT_FIRST;
                    } else if (Utils.isSubAreaRequired(data.getMainArea(), data.getApiConfiguration())) {
                        showPicker(4);
                    } else {
                        Utils.showToast(getActivity(), R.string.NEXTGEN_NOT_REQUIRED);
                    }
                    if (errorResource >= 0) {
                        Utils.showToast(getActivity(), errorResource);
                    }
                    break;
                case R.id.addressButton:
                    if (hasCityPicker() && data.getCity() == null) {
                        Utils.showToast(getActivity(), R.string.NEXTGEN_SELECT_CITY_FIRST);
                    } else if (hasDistrictPicker() && data.getMainArea() == null) {
                        Utils.showToast(getActivity(), R.string.NEXTGEN_SELECT_DISTRICT_FIRST);
                    } else if (hasAreaPicker() && Utils.isSubAreaRequired(data.getMainArea(), data.getApiConfiguration()) && data.getSubArea() == null) {
                        Utils.showToast(getActivity(), R.string.NEXTGEN_SELECT_AREA_FIRST);
                    } else {
                        showPicker(5);
                    }
                    break;
                case R.id.locationButton:
                    if (mListener != null) {
                        mListener.locateUser();
                    }
                    break;
            }
        }
    }

    private void showPicker(final int picker) {
        if (mListener != null) {
            mListener.showPicker(picker);
        }
    }

    /**
     * A null argument falls back to the stored sub-area; the text stays empty when there is no
     * data, no area, or no sub-area required, the last case also setting the not-required text.
     */
    private void updateAreaField(Area area) {
        if (mAreaTextView != null) {
            if (hasAreaPicker()) {
                mAreaTextView.setVisibility(View.VISIBLE);

                CountryLocalData data = getLocalData();
                if (area == null && data != null) {
                    area = data.getSubArea();
                }

                Area mainArea = null;
                if (data != null) {
                    mainArea = data.getMainArea();
                }

                String areaText = "";
                if (data != null) {
                    if (Utils.isSubAreaRequired(mainArea, data.getApiConfiguration())) {
                        if (area != null) {
                            areaText = area.getName();
                        }
                    } else {
                        mAreaTextView.setCustomText(R.string.NEXTGEN_NOT_REQUIRED);
                    }
                }

                mAreaTextView.setText(areaText);
            } else {
                mAreaTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null argument falls back to the stored address area. A postcode is shown when the
     * configuration is postcode-based and the area has one; otherwise the formatted address, then
     * the street if that is empty.
     */
    private void updateAddressField(Area area) {
        if (mAddressTextView != null) {
            if (hasAddressPicker()) {
                mAddressTextView.setVisibility(View.VISIBLE);
                if (area == null) {
                    CountryLocalData data = getLocalData();
                    if (data != null) {
                        area = data.getAddressArea();
                    }
                }
                String addressText = "";
                if (area != null) {
                    if (ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration() != null
                            && ConfigurationStore.getConfiguration().getApiConfiguration().isLocationPostcode() && !TextUtils.isEmpty(area.getPostCode())) {
                        addressText = area.getPostCode();
                    } else {
                        addressText = area.getFormattedAddress();
                        if (TextUtils.isEmpty(addressText)) {
                            addressText = area.getStreet();
                        }
                    }
                }
                mAddressTextView.setText(addressText);
            } else {
                mAddressTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Falls back to the stored main area and shows its toString(), not a name field.
     */
    private void updateDistrictField(Area district) {
        if (mDistrictTextView != null) {
            if (hasDistrictPicker()) {
                mDistrictTextView.setVisibility(View.VISIBLE);
                if (district == null) {
                    CountryLocalData data = getLocalData();
                    if (data != null) {
                        district = data.getMainArea();
                    }
                }
                String districtName = "";
                if (district != null) {
                    districtName = district.toString();
                }
                mDistrictTextView.setText(districtName);
            } else {
                mDistrictTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Visibility uses hasCityPicker, so with one city or fewer the city field is hidden even when
     * the configuration has cities.
     */
    private void updateCityField(City city) {
        if (mCityTextView != null) {
            if (hasCityPicker()) {
                if (city == null) {
                    CountryLocalData data = getLocalData();
                    if (data != null) {
                        city = data.getCity();
                    }
                }
                String cityName = "";
                if (city != null) {
                    cityName = city.toString();
                }
                mCityTextView.setText(cityName);
                mCityTextView.setVisibility(View.VISIBLE);
            } else {
                mCityTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns -1 when all required levels are chosen, or when the listener, handler, data or
     * configuration is missing. Otherwise it returns the message for the first missing level,
     * checked in the order city, district, area, address. The city check here uses only isHasCity,
     * not the more-than-one-city rule of hasCityPicker.
     */
    public int validateResturantSearchFields() {
        int value = -1;
        if (mListener != null && mListener.getAddressHandler() != null && mListener.getAddressHandler().getLocalData() != null) {
            CountryLocalData data = mListener.getAddressHandler().getLocalData();
            ApiConfiguration conf = data.getApiConfiguration();
            if (data != null && conf != null) {
                if (data.getCity() == null && conf.isHasCity()) {
                    value = R.string.NEXTGEN_SELECT_CITY_FIRST;
                } else if (data.getMainArea() == null && conf.isHasDistrict()) {
                    value = R.string.NEXTGEN_SELECT_DISTRICT_FIRST;
                } else if (conf.isHasArea() && data.getSubArea() == null && Utils.isSubAreaRequired(data.getMainArea(), conf)) {
                    value = R.string.NEXTGEN_SELECT_AREA_FIRST;
                } else if (data.getAddressArea() == null && conf.isHasAddress()) {
                    value = R.string.NEXTGEN_SELECT_ADDRESS_FIRST;
                }
            }
        }
        return value;
    }

    public void updateLocalDataDisplayed(final View view) {
        updateCityField(null);
        updateDistrictField(null);
        updateAreaField(null);
        updateAddressField(null);
        // Runs after the field updates because the separator logic reads the visibilities they
        // just set.
        updateVisibleSeparators(view);
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    /**
     * look for separator views inside the only view that has separators;
     * show ones that are suppose to and hide the ones that aren't
     */
    private void updateVisibleSeparators(final View view) {
        // For children [city shown, separator, district gone, separator, area shown], both
        // separators are hidden first, and the first one is shown when area appears, leaving one
        // separator between city and area. Children that are neither TextViews nor separators are
        // skipped.
        if (view != null) {
            ViewGroup group = (ViewGroup) view.findViewById(R.id.rootView);
            int count = group.getChildCount();
            boolean isSeparatorNeeded = false;
            View currentSeparator = null;

            for (int i = 0; i < count; i++) {
                View currentView = group.getChildAt(i);
                if (currentView instanceof TextView) {
                    if (currentView.getVisibility() == View.VISIBLE) {
                        //the case where the separator is needed
                        if (isSeparatorNeeded) {
                            if (currentSeparator != null) {
                                currentSeparator.setVisibility(View.VISIBLE);
                                currentSeparator = null;
                            }
                        }
                        //we need a next separator
                        isSeparatorNeeded = true;
                    }
                } else {
                    //this is a separator
                    if (currentView.getId() == R.id.separator) {
                        //default behavior for a separator is to be hidden
                        currentView.setVisibility(View.GONE);
                        //keep the first separator instance; the rest are unimportant
                        if (currentSeparator == null) {
                            currentSeparator = currentView;
                        }
                    }
                }
            }
        }
    }

    private boolean hasDistrictPicker() {
        // Like the other has*Picker checks, this returns false whenever the listener, handler,
        // local data or configuration is missing.
        boolean hasDistrictPicker = false;
        if (mListener != null) {
            AddressHandler handler = mListener.getAddressHandler();
            if (handler != null && handler.getLocalData() != null && handler.getLocalData().getApiConfiguration() != null) {
                hasDistrictPicker = handler.getLocalData().getApiConfiguration().isHasDistrict();
            }
        }
        return hasDistrictPicker;
    }

    private boolean hasAreaPicker() {
        boolean hasAreaPicker = false;
        if (mListener != null) {
            AddressHandler handler = mListener.getAddressHandler();
            if (handler != null && handler.getLocalData() != null && handler.getLocalData().getApiConfiguration() != null) {
                hasAreaPicker = handler.getLocalData().getApiConfiguration().isHasArea();
            }
        }
        return hasAreaPicker;
    }

    private boolean hasAddressPicker() {
        boolean hasAddressPicker = false;
        if (mListener != null) {
            AddressHandler handler = mListener.getAddressHandler();
            if (handler != null && handler.getLocalData() != null && handler.getLocalData().getApiConfiguration() != null) {
                hasAddressPicker = handler.getLocalData().getApiConfiguration().isHasAddress();
            }
        }
        return hasAddressPicker;
    }

    private boolean hasCityPicker() {
        boolean hasCityPicker = false;
        if (mListener != null) {
            AddressHandler handler = mListener.getAddressHandler();
            if (handler != null && handler.getLocalData() != null && handler.getLocalData().getApiConfiguration() != null) {
                // Besides the configuration flag, this requires getCities(false) to hold more than
                // one city; one city or none counts as no picker.
                hasCityPicker = handler.getLocalData().getApiConfiguration().isHasCity() && mListener.getAddressHandler().getCities(false) != null && mListener.getAddressHandler().getCities(false).size() > 1;
            }
        }
        return hasCityPicker;
    }

    /**
     * Returns null after detach or while the handler is missing.
     */
    private CountryLocalData getLocalData() {
        CountryLocalData data = null;
        if (mListener != null) {
            AddressHandler handler = mListener.getAddressHandler();
            if (handler != null) {
                data = handler.getLocalData();
            }
        }
        return data;
    }

    /**
     * Labels are matched by picker type, ignoring case, and read only when the view is created, so
     * later configuration changes do not relabel it.
     */
    private void setPickersLabels() {
        if (ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration() != null) {
            FormConfiguration addressFormConfiguration = ConfigurationStore.getConfiguration().getApiConfiguration().getCustomerAddressConfiguration();
            if (addressFormConfiguration != null) {
                for (FormElement element : addressFormConfiguration.getFormElements()) {
                    if ("district".equalsIgnoreCase(element.getPickerType())) {
                        mDistrictTextView.setCustomHint(element.getLabel());
                    } else if ("city".equalsIgnoreCase(element.getPickerType())) {
                        mCityTextView.setCustomHint(element.getLabel());
                    } else if ("area".equalsIgnoreCase(element.getPickerType())) {
                        mAreaTextView.setCustomHint(element.getLabel());
                    } else if ("address".equalsIgnoreCase(element.getPickerType())) {
                        mPolygonFormElement = element;
                        mAddressTextView.setCustomHint(element.getLabel());
                    }
                }
            }
        }
    }

    /**
     * Values are built as strings, and the TreeMap keeps the keys sorted. With an address picker
     * and a picked address, latitude and longitude are added, area_id comes from the sub-area when
     * one exists, and the address text goes under the form element's field name. Without an
     * address picker, only area_id is added. For a postcode configuration without polygons,
     * "postcode" is read from the area text view.
     */
    public TreeMap<String, String> getParams() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        CountryLocalData data = getLocalData();
        if (data != null) {
            if (data.getCity() != null) {
                params.put("city_id", Integer.toString(data.getCity().getId()));
            }

            if (hasAddressPicker()) {
                if (data.getAddressArea() != null) {
                    params.put("latitude", "" + data.getAddressArea().getLatitudeAsPrimitive());
                    params.put("longitude", "" + data.getAddressArea().getLongitudeAsPrimitive());
                }
                if (data.getSubArea() != null) {
                    params.put("area_id", "" + data.getSubArea().getId());
                }
                if (mPolygonFormElement != null && mAddressTextView != null) {
                    params.put(mPolygonFormElement.getFieldName(), mAddressTextView.getText().toString());
                    // The fields that exist depend on the configuration. getAddressArea is
                    // null-checked here because it is null if no address has been picked yet.
                    if (ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration() != null
                            && ConfigurationStore.getConfiguration().getApiConfiguration().isLocationPostcode()
                            && !TextUtils.equals(mPolygonFormElement.getFieldName(), "address_line1")
                            && data.getAddressArea() != null) {
                        params.put("address_line1", data.getAddressArea().getFormattedAddress());
                    }
                }
            } else if (data.getSubArea() != null) {
                params.put("area_id", "" + data.getSubArea().getId());
            }

            if (data.getApiConfiguration() != null && data.getApiConfiguration().isLocationPostcode() && !data.getApiConfiguration().isLocationPolygons()) {
                if (mAreaTextView != null) {
                    params.put("postcode", mAreaTextView.getText().toString());
                }
            }
        }
        return params;
    }

    private void updateMainAreaFromAddress(final AddressHandler handler) {
        // Applies the pending district only once some main areas are loaded, then clears it so it
        // is used at most once.
        if (mInitialMainAreaAreaId >= 0 && handler.getMainAreas(false) != null && handler.getMainAreas(false).size() > 0) {
            handler.updateSelectedMainAreaWithId(mInitialMainAreaAreaId);
            mInitialMainAreaAreaId = -1;
        }
    }

    private void updateAddress(final Address address, final AddressHandler handler) {
        if (address != null && handler != null) {
            // The city is set unconditionally; the district, sub-area and address area follow only
            // when their pickers exist.
            handler.updateSelectedCityWithId(address.getCityId(), address.getCityName());
            if (hasDistrictPicker()) {
                if (!handler.updateSelectedMainAreaWithId(address.getAreaId())) {
                    // handler is loading the areas; we might need to resume this after the areas are updated
                    mInitialMainAreaAreaId = address.getAreaId();
                }
            }
            // The same converted Area is used as both the sub-area and the address area.
            Area area = address.convertAddress();
            if (hasAreaPicker()) {
                handler.setSelectedSubArea(area, true);
            }
            if (hasAddressPicker()) {
                handler.updateSelectedAddressArea(area, true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key onCreate reads back, so it overrides the argument value after
        // recreation.
        outState.putBoolean(BUNDLE_DISPLAY_LOCATION, mShowLocation);
    }

}
