/*
 * Lists Area items for one of two roles, chosen by an int type: 4 is the area picker and 3 is the
 * district picker. The factories store the type with the inherited picker arguments, and onCreate
 * restores it before the base setup runs. onAttach takes the parent fragment, or else the
 * activity, as the source of items and the receiver of the selection. EventBus events, received
 * only while the view exists, reload the list or move the selection when their type matches this
 * picker's role.
 */
package wl.mx.chilis.android.fragments.pickers.area;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.analytics.GTMUtils;
import wl.mx.chilis.android.callbacks.addressHandler.AddressListsChangedEvent;
import wl.mx.chilis.android.callbacks.addressHandler.AreaChangedEvent;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.configuration.FormElement;

public class AreasPickerFragment extends ItemPickerFragment<Area> {

    public interface AreaPickerListener {
        void onItemSelected(Area selectedItem, int type);

        ArrayList<Area> getMainAreas();
        ArrayList<Area> getSubAreas();
    }

    private AreaPickerListener mListener;

    // 4: area picker, 3: district picker
    private int mType = 4;

    private static final String BUNDLE_TYPE = "type";


    /**
     * Passes a null Area so that getBundleParams picks the position-based overload.
     */
    public static AreasPickerFragment getInstance(String cityCode,
            int currentPosition, int type, boolean isLoadingVisibleOnStart) {

        AreasPickerFragment areasPickerFragment = new AreasPickerFragment();
        areasPickerFragment.setArguments(
                getBundleParams(
                        cityCode, currentPosition, (Area) null, type, isLoadingVisibleOnStart));

        return areasPickerFragment;
    }

    /**
     * Passes -1 as the position, because the item identifies the current choice.
     */
    public static AreasPickerFragment getInstance(String cityCode,
            Area currentItem, int type, boolean isLoadingVisibleOnStart) {

        AreasPickerFragment areasPickerFragment = new AreasPickerFragment();
        areasPickerFragment.setArguments(
                getBundleParams(
                        cityCode, -1, currentItem, type, isLoadingVisibleOnStart));

        return areasPickerFragment;
    }

    /**
     * Type 3 selects the district title and the "district" form element; any other value selects
     * "area". The form element's label, or null, is passed along with the resource title. Example:
     * type 3 with no current item uses the position overload with NEXTGEN_DISTRICT and then stores
     * 3 under BUNDLE_TYPE.
     */
    private static Bundle getBundleParams(String cityCode, int currentPosition,
            Area currentItem, int type, boolean isLoadingVisibleOnStart) {

        int title = R.string.NEXTGEN_AREA;
        String typeNeeded = "area";

        if (type == 3) {
            title = R.string.NEXTGEN_DISTRICT;
            typeNeeded = "district";
        }
        FormElement serverElement = FormElement.getElementForType(typeNeeded);
        String serverTitle = null;
        if (serverElement != null) {
            serverTitle = serverElement.getLabel();
        }
        Bundle params = (currentItem == null)
                ? getBundleParams(cityCode, currentPosition, serverTitle, title,
                isLoadingVisibleOnStart)
                : getBundleParams(cityCode, currentItem, serverTitle, title,
                        isLoadingVisibleOnStart);
        // If the inherited builder returns null, no type is stored, and onCreate falls back to 4.
        if (params != null) {
            params.putInt(BUNDLE_TYPE, type);
        }
        return params;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The type is read first: super.onCreate lists the items of this type.
        if (getArguments() != null) {
            mType = getArguments().getInt(BUNDLE_TYPE, mType);
        }

        super.onCreate(savedInstanceState);
        getAdapter().setDisplayHeaders(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The parent fragment is preferred over the activity; if neither implements the interface,
        // mListener stays null, getItems returns null, and selections go to the base
        // notifyListener.
        if (getParentFragment() instanceof AreaPickerListener) {
            try {
                mListener = (AreaPickerListener) getParentFragment();
            } catch (ClassCastException ignored) {
            }


        } else if (activity instanceof AreaPickerListener) {
            try {
                mListener = (AreaPickerListener) activity;
            } catch (ClassCastException ignored) {
            }


        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The check stops a second registration when the view is rebuilt; onDestroyView undoes it,
        // so events arrive only while a view exists.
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
     * Reloads the whole list from the listener rather than reading it from the event.
     */
    public void onEvent(AddressListsChangedEvent event) {
        if (isValidEvent(event)) {
            setItems(getItems());
        }
    }

    public void onEvent(AreaChangedEvent event) {
        if (isValidEvent(event)) {
            setSelectedItem(event.newArea);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Sends mType with the item, so one listener serving both pickers can tell an area from a
     * district.
     */
    @Override
    protected void notifyListener() {
        if (mListener != null) {
            mListener.onItemSelected(mCurrentItem, mType);
        } else {
            super.notifyListener();
        }


    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public void onStart() {
        GTMUtils.pickersAreaListDisplay(mCityName);
        super.onStart();
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    /**
     * Pairs type 3 (district) with the main areas and any other type with the sub areas;
     * isValidEvent uses the same pairing for list-change events.
     */
    @Override
    protected ArrayList<Area> getItems() {
        ArrayList<Area> items = null;
        if (mListener != null) {

            if (mType == 3) {
                items = mListener.getMainAreas();
            } else {
                items = mListener.getSubAreas();
            }
        }
        return items;
    }

    // Sub area lists belong to the area picker, main area lists to the district picker
    private boolean isValidEvent(AddressListsChangedEvent event) {
        return (event.type == AddressListsChangedEvent.TYPE_SUB_AREA
                && mType == 4)
                || (event.type == AddressListsChangedEvent.TYPE_DISTRICT
                        && mType == 3);
    }

    /**
     * Uses the same type pairing as the list check, so only the picker whose role matches moves
     * its selection.
     */
    private boolean isValidEvent(AreaChangedEvent event) {
        return (event.type == AreaChangedEvent.TYPE_SUB_AREA
                && mType == 4)
                || (event.type == AreaChangedEvent.TYPE_DISTRICT
                        && mType == 3);
    }
}
