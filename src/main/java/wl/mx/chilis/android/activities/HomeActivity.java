/*
 * Hosts the home screen: a left navigation drawer that swaps cached content fragments in one
 * frame, and a second drawer holding a cuisine filter. Drawer rows are ItemInfo objects whose
 * position is both their index in mDrawerItemsList and the tag of their cached fragment, and
 * setCurrentItem is the single path that turns a row into a shown screen. Incoming intents, back
 * presses and EventBus events (login, country, language, vouchers) all end in setCurrentItem or in
 * a visibility refresh of the rows. Two flags that track the drawers' states control back
 * handling, the home button and whether fragments may set the action bar title.
 */
package wl.mx.chilis.android.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.adapters.SlidingMenuAdapter;
import wl.mx.chilis.android.analytics.TrackingMaster;
import wl.mx.chilis.android.callbacks.ActionBarBackground;
import wl.mx.chilis.android.callbacks.AuthenticationEvent;
import wl.mx.chilis.android.callbacks.NewPushVoucherEvent;
import wl.mx.chilis.android.callbacks.PushVoucherDeletedEvent;
import wl.mx.chilis.android.callbacks.ThankYouScreenClose;
import wl.mx.chilis.android.callbacks.addressHandler.CountryConfigChangedEvent;
import wl.mx.chilis.android.callbacks.addressHandler.LanguageChangedEvent;
import wl.mx.chilis.android.custom.activities.FoodPandaActivity;
import wl.mx.chilis.android.custom.fragments.ActionBarFragment;
import wl.mx.chilis.android.custom.fragments.FoodpandaFragment;
import wl.mx.chilis.android.custom.fragments.HomePageFragment;
import wl.mx.chilis.android.data.models.CountryLocalData;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.data.prefs.VoucherSharedPrefsData;
import wl.mx.chilis.android.fragments.UpdateDialog;
import wl.mx.chilis.android.fragments.address.AddressSearchFragment;
import wl.mx.chilis.android.fragments.other.CMSFragment;
import wl.mx.chilis.android.fragments.other.SettingsFragment;
import wl.mx.chilis.android.fragments.restaurant.FilterVendorsFragment;
import wl.mx.chilis.android.fragments.restaurant.RestaurantsListFragment;
import wl.mx.chilis.android.fragments.user.AccountFragment;
import wl.mx.chilis.android.fragments.user.DealsFragment;
import wl.mx.chilis.android.fragments.user.reorder.ReorderFragment;
import wl.mx.chilis.android.fragments.vouchers.NewVoucherDialogFragment;
import wl.mx.chilis.android.fragments.vouchers.VouchersAvailableFragment;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.GetVendorsRequest;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.NavigationUtils;
import wl.mx.chilis.android.utils.RateAppUtils;
import wl.mx.chilis.android.utils.Utils;
import wl.mx.chilis.android.utils.vouchers.VoucherUtils;

public class HomeActivity extends FoodPandaActivity implements AdapterView.OnItemClickListener,
        HomePageFragment.HomeActivityActions {


    /**
     * Each constant is the index of its row in mDrawerItemsList and, as a string, the tag of that
     * row's fragment in the fragment manager; initDrawerItems inserts the rows in this exact
     * order, so the two stay equal.
     */
    public static final int ADDRESS_ITEM = 0;
    public static final int RESTAURANTS_ITEM = 1;
    public static final int DEALS_ITEM = 2;
    public static final int REORDER_ITEM = 3;
    public static final int MORE_ITEM = 4;
    public static final int ACCOUNT_ITEM = 5;
    public static final int SETTINGS_ITEM = 6;
    public static final int VOUCHERS_ITEM = 7;
    public static final int HELP_ITEM = 8;
    public static final String INITIAL_PAGE = "initial_page";

    private SlidingMenuAdapter mDrawerAdapter;
    private ArrayList<ItemInfo> mDrawerItemsList;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Second drawer layout whose panel, mFilterFrame, holds the FilterVendorsFragment added in
     * onCreate.
     */
    private DrawerLayout mFilterDrawer;
    private FrameLayout mFilterFrame;
    private ActionBarDrawerToggle mFilterDrawerToggle;
    /**
     * True while the filter drawer is dragging, settling or resting open; set by its toggle and
     * read by back handling and the home button.
     */
    private boolean mIsSideDrawerOpened;
    private boolean mIsGeneralDrawerOpened;

    /**
     * Country code last seen; compared against the stored code so that only a real change clears
     * the cached screens.
     */
    private String mCurrentCountry = "";
    /**
     * Cleared when the vendor list has exactly one vendor or the list is closed, which hides the
     * restaurants row even if an area is selected.
     */
    private boolean mIsRestaurantsListAllowed = true;

    /**
     * Picks the first screen from the intent's "s" extra: one value opens the account screen, some
     * start the login or register activity over the address screen, others open deals, the
     * restaurants list or reorder; a missing bundle, missing extra or unknown value falls back to
     * the address screen.
     */
    private void newIntent(Intent intent) {
        if (intent.getExtras() != null) {

            // Runs for any intent with extras, before the screen is chosen, so a voucher carried
            // in the intent is checked whichever screen follows.
            VoucherUtils.checkIntentForVoucher(intent.getExtras());

            if (intent.getExtras() != null && intent.getExtras().getString("s") != null) {
                if ("u".equals(intent.getExtras().getString("s"))) {
                    setCurrentItem(ACCOUNT_ITEM, null);
                } else {
                    if ("l".equals(intent.getExtras().getString("s")) ||
                            "r".equals(intent.getExtras().getString("s"))) {
                        setCurrentItem(ADDRESS_ITEM, null);
                        // The auth activity gets every original extra plus a "screen_tag" value,
                        // so it receives the same "s" value and payload that chose this branch.
                        Intent authIntent = NavigationUtils.goToLoginOrRegister(this);
                        authIntent.putExtras(intent.getExtras());
                        authIntent.putExtra("screen_tag", "homescreen");
                        startActivity(authIntent);
                    } else if ("e".equals(intent.getExtras().getString("s"))) {
                        // Deals and reorder are opened with reload set, so any cached instance is
                        // replaced by a new one built with these extras as arguments.
                        setCurrentItem(DEALS_ITEM, true, intent.getExtras());
                    } else if ("s".equals(intent.getExtras().getString("s"))) {
                        showRestaurantsList(null, intent.getExtras());
                    } else if ("k".equals(intent.getExtras().getString("s")) ||
                            "o".equals(intent.getExtras().getString("s"))) {
                        setCurrentItem(REORDER_ITEM, true, intent.getExtras());
                    } else {
                        setCurrentItem(ADDRESS_ITEM, null);
                    }
                }
            } else {
                setCurrentItem(ADDRESS_ITEM, null);
            }
        } else {
            setCurrentItem(ADDRESS_ITEM, null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reached when the activity is already running and gets a new intent; the screen is chosen
        // again from it.
        newIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registration is guarded so a second register call is never made for the same instance;
        // onDestroy undoes it with the matching guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initDrawer();
        initFilterDrawer();

        // On recreation the fragment manager restores the filter and content fragments itself, so
        // the filter fragment is added and the intent handled only on first creation.
        if (savedInstanceState == null) {
            FilterVendorsFragment fr = FilterVendorsFragment.getInstance();
            showFragment(fr, null, false, R.id.filterDrawer);
            newIntent(getIntent());
        }
        mCurrentCountry = SharedPreferencesData.getCountryCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs at every start so row visibility follows configuration, login and voucher data that
        // may have changed while the activity was stopped.
        updateCountryDrawerItems();
    }

    /**
     * EventBus delivers events to these onEvent methods by name and parameter type.
     */
    public void onEvent(AuthenticationEvent event) {
        changesOnLoginLogout();

    }

    public void onEvent(NewPushVoucherEvent event) {
        // A new voucher opens the dialog and refreshes the voucher count shown in the drawer.
        if (event.voucher != null) {
            NewVoucherDialogFragment.showNewVoucherDialog(event.voucher, this, null);
            updateVoucherDrawerInfo(true);
        }
    }

    public void onEvent(PushVoucherDeletedEvent event) {
        updateVoucherDrawerInfo(true);
    }

    /**
     * Reorder is visible only for a logged-in user with a configuration and a selected area; if
     * the account screen is shown it is also told to refresh.
     */
    public void changesOnLoginLogout() {

        if (mDrawerItemsList != null) {
            if (ConfigurationStore.isUserLoggedIn() && ConfigurationStore.getConfiguration() != null
                    && ConfigurationStore.getConfiguration().getSelectedArea() != null) {
                mDrawerItemsList.get(REORDER_ITEM).visible = true;
            } else {
                mDrawerItemsList.get(REORDER_ITEM).visible = false;
            }

            if (mDrawerAdapter != null) {
                mDrawerAdapter.notifyDataSetChanged();
            }
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (fragment instanceof AccountFragment) {
            ((AccountFragment) fragment).updateCurrentFragment();
        }
    }

    private void initDrawer() {
        initDrawerItems();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mDrawerList = (ListView) findViewById(R.id.leftDrawer);


        // The adapter receives the list itself, so later edits to the items' visible and
        // nameParams fields show after notifyDataSetChanged.
        mDrawerAdapter = new SlidingMenuAdapter(mDrawerItemsList);
        mDrawerList.setAdapter(mDrawerAdapter);
        mDrawerList.setOnItemClickListener(this);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 0, 0) {
            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                // Dragging and settling both count as open, so while the drawer animates shut the
                // flag stays true until it settles idle and hidden; only then is the fragment
                // title restored.
                mIsGeneralDrawerOpened = ((DrawerLayout.STATE_DRAGGING == newState) || (DrawerLayout.STATE_SETTLING == newState)) ||
                        (DrawerLayout.STATE_IDLE == newState && mDrawerLayout.isDrawerVisible(mDrawerList));
                if (mIsGeneralDrawerOpened) {
                    HomeActivity.this.onDrawerOpened(getString(R.string.NEXTGEN_APP_NAME));
                } else {
                    HomeActivity.this.onDrawerClosed();
                }
            }
        };
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.END);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Restores the action bar from the shown content fragment: title and subtitle only if it is a
     * HomePageFragment, background only if it is an ActionBarFragment, otherwise an empty title
     * and no background.
     */
    private void onDrawerClosed() {
        supportInvalidateOptionsMenu();
        Fragment fr = getCurrentFragment();
        String title = "";
        String subTitle = null;
        ActionBarBackground background = null;
        if (fr instanceof HomePageFragment) {
            title = ((HomePageFragment) fr).getTitle(getApplicationContext());
            subTitle = ((HomePageFragment) fr).getSubtitle(getApplicationContext());
        }
        if (fr instanceof ActionBarFragment) {
            background = ((ActionBarFragment) fr).getActionBarBkg();
        }
        // Calls the superclass directly, skipping this class's override that drops title updates
        // while a drawer flag is set.
        super.updateActionBarTitle(title, subTitle, background);
    }

    private void onDrawerOpened(String title) {
        Utils.hideKeyboard(this, mDrawerLayout);
        supportInvalidateOptionsMenu();
        // While a drawer is open the bar shows the given title on a fixed white background; the
        // navigation drawer passes the app name and the filter drawer passes null.
        super.updateActionBarTitle(title, null, new ActionBarBackground(Color.WHITE, R.color.action_bar_bkg, R.color.action_bar_pressed));
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    /**
     * The filter toggle keeps the two drawers apart: while the filter is open the navigation
     * drawer is locked closed and only the filter's indicator shows; once it is closed the
     * navigation drawer is unlocked and its indicator returns.
     */
    private void initFilterDrawer() {
        mFilterDrawer = (DrawerLayout) findViewById(R.id.drawerLayoutFilter);
        mFilterFrame = (FrameLayout) findViewById(R.id.filterDrawer);
        mFilterDrawerToggle = new ActionBarDrawerToggle(this, mFilterDrawer, 0, 0) {
            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);

                mIsSideDrawerOpened = ((DrawerLayout.STATE_DRAGGING == newState) || (DrawerLayout.STATE_SETTLING == newState)) ||
                        (DrawerLayout.STATE_IDLE == newState && mFilterDrawer.isDrawerVisible(mFilterFrame));
                if (mIsSideDrawerOpened) {
                    HomeActivity.this.onDrawerOpened(null);
                    mDrawerToggle.setDrawerIndicatorEnabled(false);
                    mFilterDrawerToggle.setDrawerIndicatorEnabled(true);
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    mFilterDrawerToggle.setDrawerIndicatorEnabled(false);
                    mDrawerToggle.setDrawerIndicatorEnabled(true);
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    HomeActivity.this.onDrawerClosed();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Overrides the toggle's open callback only to record a screen view.
                TrackingMaster.trackScreen("Filter Cuisines Screen");
            }
        };
        // The filter indicator starts hidden so the navigation drawer's indicator is the one shown
        // first.
        mFilterDrawerToggle.setDrawerIndicatorEnabled(false);
        mFilterDrawer.setDrawerListener(mFilterDrawerToggle);
    }

    /**
     * Rows are inserted with add(index, item) in constant order, so each ItemInfo.position equals
     * its list index; the more row has no icon and no fragment class, so selecting it opens
     * nothing.
     */
    private void initDrawerItems() {
        mDrawerItemsList = new ArrayList<>();


        ItemInfo address = new ItemInfo(R.string.NEXTGEN_ADDRESS, R.drawable.restaurants_image_selector, AddressSearchFragment.class, ADDRESS_ITEM, true);
        mDrawerItemsList.add(ADDRESS_ITEM, address);

        ItemInfo restaurants = new ItemInfo(R.string.NEXTGEN_MENU_RESTAURANTS, R.drawable.restaurants_image_selector, RestaurantsListFragment.class, RESTAURANTS_ITEM, true);
        mDrawerItemsList.add(RESTAURANTS_ITEM, restaurants);

        ItemInfo deals = new ItemInfo(R.string.NEXTGEN_DEALS, R.drawable.deals_image_selector, DealsFragment.class, DEALS_ITEM, false);
        mDrawerItemsList.add(DEALS_ITEM, deals);

        ItemInfo reorder = new ItemInfo(R.string.NEXTGEN_REORDER, R.drawable.reorder_image_selector, ReorderFragment.class, REORDER_ITEM, false);
        mDrawerItemsList.add(REORDER_ITEM, reorder);

        ItemInfo more = new ItemInfo(R.string.NEXTGEN_MORE, 0, null, MORE_ITEM, false);
        mDrawerItemsList.add(MORE_ITEM, more);

        ItemInfo account = new ItemInfo(R.string.NEXTGEN_ACCOUNT, R.drawable.account_image_selector, AccountFragment.class, ACCOUNT_ITEM, false);
        mDrawerItemsList.add(ACCOUNT_ITEM, account);

        ItemInfo settings = new ItemInfo(R.string.NEXTGEN_SETTINGS, R.drawable.settings_image_selector, SettingsFragment.class, SETTINGS_ITEM, false);
        mDrawerItemsList.add(SETTINGS_ITEM, settings);

        ItemInfo voucher = new ItemInfo(R.string.NEXTGEN_AVAILABLE_VOUCHERS_PARAM, R.drawable.deals_image_selector, VouchersAvailableFragment.class, VOUCHERS_ITEM, false);
        mDrawerItemsList.add(VOUCHERS_ITEM, voucher);

        ItemInfo help = new ItemInfo(R.string.NEXTGEN_HELP, R.drawable.settings_image_selector, CMSFragment.class, HELP_ITEM, false);
        mDrawerItemsList.add(HELP_ITEM, help);

        updateCountryDrawerItems();
    }

    /**
     * Without an API configuration every row but address is hidden; with one, all rows are shown.
     * The three calls after the loop then overwrite the reorder, restaurants and voucher rows, so
     * those follow their own rules in both cases.
     */
    private void updateCountryDrawerItems() {
        if (mDrawerItemsList != null) {
            CountryLocalData data = ConfigurationStore.getConfiguration();
            if (data != null && data.getApiConfiguration() != null) {
                for (ItemInfo item : mDrawerItemsList) {
                    item.visible = true;
                }
            } else {
                for (ItemInfo item : mDrawerItemsList) {
                    if (item.position != ADDRESS_ITEM) {
                        item.visible = false;
                    }
                }
            }

            changesOnLoginLogout();
            updateRestaurantTabVisibility(false);
            // Both calls pass false because the single notifyDataSetChanged below covers them.
            updateVoucherDrawerInfo(false);

            if (mDrawerAdapter != null) {
                mDrawerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The voucher row is always made visible and its name parameter is the stored code count as
     * text; for example three stored codes give nameParams {"3"}, and a null array gives {"0"}.
     */
    private void updateVoucherDrawerInfo(boolean notifyAdapter) {
        if (mDrawerItemsList != null) {
            ItemInfo item = mDrawerItemsList.get(VOUCHERS_ITEM);

            String[] vouchers = VoucherSharedPrefsData.getVoucherCodes(null);
            item.visible = true;
            int count = 0;
            if (vouchers != null)
                count = vouchers.length;
            String params = "" + count;
            item.nameParams = new String[1];
            item.nameParams[0] = params;
            if (notifyAdapter) {
                if (mDrawerAdapter != null) {
                    mDrawerAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * The restaurants row is visible only when the list is allowed and a configuration with a
     * selected area exists; the result is also returned.
     */
    private boolean updateRestaurantTabVisibility(boolean notifyAdapter) {
        boolean visible = false;
        if (mDrawerItemsList != null){
            ItemInfo item = mDrawerItemsList.get(RESTAURANTS_ITEM);
            if (mIsRestaurantsListAllowed && ConfigurationStore.getConfiguration() != null
                    && ConfigurationStore.getConfiguration().getSelectedArea() != null) {
                visible = true;
            } else {
                visible = false;
            }

            item.visible = visible;
            if (notifyAdapter) {
                if (mDrawerAdapter != null) {
                    mDrawerAdapter.notifyDataSetChanged();
                }
            }
        }
        return visible;
    }


    public void setCurrentItem(int itemPosition, Bundle bundle) {
        this.setCurrentItem(itemPosition, false, bundle);
    }

    /**
     * Turns a constant such as ADDRESS_ITEM into the adapter's row for that position before
     * running the main overload.
     */
    public void setCurrentItem(int itemPosition, boolean reloadFragment, Bundle bundle) {
        setCurrentItem(mDrawerAdapter.getItemWithRealPosition(itemPosition),
                reloadFragment, bundle);
    }

    /**
     * The voucher screen opens as a dialog over the current content, so the drawer check goes back
     * to the row whose fragment class matches the shown fragment, or to address when none matches.
     */
    private void showVoucherPicker() {
        if (mDrawerItemsList != null) {
            Fragment currentFragment = getCurrentFragment();

            ItemInfo selectedItem = mDrawerItemsList.get(ADDRESS_ITEM);
            if (currentFragment != null) {
                for (ItemInfo info : mDrawerItemsList) {

                    if (currentFragment.getClass().equals(info.fragmentClass)) {
                        selectedItem = info;
                        break;
                    }
                }
            }

            if (mDrawerList != null) {
                mDrawerList.setItemChecked(mDrawerAdapter.getItemPosition(selectedItem), true);
            }
        }
        VouchersAvailableFragment fragment = VouchersAvailableFragment.getInstance(VoucherUtils.getTextInClipboard(), false);
        showDialogFragment(fragment, null);
    }

    /**
     * Shows the fragment for a row. Each row's fragment is cached under its position tag:
     * switching detaches the shown one and attaches the target, so earlier screens keep their
     * instances. Reload removes the cached target and builds a new one. A null item falls back to
     * the address row, a row without a fragment class changes nothing, and the drawer is closed in
     * every case.
     */
    public void setCurrentItem(ItemInfo item, boolean reloadFragment, Bundle bundle) {
        if (item == null && mDrawerAdapter != null)
            item = mDrawerAdapter.getItemWithRealPosition(ADDRESS_ITEM);
        if (item != null && item.fragmentClass != null) {

            if (item.position == VOUCHERS_ITEM) {
                showVoucherPicker();
            } else {

                Fragment targetFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(item.position));
                Fragment oldFragment = null;
                Fragment currentFragment = getCurrentFragment();
                boolean fragmentChanged = false;
                // A reload always counts as a change; otherwise there is a change only when no
                // fragment is shown or the shown one is not the cached target.
                if (reloadFragment) {
                    oldFragment = targetFragment;
                    targetFragment = null;
                    fragmentChanged = true;
                } else if (currentFragment == null || currentFragment != targetFragment) {
                    fragmentChanged = true;
                }
                if (fragmentChanged) {
                    SafeTransaction transaction = new SafeTransaction();
                    // For example, moving from deals (tag "2") to a restaurants row with no cached
                    // fragment creates it, adds it under tag "1", detaches deals and attaches the
                    // new fragment in one commit.
                    if (targetFragment == null) {
                        targetFragment = FoodpandaFragment.instantiate(this, item.fragmentClass.getName());
                        transaction.add(R.id.contentFrame, targetFragment, String.valueOf(item.position));
                        // Arguments go only to a fresh fragment; a cached HomePageFragment gets
                        // the bundle through onArgumentsChanged instead, and other cached types
                        // ignore it.
                        if (bundle != null) {
                            targetFragment.setArguments(bundle);
                        }
                    } else if (targetFragment instanceof HomePageFragment) {
                        ((HomePageFragment) targetFragment).onArgumentsChanged(bundle);
                    }
                    if (currentFragment != null) {
                        transaction.detach(currentFragment);
                    }
                    if (oldFragment != null) {
                        transaction.remove(oldFragment);
                    }
                    transaction.attach(targetFragment);
                    transaction.commit();
                }

                // The checked row is set after the swap, and also when nothing changed, so the
                // highlight always follows the chosen item.
                int position = mDrawerAdapter.getItemPosition(item);
                mDrawerList.setItemChecked(position, true);
            }
        }
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Back closes the filter drawer first, then the navigation drawer, then lets a
     * HomePageFragment handle it. Unhandled, the restaurants list goes to address, any other
     * non-address screen goes to restaurants (or address when the adapter returns no restaurants
     * row), and the address screen or no screen uses the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (mFilterDrawer != null && mIsSideDrawerOpened) {
            mFilterDrawer.closeDrawer(mFilterFrame);
        } else if (mDrawerLayout != null && mIsGeneralDrawerOpened) {
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            boolean consumed = false;
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment instanceof HomePageFragment) {
                consumed = ((HomePageFragment) currentFragment).handleBackLocally();
            }
            if (!consumed) {

                supportInvalidateOptionsMenu();
                if (currentFragment != null && !(currentFragment instanceof AddressSearchFragment)) {
                    if (currentFragment instanceof RestaurantsListFragment) {
                        setCurrentItem(mDrawerAdapter.getItemWithRealPosition(ADDRESS_ITEM), false, null);
                    } else {
                        ItemInfo restaurantItem = mDrawerAdapter.getItemWithRealPosition(RESTAURANTS_ITEM);
                        if (restaurantItem != null) {
                            setCurrentItem(restaurantItem, false, null);
                        } else {
                            setCurrentItem(ADDRESS_ITEM, null);
                        }
                    }
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs both indicators with the drawers' states after any state restore in onCreate.
        mDrawerToggle.syncState();
        mFilterDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
        mFilterDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // While the filter drawer is open the navigation toggle is skipped, so the home button
        // closes the filter instead of opening the navigation drawer.
        if (mIsSideDrawerOpened || !mDrawerToggle.onOptionsItemSelected(item)) {
            if (mIsSideDrawerOpened && item.getItemId() == android.R.id.home) {
                mFilterDrawer.closeDrawer(mFilterFrame);
            } else {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // The clicked list position is mapped to an item by the adapter.
        setCurrentItem(mDrawerAdapter.getItem(position), false, null);
    }

    /**
     * On an actual country change every cached screen except address is removed, since their
     * content belonged to the old country; the address screen is kept, and shown if another screen
     * was showing. The update dialog is checked only then.
     */
    public void onEvent(CountryConfigChangedEvent event) {
        // Visibility is refreshed for every event, even when the country code is unchanged.
        updateCountryDrawerItems();

        if (!TextUtils.equals(mCurrentCountry, SharedPreferencesData.getCountryCode())) {
            mCurrentCountry = SharedPreferencesData.getCountryCode();
            Fragment shownFragment = getCurrentFragment();
            SafeTransaction transaction = new SafeTransaction();
            // Lookups use the position tags that setCurrentItem assigns, so a row with no cached
            // fragment is skipped.
            for (ItemInfo item : mDrawerItemsList) {
                Fragment targetFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(item.position));
                if (item.position != ADDRESS_ITEM && targetFragment != null) {
                    transaction.remove(targetFragment);
                }
            }
            transaction.commit();
            if (shownFragment != null && !(shownFragment instanceof AddressSearchFragment)) {
                showHomePage();
            }

            // Runs only on a real country change, after the cached screens are removed.
            UpdateDialog.showUpdateDialogIfNeeded(ConfigurationStore.getForceUpdateValues(), this);
        }
    }

    @Override
    public void toggleFilterState() {
        if (mIsSideDrawerOpened) {
            mFilterDrawer.closeDrawer(mFilterFrame);
        } else {
            mFilterDrawer.openDrawer(mFilterFrame);
        }
    }

    /**
     * True if either drawer is open; used to hold back fragment title updates.
     */
    private boolean isDrawerOpened() {
        return mIsGeneralDrawerOpened || mIsSideDrawerOpened;
    }

    @Override
    public boolean isNavigationDrawerOpened() {
        return mIsGeneralDrawerOpened;
    }

    @Override
    public boolean isFilterDrawerOpened() {
        return mIsSideDrawerOpened;
    }

    /**
     * Locking closed keeps the filter drawer from opening; unlocking lets it open again.
     */
    @Override
    public void setFilterDrawerEnabled(boolean enabled) {
        if (enabled) {
            mFilterDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mFilterDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * After the locale is set the drawer rows are redrawn, and the filter panel gets a new
     * FilterVendorsFragment in place of the old one.
     */
    public void onEvent(LanguageChangedEvent event) {
        Utils.setLocaleLanguage(event.newLanguage, this);
        if (mDrawerAdapter != null) {
            mDrawerAdapter.notifyDataSetChanged();
        }

        FilterVendorsFragment newFilter = FilterVendorsFragment.getInstance();
        SafeTransaction safeTransaction = new SafeTransaction();
        safeTransaction.replace(R.id.filterDrawer, newFilter, null).commit();
    }

    public void onEvent(ThankYouScreenClose event) {
        // The rating dialog opens only when RateAppUtils reports it is needed.
        if (RateAppUtils.showDialogIfNeeded(this)) {
            RateAppUtils.showDialog(this);
        }
    }

    /**
     * Vendor results from GetVendorsRequest arrive here; a null list does nothing, and error
     * responses are ignored.
     */
    private VolleyListener<ArrayList<Vendor>> mVendorsResponseListener = new VolleyListener<ArrayList<Vendor>>() {
        @Override
        public void onResponse(ArrayList<Vendor> data) {
            if (data != null) {
                showRestaurantsList(data, null);
                TrackingMaster.trackRestaurants(data);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }
    };

    @Override
    public void showRestaurantsList() {
        // Reuses the vendor list held in SplashScreenActivity.sVendorList when present and only
        // requests vendors for the selected area when it is null.
        if (SplashScreenActivity.sVendorList != null) {
            showRestaurantsList(SplashScreenActivity.sVendorList, null);
        } else {
            if (ConfigurationStore.getConfiguration() != null)
                new GetVendorsRequest(ConfigurationStore.getConfiguration().getSelectedArea(), this, mVendorsResponseListener).
                        withLoadingForced().
                        start();
        }
    }

    /**
     * A list with exactly one vendor skips the list: the cached list is cleared, the restaurants
     * row is hidden and that vendor's restaurant screen opens. Any other case, including null,
     * caches a non-null list, allows the row and shows the list screen.
     */
    private void showRestaurantsList(ArrayList<Vendor> vendors, Bundle b) {
        if (vendors != null && vendors.size() == 1) {
            SplashScreenActivity.sVendorList = null;
            mIsRestaurantsListAllowed = false;
            updateRestaurantTabVisibility(true);
            Intent intent = NavigationUtils.goToRestaurantActivity(this);
            Bundle bundle = RestaurantActivity.getBundle(vendors.get(0));

            if (b != null) {
                // Here the selected area is written after the extra bundle is merged, so it
                // overrides any "a" in b; in the list branch below, b is merged last and can
                // override it.
                bundle.putAll(b);
            }
            bundle.putParcelable("a", ConfigurationStore.getConfiguration().getSelectedArea());
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            mIsRestaurantsListAllowed = true;
            updateRestaurantTabVisibility(true);
            if (vendors != null) {
                SplashScreenActivity.sVendorList = vendors;
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("a", ConfigurationStore.getConfiguration().getSelectedArea());
            if (b != null) {
                bundle.putAll(b);
            }
            // Reload is false, so an existing list fragment is reused and receives the bundle
            // through onArgumentsChanged only if it is a HomePageFragment.
            setCurrentItem(mDrawerAdapter.getItemWithRealPosition(RESTAURANTS_ITEM), false, bundle);
        }
    }

    public void showHomePage() {
        setCurrentItem(mDrawerAdapter.getItemWithRealPosition(ADDRESS_ITEM), false, null);
    }

    @Override
    public void closeRestaurantsList() {
        // The restaurants row is hidden first; if the list is shown, onBackPressed then moves to
        // the address screen, as it does for that fragment.
        mIsRestaurantsListAllowed = false;
        updateRestaurantTabVisibility(true);
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof RestaurantsListFragment) {
            onBackPressed();
        }
    }

    @Override
    public void updateActionBarTitle(String title, String subTitle, ActionBarBackground actionBarBackground) {
        // Dropped while either drawer is open so a fragment cannot replace the drawer title;
        // onDrawerClosed restores the fragment's title when the drawers close.
        if (!isDrawerOpened()) {
            super.updateActionBarTitle(title, subTitle, actionBarBackground);
        }
    }

    /**
     * One drawer row: name string resource with format parameters, icon, fragment class, position
     * (list index and fragment tag) and a visibility flag that the refresh methods above rewrite.
     */
    public class ItemInfo {
        public int nameResource;
        public int imageResource;
        public Class<? extends Fragment> fragmentClass;
        public int position;
        public boolean visible;
        public Object[] nameParams;

        public ItemInfo(int nameResource,
                        int imageResource,
                        Class<? extends Fragment> fragmentClass,
                        int position,
                        boolean visible,
                        Object... nameParams) {
            this.nameResource = nameResource;
            this.imageResource = imageResource;
            this.fragmentClass = fragmentClass;
            this.position = position;
            this.visible = visible;
            this.nameParams = nameParams;
        }
    }
}
