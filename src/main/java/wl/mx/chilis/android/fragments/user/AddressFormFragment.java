/*
 * Hosts an address form made of two parts: a nested AddressFragment in the area frame and a list
 * of extra fields built from the customer-address form configuration, both pre-filled from the
 * address passed in the arguments. Both parts share one AddressHandler. It is the shared instance
 * when the parent fragment reports a vendor id above zero, and otherwise a local one kept across
 * recreation in the saved state. Area picks made in the country-data picker dialog arrive through
 * onItemSelected. With a vendor, a changed area is first checked by a server request, and a
 * positive answer copies the picker's data into the handler and closes the dialog. getParams
 * merges the nested fragment's values with the extra fields for submission.
 */
package wl.mx.chilis.android.fragments.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;

import java.util.Map;
import java.util.TreeMap;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.analytics.GTMUtils;
import wl.mx.chilis.android.data.models.Address;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.configuration.FormConfiguration;
import wl.mx.chilis.android.fragments.address.AddressFragment;
import wl.mx.chilis.android.fragments.pickers.area.CountryDataPickerFragment;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.ValidateAreaForVendorRequest;
import wl.mx.chilis.android.utils.AddressHandler;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.TranslationUtils;
import wl.mx.chilis.android.utils.Utils;

/**
 * Parent fragments that implement NewAddressListener supply the vendor id that switches on area
 * validation, and they are told when the selected area changes.
 */
public class AddressFormFragment extends BaseAccountFragment implements
        AddressFragment.AreaFragmentListener, CountryDataPickerFragment.CountryDataPickerListener {

    private static final String BUNDLE_SAVED_LOCAL_DATA = "local_data";
    private static final String COUNTRY_PICKER_TAG = "countryPicker";
    private static final String ARGUMENT_ADDRESS_TO_EDIT = "address_to_edit";
    private static final String BUNDLE_HIDDEN_TITLE = "hidden_title";

    /**
     * Holds the selected area data and is handed to the nested fragment and the picker through
     * getAddressHandler; it must be set in onCreate before onViewCreated registers this fragment
     * as its loading listener.
     */
    protected AddressHandler mAddressHandler;
    /**
     * Address being edited, or null for a new address; it pre-fills both the nested
     * AddressFragment and the extra fields.
     */
    protected Address mCurrentAddress;
    private ViewGroup mAdditionalAddressFieldsContainer;
    private boolean mIsTitleHidden = false;

    /**
     * Create instance with address pre filled in the form.
     */
    public static AddressFormFragment getInstance(Address addressToEdit, boolean hideTitle) {
        AddressFormFragment fragment = new AddressFormFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGUMENT_ADDRESS_TO_EDIT, addressToEdit);
        bundle.putBoolean(BUNDLE_HIDDEN_TITLE, hideTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            mCurrentAddress = getArguments().getParcelable(ARGUMENT_ADDRESS_TO_EDIT);
            mIsTitleHidden = getArguments().getBoolean(BUNDLE_HIDDEN_TITLE);
        }

        // A vendor id above zero means the shared handler is used and nothing is restored from the
        // saved state, even though onSaveInstanceState still writes it.
        if(getVendorId() > 0) {
            mAddressHandler = AddressHandler.getInstance();
        } else {
            if(savedInstanceState == null) {
                mAddressHandler = new AddressHandler(null, false, false);
            } else {
                mAddressHandler = savedInstanceState.getParcelable(BUNDLE_SAVED_LOCAL_DATA);
            }
        }

        // The nested fragment is added only on first creation; after recreation the child fragment
        // manager restores it, and adding it again would put a second copy in the same frame.
        if(savedInstanceState == null) {
            AddressFragment fragment = AddressFragment.getInstance(mCurrentAddress, false);
            addInnerFragment(R.id.areaFrame, fragment, false);
        }
    }

    /**
     * Returns -1 when the parent does not implement NewAddressListener, so callers treat only
     * values above zero as a vendor.
     */
    private int getVendorId() {
        int vendorId = -1;
        if(getParentFragment() instanceof NewAddressListener) {
            vendorId = ((NewAddressListener)getParentFragment()).getVendorId();
        }
        return vendorId;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_form, container, false);

        mAdditionalAddressFieldsContainer = (ViewGroup)view.findViewById(R.id.additionalAddressFormContainer);

        // The map stays null for a new address, which makes buildUserDataForm leave the fields
        // empty and fill in the default country code.
        Map<String, String> map = null;
        if (mCurrentAddress != null) map = mCurrentAddress.getFieldsAsMap();

        // Without a loaded configuration, conf stays null and no extra fields are built.
        FormConfiguration conf = null;
        if (ConfigurationStore.getConfiguration() != null &&
                ConfigurationStore.getConfiguration().getApiConfiguration() != null) {
            conf = ConfigurationStore.getConfiguration()
                    .getApiConfiguration().getCustomerAddressConfiguration();
        }
        buildUserDataForm(mAdditionalAddressFieldsContainer, conf, map, savedInstanceState);

        if(mIsTitleHidden) view.findViewById(R.id.addressTextView).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration is paired with removal in onDestroyView, so the handler does not keep this
        // fragment as a listener past the life of its view.
        mAddressHandler.addLoadingListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAddressHandler.removeLoadingListener(this);
    }

    /**
     * Receives the vendor area check started in validateArea; the picker dialog stays open until a
     * positive answer arrives.
     */
    private VolleyListener<Boolean> mValidateAreaRequest = new VolleyListener<Boolean>() {
        @Override
        public void onResponse(Boolean response) {
            // A null answer is handled like a refusal.
            if(response != null && response) {
                if(getChildFragmentManager() != null) {
                    CountryDataPickerFragment fragment =
                            (CountryDataPickerFragment) getChildFragmentManager().findFragmentByTag(COUNTRY_PICKER_TAG);
                    if(fragment != null) {
                        // The picker edited its own handler, and its data is copied in only now;
                        // its listener is cleared before dismissing so no further selections reach
                        // this fragment.
                        updateLocalData(fragment.getAddressHandler());
                        fragment.setAddressSelectedListener(null);
                        fragment.dismissAllowingStateLoss();
                    }
                }
            } else {
                Utils.showToast(getActivity(), R.string.NEXTGEN_RESTAURANT_DOESNT_DELIVER_TO_LOCATION);
                GTMUtils.xORestaurantDoesntDeliver(TranslationUtils.getInstance()
                        .loadString(getActivity(), null, null, R.string.NEXTGEN_RESTAURANT_DOESNT_DELIVER_TO_LOCATION));
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }
    };

    /**
     * Copies the given handler into mAddressHandler and tells the parent about the area only when
     * it really changed. Passing mAddressHandler itself does nothing. If either handler has no
     * local data, hasNewArea stays false and the parent is not notified.
     */
    private void updateLocalData(AddressHandler handler) {
        if(mAddressHandler != handler) {
            boolean hasNewArea = false;
            if(mAddressHandler.getLocalData() != null && handler.getLocalData() != null) {
                Area currentArea = mAddressHandler.getLocalData().getSelectedArea();
                // For example, a current area A and a picked area B set hasNewArea; picking A
                // again leaves it false.
                if (!Utils.areObjectsEqual(handler.getLocalData().getSelectedArea(), currentArea)) {
                    hasNewArea = true;
                } else {
                    hasNewArea = false;
                }
            }
            // The area comparison has to happen before this copy, because afterwards both handlers
            // hold the same area.
            mAddressHandler.initWithHandler(handler);
            if (hasNewArea && getParentFragment() instanceof NewAddressListener) {
                ((NewAddressListener) getParentFragment()).onAreaUpdated(mAddressHandler.getLocalData().getSelectedArea());
            }
        }
    }

    /**
     * Returns true without a vendor, or when the area equals the current one. Otherwise it returns
     * false and, for a non-null area, starts the asynchronous check, so the handler is updated
     * later by mValidateAreaRequest rather than by the caller. Requires mAddressHandler to have
     * local data.
     */
    private boolean validateArea(Area area) {
        boolean isValid = true;
        Area currentArea = mAddressHandler.getLocalData().getSelectedArea();
        int vendorId = getVendorId();
        if(vendorId > 0 && (currentArea == null || !currentArea.equals(area))) {
            isValid = false;
            if(area != null) {
                ValidateAreaForVendorRequest request =
                        new ValidateAreaForVendorRequest(vendorId, area, this, mValidateAreaRequest);
                request.withLoadingForced().start();
            }
        }
        return isValid;
    }

    /**
     * Values from the nested fragment come first and the extra fields are added after them, so an
     * extra field with the same key replaces the nested value.
     */
    public TreeMap<String, String> getParams() {
        TreeMap<String, String> params = null;
            AddressFragment fragment = (AddressFragment)
                    getChildFragmentManager().findFragmentById(R.id.areaFrame);
            if(fragment != null) {
                params = fragment.getParams();
            }
        // Covers a missing child fragment or one that returned null, so the extra fields always
        // have a map to go into.
        if(params == null) {
            params = new TreeMap<>();
        }
        addDataToMap(mAdditionalAddressFieldsContainer, params);
        return params;
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public void showRestaurants() {}

    @Override
    public void locateUser() {}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The field values are saved by the superclass call; the handler is added under its own
        // key for onCreate to read back.
        outState.putParcelable(BUNDLE_SAVED_LOCAL_DATA, mAddressHandler);
    }

    @Override
    public AddressHandler getAddressHandler() {
        return mAddressHandler;
    }

    @Override
    public void showPicker(int picker) {
        CountryDataPickerFragment fr =
                (CountryDataPickerFragment) getChildFragmentManager().findFragmentByTag(COUNTRY_PICKER_TAG);
        // The tag lookup keeps a second picker from opening while one is already shown.
        if (fr == null) {
            fr = CountryDataPickerFragment.getInstance(
                    mAddressHandler,
                    false,
                    picker,
                    new int[]{2, 3, 4, 5});
            showDialogFragment(fr, COUNTRY_PICKER_TAG, getChildFragmentManager());
        }
    }

    @Override
    public boolean onItemSelected(AddressHandler handler, boolean addressChanged) {
        boolean isValid = true;
        if(handler != null && addressChanged) {
            Area newArea = handler.getLocalData().getSelectedArea();
            isValid = validateArea(newArea);
            if(isValid) updateLocalData(handler);
        }
        return isValid;
    }

    /**
     * Implemented by the parent fragment to supply the vendor id and to receive area changes.
     */
    public interface NewAddressListener {
        public int getVendorId();
        public void onAreaUpdated(Area area);
    }
}
