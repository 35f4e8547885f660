/*
 * Lists Country items as picker type 0. Its single factory takes the current Country and passes no
 * city code and no server label, so only the resource title is supplied. onAttach binds the
 * listener, preferring the parent fragment over the activity. That listener supplies the countries
 * and receives the chosen item. While the view exists, only country-list change events reload the
 * items.
 */
package wl.mx.chilis.android.fragments.pickers.area;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.callbacks.addressHandler.AddressListsChangedEvent;
import wl.mx.chilis.android.data.models.Country;

public class CountryPickerFragment extends ItemPickerFragment<Country> {

    public interface CountryPickerListener {
        void onItemSelected(Country selectedItem);

        ArrayList<Country> getCountries();
    }

    private CountryPickerListener mListener;

    /**
     * Passes null for both the city code and the server title, leaving NEXTGEN_COUNTRY as the only
     * title.
     */
    public static CountryPickerFragment getInstance(
                                Country selectedItem, boolean isLoadingVisibleOnStart) {

        CountryPickerFragment countryPickerFragment = new CountryPickerFragment();
        countryPickerFragment.setArguments(
                getBundleParams(
                        null, selectedItem, null, R.string.NEXTGEN_COUNTRY,
                                isLoadingVisibleOnStart));

        return countryPickerFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The parent fragment is preferred; with no listener, getItems returns null and
        // notifyListener falls back to the base class.
        if (getParentFragment() instanceof CountryPickerListener) {
            try {
                mListener = (CountryPickerListener) getParentFragment();
            } catch (ClassCastException ignored) {
            }


        } else if (activity instanceof CountryPickerListener) {
            try {
                mListener = (CountryPickerListener) activity;
            } catch (ClassCastException ignored) {
            }


        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers only once per view; onDestroyView removes the registration again.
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
     * Reloads the list from the listener instead of reading countries from the event.
     */
    public void onEvent(AddressListsChangedEvent event) {
        if (isValidEvent(event)) {
            setItems(getItems());
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    protected void notifyListener() {
        if (mListener != null) {
            mListener.onItemSelected(mCurrentItem);
        } else {
            super.notifyListener();
        }


    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    protected ArrayList<Country> getItems() {
        return (mListener != null) ? mListener.getCountries() : null;
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    // Only country list changes concern this picker
    private boolean isValidEvent(AddressListsChangedEvent event) {
        return event.type == AddressListsChangedEvent.TYPE_COUNTRY;
    }

}
