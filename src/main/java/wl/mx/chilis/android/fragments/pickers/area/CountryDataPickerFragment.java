/*
 * Runs a dialog holding a ViewPager whose pages ask this fragment for their lists and report
 * choices back through the picker listener interfaces. getInstance keeps the source handler in a
 * field and the mode flags in arguments. onCreate turns them into the working handler, either new
 * or restored from saved state. Each onItemSelected writes into that handler, sets mChanged when
 * the choice is new, and calls goToNextPage. goToNextPage refreshes the adapter and either
 * advances a page or calls finishSelection. Loading callbacks and EventBus events from the handler
 * keep the pages current, and onDismiss reports choices when the dialog closes before the last
 * page.
 */
package wl.mx.chilis.android.fragments.pickers.area;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.adapters.CountryDataPickerAdapter;
import wl.mx.chilis.android.analytics.TrackingMaster;
import wl.mx.chilis.android.callbacks.addressHandler.AddressHandlerEvent;
import wl.mx.chilis.android.custom.fragments.FPDialogFragment;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.City;
import wl.mx.chilis.android.data.models.Country;
import wl.mx.chilis.android.data.models.CountryLocalData;
import wl.mx.chilis.android.data.models.Language;
import wl.mx.chilis.android.utils.AddressHandler;
import wl.mx.chilis.android.utils.Utils;

/**
 * Pager of the location pickers (country, language, city, district, area, address). It works on a
 * copy of the given address handler: each choice goes into the copy and moves to the next page,
 * and after the last page the copy is handed to the listener, which accepts it (the dialog closes)
 * or not (it stays open).
 */
public class CountryDataPickerFragment extends FPDialogFragment implements Listeners.FPLoadingListener,
        CountryPickerFragment.CountryPickerListener, LanguagePickerFragment.LanguagePickerListener,
        CityPickerFragment.CityPickerListener, AreasPickerFragment.AreaPickerListener,
        PolygonPickerFragment.PolygonAreaPickerListener {

    /**
     * Implemented by a parent fragment, found in onAttach, or given through
     * setAddressSelectedListener, which takes precedence.
     */
    public interface CountryDataPickerListener {
        /**
         * @param changed true when the selection should be acted upon: always after the last page
         *                in search mode, otherwise only when a choice changed the location
         * @return true to accept the selection and close the picker
         */
        boolean onItemSelected(AddressHandler handler, boolean changed);
    }

    /**
     * The first three keys are arguments; the last two hold saved instance state.
     */
    private static final String BUNDLE_SEARCH_MODE = "search_mode";
    private static final String BUNDLE_FIRST_VISIBLE = "first_visible";
    private static final String BUNDLE_ALLOWED_PICKERS = "allowed_pickers";
    private static final String BUNDLE_HANDLER = "address_handler";
    private static final String BUNDLE_CHANGED = "changed";

    /**
     * Set only by getInstance and kept in neither arguments nor saved state; onCreate reads it
     * only when no saved handler was restored.
     */
    private AddressHandler mSourceHandler;
    /**
     * The handler every choice is written into and the one passed to the listener; it is parceled
     * in onSaveInstanceState.
     */
    private AddressHandler mAddressHandler;
    private CountryDataPickerListener mListener;
    /**
     * Keeps onAttach from replacing an explicitly set listener with the parent fragment.
     */
    private boolean mIsListenerSet;
    private CountryDataPickerAdapter mAdapter;
    private ViewPager mViewPager;
    private boolean mSearchMode;
    /**
     * A picker type, not a page position; the adapter maps it to a position.
     */
    private int mFirstVisible;
    private int[] mAllowedPickers;
    /**
     * Sticky: it becomes true once any choice differs from the handler's data, and it survives
     * recreation through saved state.
     */
    private boolean mChanged;
    /**
     * True once the listener accepted the selection or onDismiss already reported it, so onDismiss
     * never reports twice.
     */
    private boolean mFinished;

    public static CountryDataPickerFragment getInstance(AddressHandler handler, boolean searchMode, int firstVisiblePicker) {
        return getInstance(handler, searchMode, firstVisiblePicker, null);
    }

    /**
     * @param searchMode         true from the home search: finishing the last page asks for a search
     * @param firstVisiblePicker picker type shown first (0 country ... 5 address)
     * @param allowedPickers     picker types to show, null for all
     */
    public static CountryDataPickerFragment getInstance(AddressHandler handler, boolean searchMode, int firstVisiblePicker,
            int[] allowedPickers) {
        CountryDataPickerFragment fragment = new CountryDataPickerFragment();
        // Kept in a field rather than the arguments, so the handler only reaches onCreate of this
        // very instance.
        fragment.mSourceHandler = handler;
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_SEARCH_MODE, searchMode);
        args.putInt(BUNDLE_FIRST_VISIBLE, firstVisiblePicker);
        args.putIntArray(BUNDLE_ALLOWED_PICKERS, allowedPickers);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checked on every attach, so after recreation the listener is found again from the parent
        // fragment.
        if (!mIsListenerSet && getParentFragment() instanceof CountryDataPickerListener) {
            mListener = (CountryDataPickerListener) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
        if (getArguments() != null) {
            mSearchMode = getArguments().getBoolean(BUNDLE_SEARCH_MODE);
            mFirstVisible = getArguments().getInt(BUNDLE_FIRST_VISIBLE);
            mAllowedPickers = getArguments().getIntArray(BUNDLE_ALLOWED_PICKERS);
        }
        // Restoring the saved handler keeps choices made before a recreation, and mChanged comes
        // back with it so finishing still reports the change.
        if (savedInstanceState != null) {
            mChanged = savedInstanceState.getBoolean(BUNDLE_CHANGED);
            mAddressHandler = savedInstanceState.getParcelable(BUNDLE_HANDLER);
            if (mAddressHandler != null) {
                // Only the local data survives the parcel; the lists are loaded again.
                mAddressHandler.tryLoadingData();
            }
        }
        // First creation: the working handler is built from the source handler, so choices stay
        // off the source until the listener receives them.
        if (mAddressHandler == null) {
            mAddressHandler = new AddressHandler(mSourceHandler, false, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_country_data_picker, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.countryDataPager);
        mAdapter = new CountryDataPickerAdapter(getChildFragmentManager(), mAddressHandler, mAllowedPickers, mFirstVisible);
        mViewPager.setAdapter(mAdapter);
        // Only on first creation; after recreation the pager restores its own page. A negative
        // position, for a picker type without a page, is skipped and the pager stays on its first
        // page.
        if (savedInstanceState == null) {
            int position = mAdapter.getItemPosition(mFirstVisible);
            if (position >= 0) {
                mViewPager.setCurrentItem(position, false);
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // EventBus refuses a subscriber that registers twice, so registration is checked first;
        // onDestroyView undoes both this and the loading listener.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Lets the handler's loading callbacks reach showLoading and hideLoading while the view
        // exists.
        mAddressHandler.addLoadingListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            // Back goes to the shown page first, which closes its search header.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Looks the page up by the tag format FragmentPagerAdapter gives its pages. If
                    // no page is found, or the page is not a key listener, false is returned and
                    // the dialog handles the key as usual.
                    Fragment page = mViewPager == null ? null : getChildFragmentManager().findFragmentByTag(
                            "android:switcher:" + mViewPager.getId() + ":" + mViewPager.getCurrentItem());
                    return page instanceof DialogInterface.OnKeyListener
                            && ((DialogInterface.OnKeyListener) page).onKey(dialog, keyCode, event);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A pager has no height of its own, so the dialog is given most of the screen.
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Integer math rounds down; for example, a 1920 px high screen gives 1920 * 4 / 5 =
            // 1536 px.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDisplayMetrics().heightPixels * 4 / 5);
        }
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_CHANGED, mChanged);
        // Saves the current choices; onCreate reloads the handler's lists from this parcel.
        outState.putParcelable(BUNDLE_HANDLER, mAddressHandler);
    }

    /**
     * Any change of this handler's data may add or remove pages.
     */
    public void onEvent(AddressHandlerEvent event) {
        // Only events whose currentInstanceCount equals this handler's are taken, and pages are
        // rebuilt only once the adapter exists.
        if (mAdapter != null && event.currentInstanceCount == mAddressHandler.getCurrentInstanceCount()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public AddressHandler getAddressHandler() {
        return mAddressHandler;
    }

    public void setAddressSelectedListener(CountryDataPickerListener listener) {
        mListener = listener;
        mIsListenerSet = true;
    }

    /**
     * Moves past the page of the given picker type, or finishes when it was the last page.
     */
    private void goToNextPage(int pickerType) {
        // Before onCreateView there are no pages to move through, so nothing happens.
        if (mAdapter == null) {
            return;
        }
        // Refreshing first makes the count include pages added or removed by the choice just made.
        mAdapter.notifyDataSetChanged();
        // A type without a page gives a negative position, so next is 0 or less and the selection
        // finishes. Example: with three pages and the city page at position 1, next is 2 and the
        // pager moves; at position 2, next is 3, which equals the count, so the selection
        // finishes.
        int next = mAdapter.getItemPosition(pickerType) + 1;
        if (next > 0 && next < mAdapter.getCount()) {
            mViewPager.setCurrentItem(next, true);
        } else {
            finishSelection();
        }
    }

    private void finishSelection() {
        // No listener counts as accepted and the dialog closes. In search mode the changed flag is
        // always true, so a search is always asked for.
        mFinished = mListener == null || mListener.onItemSelected(mAddressHandler, mSearchMode || mChanged);
        if (mFinished) {
            // dismissAllowingStateLoss does not throw when the state has already been saved.
            dismissAllowingStateLoss();
        }
    }

    /**
     * Closing the picker midway in search mode still hands over what was chosen, without a search.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Skipped on a configuration change, where the dialog comes back with the saved handler,
        // and when the last page has already reported.
        if (!mFinished && mSearchMode && mChanged && mListener != null && getActivity() != null
                && !getActivity().isChangingConfigurations()) {
            mFinished = true;
            // false asks for no search; the return value is ignored since the dialog is already
            // closing.
            mListener.onItemSelected(mAddressHandler, false);
        }
    }

    private String getCityName() {
        CountryLocalData data = mAddressHandler.getLocalData();
        // Returns null without local data or a city; used only for tracking.
        return data != null && data.getCity() != null ? data.getCity().getName() : null;
    }

    @Override
    public ArrayList<Country> getCountries() {
        return mAddressHandler.getCountries(false);
    }

    @Override
    public void onItemSelected(Country item) {
        CountryLocalData data = mAddressHandler.getLocalData();
        // A different country, missing local data, or a country whose data is not loaded triggers
        // updateCountryData. Picking the same country again therefore reloads it while
        // isCountryDataLoaded is false. A null item skips the update but still moves on.
        if (item != null && (data == null || data.getCountry() == null || !data.getCountry().getCode().equals(item.getCode())
                || !mAddressHandler.isCountryDataLoaded())) {
            mAddressHandler.updateCountryData(item);
            mChanged = true;
        }
        goToNextPage(0);
    }

    @Override
    public ArrayList<Language> getLanguages() {
        CountryLocalData data = mAddressHandler.getLocalData();
        // Returns null when there is no local data or no API configuration.
        return data != null && data.getApiConfiguration() != null ? data.getApiConfiguration().getLanguages() : null;
    }

    @Override
    public void onItemSelected(Language item) {
        CountryLocalData data = mAddressHandler.getLocalData();
        // A language change alone leaves mChanged as it was.
        if (item != null && data != null && !item.equals(data.getLanguage())) {
            mAddressHandler.updateCountryLanguage(item);
        }
        goToNextPage(1);
    }

    @Override
    public ArrayList<City> getCities() {
        return mAddressHandler.getCities(false);
    }

    @Override
    public void onItemSelected(City item) {
        CountryLocalData data = mAddressHandler.getLocalData();
        if (item != null && data != null) {
            // isNew goes to setSelectedCity as well. The |= keeps an earlier change even when this
            // city equals the stored one. Tracking runs even for the same city.
            boolean isNew = !item.equals(data.getCity());
            mAddressHandler.setSelectedCity(item, isNew);
            mChanged |= isNew;
            TrackingMaster.pickersCityListSelection(item.getName());
        }
        goToNextPage(2);
    }

    @Override
    public ArrayList<Area> getMainAreas() {
        return mAddressHandler.getMainAreas(false);
    }

    @Override
    public ArrayList<Area> getSubAreas() {
        return mAddressHandler.getAreas(false);
    }

    /**
     * type 3 is a district (main area), 4 an area (sub area).
     */
    @Override
    public void onItemSelected(Area item, int type) {
        CountryLocalData data = mAddressHandler.getLocalData();
        if (item != null && data != null) {
            boolean isNew;
            // Any type other than 3 takes the sub-area branch, and goToNextPage then uses that
            // same type.
            if (type == 3) {
                isNew = !Utils.areObjectsEqual(item, data.getMainArea());
                mAddressHandler.setSelectedMainArea(item, isNew);
            } else {
                isNew = !Utils.areObjectsEqual(item, data.getSubArea());
                mAddressHandler.setSelectedSubArea(item, isNew);
            }
            mChanged |= isNew;
            TrackingMaster.pickersAreaListSelection(getCityName(), item.toString());
        }
        goToNextPage(type);
    }

    /**
     * From the address page (5) or, where areas go by postcode, the postcode page (4).
     */
    @Override
    public void onItemSelected(Area area) {
        if (area == null) {
            return;
        }
        // If the adapter has no address page, its position is negative and never matches, so the
        // area is treated as a sub area.
        if (mViewPager != null && mViewPager.getCurrentItem() == mAdapter.getItemPosition(5)) {
            mAddressHandler.setPolygonArea(area);
            // A polygon area always counts as a change, even if it equals the current one.
            mChanged = true;
            TrackingMaster.pickersAddressSelection(getCityName(), area.toString());
            goToNextPage(5);
        } else {
            onItemSelected(area, 4);
        }
    }

    @Override
    public void showLoading(boolean forced, int messageId) {
        setChildrenLoading(true, forced, messageId);
    }

    @Override
    public void hideLoading(boolean forced, int messageId) {
        setChildrenLoading(false, forced, messageId);
    }

    /**
     * The pages show the loading in their headers; pages made later start with the current state.
     */
    private void setChildrenLoading(boolean show, boolean forced, int messageId) {
        if (mAdapter != null) {
            mAdapter.setShowLoading(show);
        }
        // isAdded guards getChildFragmentManager, which throws before attach. getFragments may
        // return null. Only pages that exist now are updated here.
        if (isAdded() && getChildFragmentManager().getFragments() != null) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof Listeners.FPLoadingListener) {
                    if (show) {
                        ((Listeners.FPLoadingListener) fragment).showLoading(forced, messageId);
                    } else {
                        ((Listeners.FPLoadingListener) fragment).hideLoading(forced, messageId);
                    }
                }
            }
        }
    }
}
