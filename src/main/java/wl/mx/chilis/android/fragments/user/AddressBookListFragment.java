/*
 * Lists the customer's addresses and switches, within the same screen, between that list and an
 * inner address form. Its state (the list, the selected and edited addresses, and the vendor name
 * and id) comes from the getArguments bundle or, after recreation, from the saved state under the
 * same keys, so onSaveInstanceState must write every key that onCreate reads. When no list was
 * passed, onStart fetches one through loadAddresses, and each successful edit or delete fetches it
 * again. A non-null mEditedAddress marks an open form: editAddress sets it, closeEditor clears it,
 * and onCreateView reopens the editor when it survives recreation.
 */
package wl.mx.chilis.android.fragments.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.adapters.AddressBookAdapter;
import wl.mx.chilis.android.custom.fragments.ActionBarFragment;
import wl.mx.chilis.android.custom.views.FoodPandaButton;
import wl.mx.chilis.android.data.models.Address;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.DeleteUserAddress;
import wl.mx.chilis.android.net.requests.EditUserAddress;
import wl.mx.chilis.android.net.requests.GetCustomerAddressesRequest;
import wl.mx.chilis.android.utils.TranslationUtils;

/**
 * The customer's address book. For a vendor (checkout) a tap returns the address as
 * "selected_address"; otherwise a tap edits it. A long tap offers edit and delete.
 */
public class AddressBookListFragment extends ActionBarFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener {

    /**
     * Public because the caller reads the chosen Address from the result Intent under this key.
     */
    public static final String RESULT_SELECTED_ADDRESS = "selected_address";
    private static final String BUNDLE_ADDRESSES = "addresses";
    private static final String BUNDLE_SELECTED = "current_address";
    private static final String BUNDLE_VENDOR_NAME = "vendor_name";
    private static final String BUNDLE_VENDOR_ID = "vendor_id";
    private static final String BUNDLE_EDITED = "edited_address";

    /**
     * Stays null until a list is passed, restored or loaded; onStart uses null to decide whether
     * to fetch.
     */
    private ArrayList<Address> mAddresses;
    private Address mSelectedAddress;
    /**
     * Address whose form is open, or null while the list is shown; it is saved in the state so a
     * recreated screen reopens the editor.
     */
    private Address mEditedAddress;
    private String mVendorName;
    private int mVendorId;
    private AddressBookAdapter mAdapter;
    private ListView mListView;
    /**
     * Visible only while the editor is open; showEditor always sets them opposite to the list.
     */
    private View mEditFrame;
    private View mSaveButton;

    /**
     * @param deliverable addresses to list; null loads them from the server
     * @param vendorId    the vendor the address is chosen for, 0 for none
     */
    public static Bundle getArguments(ArrayList<Address> deliverable, Address selected, String vendorName, int vendorId) {
        Bundle bundle = new Bundle();
        // Without this key, onCreate reads a null list and onStart then loads it from the server.
        if (deliverable != null) {
            bundle.putParcelableArrayList(BUNDLE_ADDRESSES, deliverable);
        }
        bundle.putParcelable(BUNDLE_SELECTED, selected);
        bundle.putString(BUNDLE_VENDOR_NAME, vendorName);
        bundle.putInt(BUNDLE_VENDOR_ID, vendorId);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved state replaces the arguments entirely, which works because
        // onSaveInstanceState writes every key read here.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null) {
            mAddresses = args.getParcelableArrayList(BUNDLE_ADDRESSES);
            mSelectedAddress = args.getParcelable(BUNDLE_SELECTED);
            mVendorName = args.getString(BUNDLE_VENDOR_NAME);
            mVendorId = args.getInt(BUNDLE_VENDOR_ID);
            mEditedAddress = args.getParcelable(BUNDLE_EDITED);
        }
        // Selecting mode is fixed here from mVendorId, and the adapter lives as long as the
        // fragment, so a recreated view reuses it.
        mAdapter = new AddressBookAdapter(isSelecting(), mVendorName);
        mAdapter.setAddresses(mAddresses);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_book, container, false);
        mListView = (ListView) view.findViewById(R.id.addressList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mEditFrame = view.findViewById(R.id.addressEditFrame);
        FoodPandaButton saveButton = (FoodPandaButton) view.findViewById(R.id.saveAddressButton);
        saveButton.setCustomText(R.string.NEXTGEN_SAVE);
        saveButton.setOnClickListener(this);
        mSaveButton = saveButton;
        // The current address is checked only when the adapter finds it; a negative position means
        // it is not in the list.
        if (mSelectedAddress != null && mAdapter.getItemPosition(mSelectedAddress) >= 0) {
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mListView.setItemChecked(mAdapter.getItemPosition(mSelectedAddress), true);
        }
        // Restores list-or-editor visibility from mEditedAddress, which may have come from the
        // saved state.
        showEditor(mEditedAddress != null);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetches only when no list was passed or saved; once loaded, mAddresses is non-null, so
        // later onStart calls do not fetch again.
        if (mAddresses == null) {
            loadAddresses();
        }
    }

    private boolean isSelecting() {
        // A vendor id of 0, as for getArguments with no vendor, means tapping edits rather than
        // selects.
        return mVendorId > 0;
    }

    private void loadAddresses() {
        startLocalRequest(new GetCustomerAddressesRequest(mVendorId, this, new VolleyListener<ArrayList<Address>>() {
            @Override
            public void onResponse(ArrayList<Address> response) {
                // A null response becomes an empty list, so mAddresses is never null afterwards
                // and onStart will not refetch.
                mAddresses = response != null ? response : new ArrayList<Address>();
                mAdapter.setAddresses(mAddresses);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item at the tapped position is ignored.
        Address address = mAdapter.getItem(position);
        if (address == null) {
            return;
        }
        if (isSelecting()) {
            Intent data = new Intent();
            data.putExtra(RESULT_SELECTED_ADDRESS, address);
            // The result goes to the hosting activity, which finishes so that its caller receives
            // the address under RESULT_SELECTED_ADDRESS.
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        } else {
            editAddress(address);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Address address = mAdapter.getItem(position);
        if (address != null) {
            TranslationUtils translation = TranslationUtils.getInstance();
            // The order matters: the dialog maps index 0 to edit and any other index to delete.
            String[] items = { translation.loadString(getActivity(), null, null, R.string.NEXTGEN_EDIT),
                    translation.loadString(getActivity(), null, null, R.string.NEXTGEN_DELETE) };
            new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        editAddress(address);
                    } else {
                        deleteAddress(address);
                    }
                }
            }).show();
        }
        // Returning true consumes the long press, so no normal click follows; with no address the
        // press is not consumed.
        return address != null;
    }

    private void editAddress(Address address) {
        // Set before the form is added, so that closeEditor and onClick both see an open form.
        mEditedAddress = address;
        // The form goes into the edit container, where getAddressForm finds it again by container
        // id.
        addInnerFragment(R.id.addressEditContainer, AddressFormFragment.getInstance(address, true), false);
        showEditor(true);
    }

    private void showEditor(boolean show) {
        // May run before onCreateView, while the views are still null; onCreateView then applies
        // the state itself.
        if (mListView != null) {
            mListView.setVisibility(show ? View.GONE : View.VISIBLE);
            mEditFrame.setVisibility(show ? View.VISIBLE : View.GONE);
            mSaveButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Closes the address form, if open. Returns whether it was open, so Back can close it first.
     */
    public boolean closeEditor() {
        // Whether the form was open comes from mEditedAddress, not from the presence of the child
        // fragment.
        boolean wasOpen = mEditedAddress != null;
        mEditedAddress = null;
        AddressFormFragment form = getAddressForm();
        if (form != null) {
            new SafeTransaction(getChildFragmentManager()).remove(form).commit();
        }
        showEditor(false);
        return wasOpen;
    }

    private AddressFormFragment getAddressForm() {
        return (AddressFormFragment) getChildFragmentManager().findFragmentById(R.id.addressEditContainer);
    }

    @Override
    public void onClick(View v) {
        AddressFormFragment form = getAddressForm();
        // Saves only if the form exists, an address is being edited, and validateInputs accepts
        // the form's fields; otherwise the click does nothing.
        if (v.getId() == R.id.saveAddressButton && form != null && mEditedAddress != null
                && BaseAccountFragment.validateInputs((ViewGroup) form.getView())) {
            // The form's params become the JSON body for the edited address's id.
            new EditUserAddress(mEditedAddress.getId(), new JSONObject(form.getParams()), this, new VolleyListener<Address>() {
                @Override
                public void onResponse(Address response) {
                    // On success the form closes and the list is refetched, so it shows the
                    // server's version of the address.
                    closeEditor();
                    loadAddresses();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }).withLoadingForced().start();
        }
    }

    private void deleteAddress(Address address) {
        new DeleteUserAddress(address.getId(), this, new VolleyListener<Void>() {
            @Override
            public void onResponse(Void response) {
                // The list is refetched rather than the item removed locally.
                loadAddresses();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }).withLoadingForced().start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null list is not saved, so the recreated fragment loads it again in onStart.
        if (mAddresses != null) {
            outState.putParcelableArrayList(BUNDLE_ADDRESSES, mAddresses);
        }
        outState.putParcelable(BUNDLE_SELECTED, mSelectedAddress);
        outState.putString(BUNDLE_VENDOR_NAME, mVendorName);
        outState.putInt(BUNDLE_VENDOR_ID, mVendorId);
        outState.putParcelable(BUNDLE_EDITED, mEditedAddress);
    }

    @Override
    public String getTitle(Context context) {
        return TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_ADDRESS_BOOK);
    }

    @Override
    protected String getScreenName() {
        return "Address Book Screen";
    }
}
