/*
 * Lists City items as picker type 2 and uses CityPickerAdapter for its rows. The two factories
 * differ only in whether the current choice is a position or a City, and both pass no city code.
 * onAttach finds the listener that supplies cities and receives selections, preferring the parent
 * fragment over the activity. While the view exists, city-list changes reload the items, and every
 * CityChangedEvent moves the selection.
 */
package wl.mx.chilis.android.fragments.pickers.area;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.adapters.CityPickerAdapter;
import wl.mx.chilis.android.adapters.ItemsPickerAdapter;
import wl.mx.chilis.android.analytics.GTMUtils;
import wl.mx.chilis.android.callbacks.addressHandler.AddressListsChangedEvent;
import wl.mx.chilis.android.callbacks.addressHandler.CityChangedEvent;
import wl.mx.chilis.android.data.models.City;
import wl.mx.chilis.android.data.models.configuration.FormElement;

public class CityPickerFragment extends ItemPickerFragment<City> {

    public interface CityPickerListener {
        void onItemSelected(City selectedItem);

        ArrayList<City> getCities();
    }

    /**
     * Returns the label of the "city" form element, or null when that element is absent;
     * NEXTGEN_CITY is always passed beside it.
     */
    private static String getServerTitle() {
        FormElement element = FormElement.getElementForType("city");
        String title = null;
        if (element != null) {
            title = element.getLabel();
        }
        return title;
    }

    private CityPickerListener mListener;


    public static CityPickerFragment getInstance(
            int selectedItemPosition, boolean isLoadingVisibleOnStart) {

        CityPickerFragment cityPickerFragment = new CityPickerFragment();

        cityPickerFragment.setArguments(
                getBundleParams(
                        null, selectedItemPosition,
                        getServerTitle(), R.string.NEXTGEN_CITY,
                        isLoadingVisibleOnStart));

        return cityPickerFragment;
    }

    public static CityPickerFragment getInstance(City city, boolean isLoadingVisibleOnStart) {

        CityPickerFragment cityPickerFragment = new CityPickerFragment();

        cityPickerFragment.setArguments(
                getBundleParams(
                        null, city,
                        getServerTitle(), R.string.NEXTGEN_CITY,
                        isLoadingVisibleOnStart));

        return cityPickerFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The parent fragment wins over the activity; with neither, items are null and selections
        // use the base notifyListener.
        if (getParentFragment() instanceof CityPickerListener) {
            try {
                mListener = (CityPickerListener) getParentFragment();
            } catch (ClassCastException ignored) {
            }


        } else if (activity instanceof CityPickerListener) {
            try {
                mListener = (CityPickerListener) activity;
            } catch (ClassCastException ignored) {
            }


        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guard keeps a rebuilt view from registering twice, and onDestroyView removes the
        // registration.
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

    public void onEvent(AddressListsChangedEvent event) {
        if (isValidEvent(event)) {
            setItems(getItems());
        }
    }

    /**
     * Unlike list changes, city changes are not filtered by type.
     */
    public void onEvent(CityChangedEvent event) {
        setSelectedItem(event.newCity);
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

    /**
     * Fixed type for this picker, distinct from country 0, district 3 and area 4.
     */
    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void onStart() {
        GTMUtils.pickersCityListDisplay();
        super.onStart();
    }

    @Override
    protected ArrayList<City> getItems() {
        return (mListener != null) ? mListener.getCities() : null;
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    // Only city list changes concern this picker
    private boolean isValidEvent(AddressListsChangedEvent event) {
        return event.type == AddressListsChangedEvent.TYPE_CITY;
    }

    /**
     * The first call creates the CityPickerAdapter and stores it in mAdapter, and later calls
     * reuse that instance.
     */
    @Override
    protected ItemsPickerAdapter<City> getAdapter() {
        if (mAdapter == null) {
            mAdapter = new CityPickerAdapter(this);
        }
        return mAdapter;
    }
}
