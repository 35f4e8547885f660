/*
 * Shows the vendors of one area as a sortable, filterable list with a search overlay, and opens
 * the restaurant screen when a vendor is picked. Vendors come from the splash screen's static list
 * or from a GetVendorsRequest started in onStart. Every new list passes through setVendors, which
 * sorts a copy into the main adapter, gives the unsorted list to the search adapter and may
 * reinitialise the shared VendorFilterHandler singleton. Filter and sort changes arrive as
 * EventBus events while the view exists. onStart reloads when the configured area or language
 * differs from the one the list was loaded for, and a list with a single vendor opens that
 * restaurant at once, then closes the list on the next onStart.
 */
package wl.mx.chilis.android.fragments.restaurant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.RestaurantActivity;
import wl.mx.chilis.android.activities.SplashScreenActivity;
import wl.mx.chilis.android.adapters.SearchViewAdapter;
import wl.mx.chilis.android.adapters.VendorsListAdapter;
import wl.mx.chilis.android.analytics.GTMUtils;
import wl.mx.chilis.android.analytics.TrackingMaster;
import wl.mx.chilis.android.callbacks.VendorsListAdapterListener;
import wl.mx.chilis.android.callbacks.filters.CuisineChangedEvent;
import wl.mx.chilis.android.callbacks.filters.FiltersClearedEvent;
import wl.mx.chilis.android.callbacks.filters.QuickFilterChangedEvent;
import wl.mx.chilis.android.callbacks.filters.SortChangedEvent;
import wl.mx.chilis.android.custom.fragments.HomePageFragment;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.CountryLocalData;
import wl.mx.chilis.android.data.models.vendors.FoodCharacteristic;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.fragments.tutorial.HelpDialogFragment;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.GetVendorsMetaData;
import wl.mx.chilis.android.net.requests.GetVendorsRequest;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.NavigationUtils;
import wl.mx.chilis.android.utils.RateAppUtils;
import wl.mx.chilis.android.utils.TranslationUtils;
import wl.mx.chilis.android.utils.Utils;
import wl.mx.chilis.android.utils.VendorFilterHandler;

/**
 * Displays the list of restaurants
 */
public class RestaurantsListFragment extends HomePageFragment
        implements View.OnClickListener, SearchView.OnQueryTextListener,
        AdapterView.OnItemClickListener, VendorsListAdapterListener {

    public static final String TAG = "RestaurantsListFragment";

    /**
     * Bundle keys for state written in onSaveInstanceState and read back in onCreate; the current
     * area itself is stored under the same "a" key that the arguments and the restaurant intent
     * use.
     */
    private static final String BUNDLE_FILTER_HANDLER = "filter_handler";
    private static final String BUNDLE_SAVED_AREA = "saved_area";
    private static final String BUNDLE_INITIAL_LANGUAGE = "initial_language";

    /**
     * Area whose vendors are listed; taken from the "a" argument or saved state, else from the
     * configuration's selected area, and replaced by onArgumentsChanged or by a configuration
     * change seen in onStart.
     */
    private Area mArea;
    /**
     * Configuration area in force when the list was last loaded; onStart compares the
     * configuration's selected area with it to notice that another area was picked elsewhere.
     */
    private Area mOriginalConfigurationArea;
    private View mSearchHolder;
    private MenuItem mSearchItem;
    private VendorsListAdapter mAdapter;
    private SearchViewAdapter<Vendor> mSearchAdapter;
    /**
     * Language code in force when vendors were last set; a different configured language in
     * onStart forces a reload.
     */
    private String mVendorLanguage;
    /**
     * Vendors in the order received; sortVendors hands the adapter a sorted copy, leaving this
     * list in that order.
     */
    private ArrayList<Vendor> mVendors;
    /**
     * Search text from the "q" argument, submitted once when the menu is built and then cleared
     * together with the argument.
     */
    private String mQuery;
    /**
     * Text of an expanded search view captured in onStop and restored without submitting when the
     * menu is rebuilt; null when the search was collapsed.
     */
    private String mCurrentSearch;
    /**
     * True when restored from saved state; the full vendor response then skips filter
     * initialisation so the restored filters are kept.
     */
    private boolean mIsBeingRecreated;
    /**
     * Set when a single-vendor list has opened its restaurant; it blocks a second automatic open
     * and makes the next onStart close this list instead of reloading.
     */
    private boolean mShouldGoBackOnResume = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // On recreation the filter singleton is restored from the bundle only when no instance
        // exists; a live instance takes precedence over the saved copy.
        if (savedInstanceState != null) {
            mIsBeingRecreated = true;
            mArea = savedInstanceState.getParcelable("a");
            mOriginalConfigurationArea = savedInstanceState.getParcelable(BUNDLE_SAVED_AREA);
            mVendorLanguage = savedInstanceState.getString(BUNDLE_INITIAL_LANGUAGE);
            if (VendorFilterHandler.isInstanceNull()) {
                VendorFilterHandler handler = savedInstanceState.getParcelable(BUNDLE_FILTER_HANDLER);
                VendorFilterHandler.setInstance(handler);
            }
        } else { // Initialize filter related stuff if being created from scratch
            // On a fresh start an existing handler is updated with no vendors and no push filters
            // before this list loads.
            if (!VendorFilterHandler.isInstanceNull()) {
                VendorFilterHandler.getInstance().updateFiltersList(getActivity(), null, null, false, false);
            }
            if (getArguments() != null) {
                mArea = getArguments().getParcelable("a");
            }
        }
        // The query argument is read on every creation; it is removed once submitted, so a
        // restored fragment does not submit it again.
        if (getArguments() != null) {
            mQuery = getArguments().getString("q");
        }
        // Both areas fall back to the configuration's selected area, so with no argument or saved
        // state they start equal and onStart sees no change.
        if (ConfigurationStore.getConfiguration() != null) {
            if (mArea == null) {
                mArea = ConfigurationStore.getConfiguration().getSelectedArea();
            }
            if (mOriginalConfigurationArea == null) {
                mOriginalConfigurationArea = ConfigurationStore.getConfiguration().getSelectedArea();
            }
        }
        // Adapters start empty and are created before the splash list is applied, so setVendors
        // finds them and fills both instead of skipping its null-checked updates.
        mAdapter = new VendorsListAdapter(null, this);
        mSearchAdapter = new SearchViewAdapter<>(null);
        // Vendors already loaded by the splash screen are shown at once and treated as a new list,
        // so push filters from the arguments are applied to them.
        ArrayList<Vendor> vendors = loadVendorsFromIntent();
        if (vendors != null) {
            setVendors(vendors, true);
        }
    }

    /**
     * Opens the restaurant directly when the list holds a single vendor
     */
    private void checkVendors() {
        // Example: an area with exactly one vendor opens that vendor directly; the flag stops
        // later setVendors calls from opening it again.
        if (mVendors != null && mVendors.size() == 1  && !mShouldGoBackOnResume) {
            mShouldGoBackOnResume = true;
            goToRestaurant(mVendors.get(0));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The list layout is inflated into the content container of the search overlay layout, and
        // the outer holder is returned so the overlay sits above the list.
        ViewGroup holder = (ViewGroup) inflater.inflate(R.layout.fragment_with_searchview,
                container, false);
        View view = inflater.inflate(R.layout.vendor_list_fragment,
                (ViewGroup) holder.findViewById(R.id.content), true);
        // The overlay starts hidden and is shown or hidden by the search item's expand listener;
        // tapping its background closes the search.
        mSearchHolder = holder.findViewById(R.id.holderView);
        mSearchHolder.setOnClickListener(this);
        // Both lists share onItemClick, which only acts on Vendor items.
        ListView listView = (ListView) holder.findViewById(R.id.searchList);
        listView.setAdapter(mSearchAdapter);
        listView.setOnItemClickListener(this);
        mSearchHolder.setVisibility(View.GONE);
        ListView listView1 = (ListView) view.findViewById(android.R.id.list);
        listView1.setAdapter(mAdapter);
        listView1.setOnItemClickListener(this);
        // Hides the keyboard when the user drags the main list.
        listView1.setOnScrollListener(new ScrollListener());
        Utils.checkClosed(this);
        return holder;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adapter filters are synced from the handler before registering, because changes made
        // while the view was gone were not received as events.
        mAdapter.setCuisineFilters(VendorFilterHandler.getInstance().getCurrentCuisines());
        mAdapter.setQuickFilters(VendorFilterHandler.getInstance().getCurrentQuickFilters());
        mAdapter.setGlobalDealsFilter(VendorFilterHandler.getInstance().getCurrentGlobalDealFilter());
        // Registration is tied to the view: it happens here once and is undone in onDestroyView,
        // so events reach the fragment only while its list exists.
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

    @Override
    public void onStart() {
        super.onStart();
        // After a single-vendor list has opened its restaurant, returning here closes the list
        // instead of showing it again.
        if (mShouldGoBackOnResume) {
            mShouldGoBackOnResume = false;
            mHomeListener.closeRestaurantsList();
        } else {
            CountryLocalData conf = ConfigurationStore.getConfiguration();
            boolean resetVendors = false;
            // A configured area different from the one last loaded replaces mArea, refreshes the
            // title and becomes the new baseline.
            if (conf != null && conf.getSelectedArea() != null &&
                    !conf.getSelectedArea().equals(mOriginalConfigurationArea)) {
                mArea = ConfigurationStore.getConfiguration().getSelectedArea();
                updateActionBarTitle();
                mOriginalConfigurationArea = mArea;
                resetVendors = true;
            }
            // A language change also forces a reload, since the shown vendors were set under
            // mVendorLanguage.
            if (conf != null && conf.getLanguage() != null && conf.getLanguage().getLanCode() != null) {
                if (!conf.getLanguage().getLanCode().equals(mVendorLanguage)) {
                    resetVendors = true;
                }
            }
            // Clearing mVendors and the splash cache makes the fetch below a full request rather
            // than a metadata update; isNewList is the negation of Utils.areListsEqual for the old
            // list against null.
            if (resetVendors) {
                setVendors(null, !Utils.areListsEqual(mVendors, null));
                SplashScreenActivity.sVendorList = null;
            }
            // With no area nothing is fetched; a missing or empty list starts a full vendor
            // request with forced loading, while an existing list only has its metadata refreshed
            // through GetVendorsMetaData.
            if (mArea != null) {
                if (mVendors == null || mVendors.isEmpty()) {
                    new GetVendorsRequest(mArea, this, mVendorsResponseListener).withLoadingForced().start();
                } else {
                    new GetVendorsMetaData(mArea, mVendors, this, mVendorsMetadataResponseListener).start();
                }
            }
        }
    }

    /**
     * @return the list of vendors kept by the splash screen, or null if there is none
     */
    private ArrayList<Vendor> loadVendorsFromIntent() {
        ArrayList<Vendor> vendors = null;
        if (SplashScreenActivity.sVendorList != null) {
            vendors = SplashScreenActivity.sVendorList;
        }
        return vendors;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Remembering the search text here lets onCreateOptionsMenu reopen the search view when
        // the fragment comes back.
        if (mSearchItem != null) {
            if (MenuItemCompat.isActionViewExpanded(mSearchItem)) {
                mCurrentSearch = ((SearchView) MenuItemCompat.getActionView(mSearchItem)).getQuery().toString();
            } else {
                mCurrentSearch = null;
            }
        }
        // The keyboard is hidden with the fragment view's window token, so this relies on the view
        // still existing at onStop.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(BUNDLE_SAVED_AREA, mOriginalConfigurationArea);
        outState.putParcelable("a", mArea);
        outState.putString(BUNDLE_INITIAL_LANGUAGE, mVendorLanguage);
        // The filter handler singleton is parcelled so onCreate can restore it when no instance
        // survives.
        outState.putParcelable(BUNDLE_FILTER_HANDLER, VendorFilterHandler.getInstance());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Search is offered only while neither drawer is open; an open drawer, a missing search
        // item or a collapsed search also clears and hides the search overlay.
        if (isVisible()) {
            boolean navigationDrawerOpened = mHomeListener.isNavigationDrawerOpened();
            boolean filterDrawerOpened = mHomeListener.isFilterDrawerOpened();
            menu.findItem(R.id.action_search).setVisible(!navigationDrawerOpened && !filterDrawerOpened);
            if (navigationDrawerOpened || filterDrawerOpened || mSearchItem == null ||
                    !MenuItemCompat.isActionViewExpanded(mSearchItem)) {
                hideSearchView();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only a visible fragment adds its menu and rebinds mSearchItem.
        if (isVisible()) {
            inflater.inflate(R.menu.restaurant_list_menu, menu);
            mSearchItem = menu.findItem(R.id.action_search);
            MenuItemCompat.setOnActionExpandListener(mSearchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    mSearchHolder.setVisibility(View.VISIBLE);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    mSearchHolder.setVisibility(View.GONE);
                    return true;
                }
            });
            // The search is reopened when onStop saved a search text, even an empty one, or a
            // query argument is pending; for example mCurrentSearch "" with mQuery null expands
            // the view but sets no text.
            boolean isSearchOpened = !(mCurrentSearch == null && TextUtils.isEmpty(mQuery));
            if (isSearchOpened) {
                MenuItemCompat.expandActionView(mSearchItem);
            }
            final SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);
            searchView.setOnQueryTextListener(this);
            if (!TextUtils.isEmpty(mCurrentSearch)) {
                // Setting the query is posted so it runs after the expanded view is laid out; a
                // saved search is restored without submitting.
                searchView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (searchView != null) {
                            searchView.setQuery(mCurrentSearch, false);
                        }
                    }
                });
            } else if (!TextUtils.isEmpty(mQuery)) {
                // An argument query is submitted, which runs onQueryTextSubmit and opens the first
                // match, and is then dropped from the field and the arguments so it fires only
                // once.
                searchView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSearchItem != null && searchView != null) {
                            searchView.setQuery(mQuery, true);
                            mQuery = null;
                            if (getArguments() != null) {
                                getArguments().remove("q");
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * These three setters ignore calls made before the adapter exists.
     */
    private void setCuisineFilters(ArrayList<String> filters) {
        if (mAdapter != null) {
            mAdapter.setCuisineFilters(filters);
        }
    }

    private void setQuickFilters(ArrayList<FoodCharacteristic> filters) {
        if (mAdapter != null) {
            mAdapter.setQuickFilters(filters);
        }
    }

    private void setGlobalDealsFilter(String globalDealFilter) {
        if (mAdapter != null) {
            mAdapter.setGlobalDealsFilter(globalDealFilter);
        }
    }

    /**
     * Entry point for every new vendor list, including null to clear it; it records the current
     * language so onStart can detect a later change.
     */
    private void setVendors(final ArrayList<Vendor> vendors, boolean isNewList) {
        if (ConfigurationStore.getConfiguration() != null &&
                ConfigurationStore.getConfiguration().getLanguage() != null) {
            mVendorLanguage = ConfigurationStore.getConfiguration().getLanguage().getLanCode();
        }
        mVendors = vendors;
        // The adapter gets a copy sorted in the handler's current sort, while the search adapter
        // gets the list as given.
        sortVendors(VendorFilterHandler.getInstance().getCurrentSort());
        if (mSearchAdapter != null) {
            mSearchAdapter.setObjects(vendors);
        }
        // Push filter arguments are read and removed so they apply to one list only; missing
        // booleans read as false.
        if (isNewList){ // If we have a new list of vendors to show, check to initialize filters
            ArrayList<String> pushFilters = null;
            boolean onlineFilter = false;
            boolean deliveryFilter = false;
            if (getArguments() != null) {
                pushFilters = getArguments().getStringArrayList("f");
                getArguments().remove("f");
                onlineFilter = getArguments().getBoolean("op");
                getArguments().remove("op");
                deliveryFilter = getArguments().getBoolean("fd");
                getArguments().remove("fd");
            }
            VendorFilterHandler.getInstance().updateFiltersList(getActivity(), vendors, pushFilters, onlineFilter, deliveryFilter);
        }
        // Runs last so the single-vendor shortcut sees the final list.
        checkVendors();
    }

    @Override
    protected String getScreenName() {
        return "Restaurants List Screen";
    }

    /**
     * Filters the main list by text through the adapter's own Filter.
     */
    public void filterTitle(String filter) {
        if (mAdapter != null) {
            mAdapter.getFilter().filter(filter);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.holderView) {
            hideSearchView();
        }
    }

    /**
     * Each keystroke filters the search overlay and records the area for tracking; returning false
     * leaves the search view's default handling in place.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (mSearchAdapter != null) {
            mSearchAdapter.getFilter().filter(newText);
            TrackingMaster.addTrackingParamArea(mArea);
        }
        return false;
    }

    /**
     * Submitting opens the first entry of the filtered search list rather than starting another
     * search.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Go to restaurant
        Vendor vendor = mSearchAdapter.getItem(0);
        if (vendor != null) {
            goToRestaurant(vendor);
        }
        return false;
    }

    /**
     * The filter handlers re-read the current filters from the handler singleton instead of the
     * event; only the sort handler uses a value carried by the event.
     */
    public void onEvent(CuisineChangedEvent event) {
        setCuisineFilters(VendorFilterHandler.getInstance().getCurrentCuisines());
    }

    public void onEvent(QuickFilterChangedEvent event) {
        setQuickFilters(VendorFilterHandler.getInstance().getCurrentQuickFilters());
    }

    public void onEvent(SortChangedEvent event) {
        sortVendors(event.newSort);
    }

    public void onEvent(FiltersClearedEvent event) {
        // Type 0 clears all three adapter filters, 1 only cuisines and 2 only quick filters; any
        // other type changes nothing.
        switch (event.type) {
            case 0:
                setCuisineFilters(null);
                setQuickFilters(null);
                setGlobalDealsFilter(null);
                break;
            case 1:
                setCuisineFilters(null);
                break;
            case 2:
                setQuickFilters(null);
                break;
        }
    }

    /**
     * Updates the sort of the list
     * @param sort new sort type
     */
    private void sortVendors(int sort) {
        // A shallow clone is sorted so mVendors keeps its received order; a null list clears the
        // adapter.
        ArrayList<Vendor> vendorsToSort = null;
        if (mVendors != null) {
            vendorsToSort = (ArrayList<Vendor>) mVendors.clone();
            Utils.sortVendors(vendorsToSort, sort);
        }
        if (mAdapter != null) {
            mAdapter.setVendors(vendorsToSort);
        }
    }

    @Override
    public String getTitle(Context context) {
        Area globalArea = null;
        String title;
        CountryLocalData data = ConfigurationStore.getConfiguration();
        if (data != null) {
            globalArea = data.getSelectedArea();
        }
        // Example: when mArea equals the configured area the configured city's title is used; for
        // another area its city name, or the translated restaurants string when that area has no
        // city.
        if (mArea != null && !mArea.equals(globalArea)) {
            if (TextUtils.isEmpty(mArea.getCity())) {
                title = TranslationUtils.getInstance().loadString(context, null, mTitleListener,
                        R.string.NEXTGEN_RESTAURANTS);
            } else {
                title = mArea.getCity();
            }
        } else {
            if (data != null && data.getCity() != null) {
                title = data.getCity().getTitle();
            } else {
                title = TranslationUtils.getInstance().loadString(context, null, mTitleListener,
                        R.string.NEXTGEN_RESTAURANTS);
            }
        }
        return title;
    }

    @Override
    public String getSubtitle(Context context) {
        // The subtitle is the area's string form, preferring this fragment's area over the
        // configured one, and null when neither exists.
        String subtitle = null;
        if (mArea == null) {
            CountryLocalData data = ConfigurationStore.getConfiguration();
            if (data != null && data.getSelectedArea() != null) {
                subtitle = data.getSelectedArea().toString();
            }
        } else {
            subtitle = mArea.toString();
        }
        return subtitle;
    }

    /**
     * Hides the searchview by clearing its text, collapsing it and hiding the search results
     */
    private void hideSearchView() {
        // The text is cleared even when the view is already collapsed, so a stale query does not
        // reappear; the overlay is hidden directly because no collapse, and so no collapse
        // listener call, happens in that case.
        if (mSearchItem != null) {
            ((SearchView) MenuItemCompat.getActionView(mSearchItem)).setQuery("", false);
            if (MenuItemCompat.isActionViewExpanded(mSearchItem)) {
                MenuItemCompat.collapseActionView(mSearchItem);
            }
            if (mSearchHolder != null) {
                mSearchHolder.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closes the search first, then starts the restaurant screen with the vendor's bundle plus
     * this list's area under "a".
     */
    private void goToRestaurant(Vendor vendor) {
        hideSearchView();
        Intent intent = NavigationUtils.goToRestaurantActivity(getActivity());
        Bundle bundle = RestaurantActivity.getBundle(vendor);
        bundle.putParcelable("a", mArea);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the clicked list's own adapter, so one handler serves both the
        // search results and the main list.
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof Vendor) {
            goToRestaurant((Vendor) item);
        }
    }

    @Override
    public boolean isFilterDrawerEnabled() {
        return false;
    }

    @Override
    public boolean handleBackLocally() {
        boolean handledLocally = false;
        // Back first collapses an open search, then pops a child back stack entry; popping is
        // skipped once state is saved, where an immediate pop would throw.
        if (mSearchItem != null && MenuItemCompat.isActionViewExpanded(mSearchItem)) {
            MenuItemCompat.collapseActionView(mSearchItem);
            handledLocally = true;
        } else if (getFragmentManager().getBackStackEntryCount() > 0 &&
                !isSaveInstanceCalled()) {
            handledLocally = getFragmentManager().popBackStackImmediate();
        }
        return handledLocally;
    }

    @Override
    public void suggestRestaurant(String restaurantName, String street, String phone) {
        // Name and street are required; the phone may be null or empty.
        boolean isValid = true;
        if (restaurantName == null || restaurantName.isEmpty()) {
            isValid = false;
        }
        if (street == null || street.isEmpty()) {
            isValid = false;
        }
        if (isValid) {
            RateAppUtils.suggestRestaurantEmail(getActivity(), restaurantName, street, phone);
        } else {
            Utils.showToast(getActivity(), R.string.NEXTGEN_ERROR_REQUIRED_DATA_MISSING);
        }
    }

    @Override
    public void onDeleteFiltersPressed() {
        // Adapter filters are cleared here before the handler clears its own state.
        setCuisineFilters(null);
        setQuickFilters(null);
        setGlobalDealsFilter(null);
        VendorFilterHandler.getInstance().clearAllFilters();
    }

    @Override
    public void onArgumentsChanged(Bundle bundle) {
        super.onArgumentsChanged(bundle);
        if (bundle != null) {
            Area area = bundle.getParcelable("a");
            // A different area in new arguments drops the current vendors, so the fetch in onStart
            // takes the full-request branch for that area.
            if (area != null && !area.equals(mArea)) {
                mArea = area;
                setVendors(null, !Utils.areListsEqual(mVendors, null));
            }
        }
    }

    /**
     * Full vendor list response: ignored once the fragment is no longer added or is detached, or
     * when the data is null; an empty list is reported to analytics but still shown.
     */
    private VolleyListener<ArrayList<Vendor>> mVendorsResponseListener =
            new VolleyListener<ArrayList<Vendor>>() {
                @Override
                public void onResponse(ArrayList<Vendor> data) {
                    if (isAdded() && !isDetached() && data != null) {
                        if (data.size() == 0) {
                            GTMUtils.errorNoRestaurantInArea();
                        }
                        // The splash cache is refreshed so a new instance of this fragment starts
                        // from this list.
                        SplashScreenActivity.sVendorList = data; // Update local vendors
                        // A restored fragment passes false so filters restored in onCreate are not
                        // reinitialised from the push arguments.
                        setVendors(data, !mIsBeingRecreated);
                        TrackingMaster.trackRestaurants(data);
                        HelpDialogFragment.showHelpDialogIfNeeded(HelpDialogFragment.FILTER_KEY,
                                RestaurantsListFragment.this);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            };

    /**
     * Metadata refresh of a list already shown; it passes false, so it never reinitialises
     * filters.
     */
    private VolleyListener<ArrayList<Vendor>> mVendorsMetadataResponseListener =
            new VolleyListener<ArrayList<Vendor>>() {
                @Override
                public void onResponse(ArrayList<Vendor> data) {
                    if (isAdded() && !isDetached()) {
                        setVendors(data, false);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            };

    /**
     * Hides the keyboard while the user drags the list; fling and idle states clear the flag, so
     * scrolls not driven by touch leave the keyboard alone.
     */
    private class ScrollListener implements AbsListView.OnScrollListener {

        private boolean mIsUserScrolling = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            mIsUserScrolling = (scrollState == SCROLL_STATE_TOUCH_SCROLL);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mIsUserScrolling) {
                // The list takes focus before the keyboard is hidden.
                view.requestFocus();
                Utils.hideKeyboard(getActivity(), view);
            }
        }
    }
}
