/*
 * Hosts one restaurant's ordering screens. It picks a vendor from the launch extras, a reorder,
 * the current cart or a saved abandoned cart, fetches that vendor with a Volley request, and then
 * shows menu, category, product, basket, details or web fragments in a single content frame. The
 * ShoppingCart singleton is the shared state: initCart seeds it from the fetched vendor, the
 * basket badge reads its quantities and totals, and finish clears it along with its stored copy. A
 * toolbar search view filters whatever list adapter the current fragment registers, and whether
 * search is expanded decides which action bar items are visible. Menu, category and product ids
 * from the intent are used once by the navigation methods and then reset to zero.
 */
package wl.mx.chilis.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.adapters.SearchViewAdapter;
import wl.mx.chilis.android.analytics.TrackingMaster;
import wl.mx.chilis.android.analytics.conversion.ConversionResult;
import wl.mx.chilis.android.analytics.conversion.CurrencyConversionInput;
import wl.mx.chilis.android.analytics.conversion.CurrencyConversionTask;
import wl.mx.chilis.android.custom.activities.FoodPandaActivity;
import wl.mx.chilis.android.custom.fragments.FPDialogFragment;
import wl.mx.chilis.android.custom.views.TextDrawable;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.Reorder3;
import wl.mx.chilis.android.data.models.checkout.LocalShoppingCartProduct;
import wl.mx.chilis.android.data.models.checkout.ShoppingCart;
import wl.mx.chilis.android.data.models.vendors.MenuCategory;
import wl.mx.chilis.android.data.models.vendors.Product;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.data.prefs.SaveCartAsync;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.fragments.checkout.BasketFragment;
import wl.mx.chilis.android.fragments.checkout.ThankYouFragment;
import wl.mx.chilis.android.fragments.restaurant.DominosWebFragment;
import wl.mx.chilis.android.fragments.restaurant.RestaurantDetailsFragment;
import wl.mx.chilis.android.fragments.restaurant.RestaurantFragment;
import wl.mx.chilis.android.fragments.restaurant.RestaurantFragmentWithSearch;
import wl.mx.chilis.android.fragments.restaurant.RestaurantMenuCategoriesFragment;
import wl.mx.chilis.android.fragments.restaurant.RestaurantMenusFragment;
import wl.mx.chilis.android.fragments.restaurant.RestaurantProductsFragment;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.GetVendorRequest;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.TranslationUtils;
import wl.mx.chilis.android.utils.TypefaceFactory;
import wl.mx.chilis.android.utils.Utils;

public class RestaurantActivity extends FoodPandaActivity implements
        RestaurantFragment.RestaurantFragmentListener, RestaurantFragmentWithSearch.RestaurantWithListFragmentListener,
        BasketFragment.BasketFragmentListener, View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String TAG = "RestaurantActivity";
    /**
     * Intent extra holding a Reorder3 parcelable. When it is present, the id of its first vendor
     * is fetched, and its items are added to the cart before the basket is shown.
     */
    public static final String INTENT_EXTRA_REORDER = "reorder_stuff";
    public static final String BUNDLE_PARAMS = "params";

    public static final String BUNDLE_VENDOR = "vendor";
    public static final String BUNDLE_MENU_CATEGORY = "menu_category";

    /**
     * Key used both in intent extras and in saved state for mDisplayDefaultMenuItems, so the
     * toolbar item visibility survives recreation.
     */
    private static final String BUNDLE_DISPLAY_MENU_OPTIONS = "display_menu_options";
    /**
     * Fragment tag of the change-restaurant confirmation dialog. onCreate looks it up after
     * recreation and dismisses it.
     */
    private static final String CLOSE_RESTAURANT_TAG = "restaurant_dialog";

    /**
     * Pending reorder from the intent. continueToMenus consumes it and sets it to null once the
     * vendor response arrives.
     */
    private Reorder3 mReorder;
   private MenuItem mSearchItem;
    private View mSearchHolder;
    /**
     * True while the search action view is open. It is re-applied to the new search item whenever
     * the options menu is rebuilt, and it selects between the toolbar custom view and the real
     * menu group.
     */
    private boolean mIsSearchExpanded = false;
    private ListView mSearchListView;
    /**
     * These three hold deep-link ids from the intent, and zero means none. setMenuId fills in
     * missing parent ids from the vendor's menus, and each show method resets the ids it used to
     * zero so they apply only once.
     */
    private int mMenuId;
    private int mMenuCategoryId;
    private int mProductId;
    /**
     * The menu last passed to onPrepareOptionsMenu. The expand listener prepares it directly on
     * older platforms.
     */
    private Menu mMenu;
    private Area mArea;
    /**
     * Query text saved in onStop and put back into the search view when the menu is recreated.
     */
    private String mCurrentSearch;
    /**
     * Whether the current fragment wants the default toolbar items. It is changed through
     * displayDefaultMenuOptions.
     */
    private boolean mDisplayDefaultMenuItems;
    /**
     * Basket icon that draws the cart quantity over the basket selector image.
     */
    private TextDrawable mBasketTextDrawable;
    private TextView mQuantityTextView;
    /**
     * Inflated toolbar view with the search, info and quantity controls. It is shown only while
     * search is collapsed and default items are wanted.
     */
    private View mCustomMenuView;


    /**
     * Builds launch extras that hold only the vendor, under the same "v" key onNewIntent reads. A
     * null vendor gives an empty bundle.
     */
    public static Bundle getBundle(Vendor vendor) {

        Bundle b = new Bundle();

        if (vendor != null) {
            b.putParcelable("v", vendor);
        }

        return b;
    }

    /**
     * Url params from WebView
     */
    private HashMap<String, String> mWebParams = new HashMap<String, String>();

    /**
     * Keeps the search overlay and mIsSearchExpanded in step with the action view, then refreshes
     * the menu. Below API 17 it calls onPrepareOptionsMenu directly on the stored menu; otherwise
     * it invalidates the menu so it is prepared again.
     */
    private MenuItemCompat.OnActionExpandListener mSearchExpandListener = new MenuItemCompat.OnActionExpandListener() {

        @Override
        public boolean onMenuItemActionExpand(MenuItem menuItem) {
            if (mSearchHolder != null) {
                mSearchHolder.setVisibility(View.VISIBLE);
            }

            mIsSearchExpanded = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && mMenu != null) {
                onPrepareOptionsMenu(mMenu);
            } else {
                supportInvalidateOptionsMenu();
            }

            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem menuItem) {
            if (mSearchHolder != null) {
                mSearchHolder.setVisibility(View.GONE);
            }
            mIsSearchExpanded = false;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && mMenu != null) {
                onPrepareOptionsMenu(mMenu);
            } else {
                supportInvalidateOptionsMenu();
            }

            return true;
        }
    };

    /**
     * Positive button of the change-restaurant dialog. It starts SaveCartAsync with the current
     * cart and then calls finish, which clears the cart singleton and its stored copy. Any other
     * button does nothing.
     */
    private DialogInterface.OnClickListener mClearCartListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (ShoppingCart.getInstance() != null) {
                    SaveCartAsync task = new SaveCartAsync();
                    task.execute(ShoppingCart.getInstance());
                }
                finish();
            }

        }
    };

    /**
     * Submitting a query acts like tapping the first result: the search view is collapsed, and the
     * adapter's item at position 0 is passed to the content fragment if that fragment supports
     * search. An empty result list does nothing.
     */
    private SearchView.OnQueryTextListener mQueryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            hideSearchView();

            Fragment fr = getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame);

            ListAdapter adapter = mSearchListView.getAdapter();
            if (adapter.getCount() > 0) {

                Object object = mSearchListView.getAdapter().getItem(0);

                if (fr instanceof RestaurantFragmentWithSearch) {
                    ((RestaurantFragmentWithSearch) fr).onItemClicked(object);
                }
            }

            // Returning false leaves the SearchView's own submit handling in place.
            return false;
        }

        // Each text change re-runs the filter of the adapter registered through setSearchAdapter,
        // but only when that adapter is Filterable. Other adapters stay unfiltered.
        @Override
        public boolean onQueryTextChange(String s) {
            if (mSearchListView != null && mSearchListView.getAdapter() != null
                    && mSearchListView.getAdapter() instanceof Filterable) {

                ((Filterable) mSearchListView.getAdapter()).getFilter().filter(s);
            }
            return false;
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Picks the vendor in this order: the explicit "v" vendor, then the first vendor id of a
        // reorder, then the cart's current vendor, then, for screen "b", a saved abandoned cart
        // for the country. ignoreCart stays true unless the vendor came from the live cart. For
        // example, extras holding only s="b" with a live cart show the basket at once, with no
        // request. Every other resolved vendor is fetched. If no vendor is found, the activity
        // finishes.
        if (intent != null && intent.getExtras() != null) {

            Bundle bundle = intent.getExtras();

            // The containsKey check keeps the current value when the extra is absent; otherwise
            // getBoolean would reset it to false.
            if (bundle.containsKey(BUNDLE_DISPLAY_MENU_OPTIONS)) {
                mDisplayDefaultMenuItems = bundle.getBoolean(BUNDLE_DISPLAY_MENU_OPTIONS, false);
            }

            Vendor vendor = bundle.getParcelable("v");
            String screen = bundle.getString("s");
            mArea = bundle.getParcelable("a");
            mMenuId = bundle.getInt("m");
            mMenuCategoryId = bundle.getInt("k");
            mProductId = bundle.getInt("p");
            boolean ignoreCart = true;
            mReorder = bundle.getParcelable(INTENT_EXTRA_REORDER);

            if (vendor == null && mReorder != null) {
                vendor = new Vendor();
                // Only the id is set here. The rest of the vendor data comes from the
                // GetVendorRequest response.
                vendor.setId(mReorder.getVendors().get(0).getId());
            }

            if (vendor == null) {
                vendor = getCurrentVendor();
                if (vendor != null) {
                    ignoreCart = false;
                }
            }

            if (vendor == null && "b".equals(screen)) {
                // A saved cart is accepted only if it has both an area and a current vendor. It
                // replaces the singleton before its vendor is used, and that vendor is still
                // fetched because ignoreCart stays true.
                ShoppingCart saveShoppingCart = SharedPreferencesData.getLastAbandonedCart(SharedPreferencesData.getCountryCode());
                if (saveShoppingCart != null && saveShoppingCart.getArea() != null
                        && saveShoppingCart.getCurrentVendor() != null) {
                    ShoppingCart.setInstance(saveShoppingCart);
                    vendor = ShoppingCart.getInstance().getCurrentVendor();
                }
            }
            if (vendor != null) {
                if (!TextUtils.isEmpty(vendor.getName())) {
                    getSupportActionBar().setTitle(vendor.getName());
                }

                if (ignoreCart || !"b".equals(screen)) {
                    performRequest(vendor);
                } else {
                    showBasket(true);
                }

                TrackingMaster.addTrackingParam("v", vendor.getId() + "");
            } else {
                finish();
            }

        }
    }


    /**
     * On first creation the launch intent goes through the same path as onNewIntent. After
     * recreation only the menu flag is restored, and any restored change-restaurant dialog is
     * dismissed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(wl.mx.chilis.android.R.layout.restaurant_activity_layout);

        mSearchHolder = findViewById(wl.mx.chilis.android.R.id.holderView);
        mSearchHolder.setOnClickListener(this);

        mSearchListView = (ListView) findViewById(wl.mx.chilis.android.R.id.searchList);
        mSearchListView.setOnItemClickListener(this);

        // mDisplayDefaultMenuItems is still false here, so initActionBar leaves the custom toolbar
        // view hidden until the options menu is prepared.
        initActionBar();
        createBasketDrawable();

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            onNewIntent(intent);
        } else {
            mDisplayDefaultMenuItems = savedInstanceState.getBoolean(BUNDLE_DISPLAY_MENU_OPTIONS, false);
            DialogFragment fr = (DialogFragment) getSupportFragmentManager().findFragmentByTag(CLOSE_RESTAURANT_TAG);
            if (fr != null) {
                fr.dismiss();
            }
        }
    }

    /**
     * Unregisters the currency task's listener while paused. onResume registers it again with this
     * activity, and checkCurrency is what creates the task.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(_task != null){
            _task.unregister();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(_task != null){
            _task.register(this, _listener);
        }
    }

    /**
     * Fetches full vendor data for the id. The area is mArea from the intent, else the configured
     * selected area, and it may be null. The TAG lets finish cancel the request through
     * cancelAllRequests, and the result goes to GetVendorListener.
     */
    private void performRequest(Vendor vendor) {
        if (vendor != null) {
            Area area = mArea;
            if (area == null && ConfigurationStore.getConfiguration() != null) {
                area = ConfigurationStore.getConfiguration().getSelectedArea();
            }

            JsonRequest<?> request = new GetVendorRequest(vendor.getId(), area, this, new GetVendorListener());
            request.setTag(TAG);
            request.start();
        }
    }

    private void initActionBar() {
        // Custom menu views (search, info, basket quantity) are anchored to the toolbar manually
        mCustomMenuView = LayoutInflater.from(this).inflate(R.layout.restaurant_menu_layout,
                getActionBarToolbar(), false);
        // These three views and the search overlay are all routed through onClick.
        mCustomMenuView.findViewById(R.id.action_search).setOnClickListener(this);
        mCustomMenuView.findViewById(R.id.action_info).setOnClickListener(this);
        mCustomMenuView.findViewById(R.id.quantityTextView).setOnClickListener(this);

        mQuantityTextView = (TextView) mCustomMenuView.findViewById(R.id.quantityTextView);

        ActionBar actionBar = getSupportActionBar();
        // Wrap-content width with END gravity pins the custom view to the toolbar's trailing edge.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.END;
        getActionBarToolbar().addView(mCustomMenuView, layoutParams);
        actionBar.setDisplayHomeAsUpEnabled(true);

        updateCustomMenuItemsVisibility();
    }

    /**
     * Sets white Roboto text over the basket selector image. updateBasketMenuItem supplies the
     * count text later.
     */
    private void createBasketDrawable() {
        mBasketTextDrawable = new TextDrawable(this);
        mBasketTextDrawable.setTextColor(getResources().getColor(android.R.color.white));
        Drawable drawable = getResources().getDrawable(R.drawable.menu_basket_selector);
        mBasketTextDrawable.setAdditionalDrawable(drawable);
        mBasketTextDrawable.setTypeface(TypefaceFactory.getInstance().getFont(this, "fonts/Roboto-Regular.ttf"));
    }

    @Override
    protected void onStop() {
        if (mSearchItem != null) {
            // Saves the query text so initSearchMenuView can restore it when the menu is
            // recreated.
            mCurrentSearch = ((SearchView) MenuItemCompat.getActionView(mSearchItem)).getQuery().toString();
        }

        Utils.hideKeyboard(RestaurantActivity.this, mQuantityTextView);
        super.onStop();
    }

    private void updateCustomMenuItemsVisibility() {
        // Don't set visible actionbar menu items, when search is expanded
        boolean menuViewVisible = !mIsSearchExpanded && mDisplayDefaultMenuItems;
        // For example, with default items wanted and search collapsed the view is visible.
        // Expanding search hides it, because the real menu group takes over.
        mCustomMenuView.setVisibility(menuViewVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The inflated menu group and the custom toolbar view are shown in opposite states. The group
     * is visible only while search is expanded and default items are wanted; the custom view is
     * visible only while search is collapsed and they are wanted. The search overlay follows the
     * expanded state.
     */
    private void updateMenuItemsVisibility() {
        if (mMenu != null) {
            boolean realMenuVisible =  mIsSearchExpanded && mDisplayDefaultMenuItems;

            if(realMenuVisible) {
                // While expanded, the search item stays visible only if the current
                // SearchViewAdapter holds at least one entry. Any other adapter type hides it.
                boolean visible = false;
                if (mSearchListView != null && mSearchListView.getAdapter() instanceof SearchViewAdapter) {
                    if (((SearchViewAdapter<?>) mSearchListView.getAdapter()).getList().size() > 0) {
                        visible = true;
                    } else {
                        visible = false;
                    }
                }

                MenuItem searchMenu = mMenu.findItem(R.id.action_search);
                if (searchMenu != null) {
                    searchMenu.setVisible(visible);
                }
            }
            mMenu.setGroupVisible(R.id.menu_group, realMenuVisible);
        }
        if (mSearchHolder != null) {
            mSearchHolder.setVisibility(mIsSearchExpanded ? View.VISIBLE : View.GONE);
        }
        updateCustomMenuItemsVisibility();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Stores the menu so the expand listener can prepare it directly on older platforms.
        mMenu = menu;
        updateMenuItemsVisibility();
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Styles the search plate and attaches mQueryListener. A saved query is restored in a runnable
     * posted to the view and then set to null, so it is applied once. Passing false to setQuery
     * updates the text without submitting it.
     */
    private void initSearchMenuView() {
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);
        if (searchView != null) {
            View v = searchView.findViewById(R.id.search_plate);
            v.setBackgroundResource(R.drawable.textfield_search_white_holo_light);

            searchView.setOnQueryTextListener(mQueryListener);
            if (!TextUtils.isEmpty(mCurrentSearch)) {

                searchView.post(new Runnable() {
                    @Override
                    public void run() {
                        searchView.setQuery(mCurrentSearch, false);
                        mCurrentSearch = null;
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.restaurant_menu, menu);

        // Detaches the expand listener from the previous search item before the menu is rebuilt.
        // It is attached again only at the end, so the programmatic expand and collapse below do
        // not run mSearchExpandListener.
        if (mSearchItem != null) {
            MenuItemCompat.setOnActionExpandListener(mSearchItem, null);
        }

        mSearchItem = menu.findItem(R.id.action_search);

        if (mIsSearchExpanded && !MenuItemCompat.isActionViewExpanded(mSearchItem)) {
            // expandActionView returns whether the view actually expanded, so the flag follows the
            // real state.
            mIsSearchExpanded = MenuItemCompat.expandActionView(mSearchItem);

        } else if (!mIsSearchExpanded && MenuItemCompat.isActionViewExpanded(mSearchItem)) {
            // A successful collapse returns true, which sets the flag to false.
            mIsSearchExpanded = !MenuItemCompat.collapseActionView(mSearchItem);
        }

        initSearchMenuView();

        MenuItem menuItem = menu.findItem(R.id.action_basket);

        if (menuItem != null) {
            // The basket item uses the text drawable, and updateBasketMenuItem fills in its count
            // straight away.
            menuItem.setIcon(mBasketTextDrawable);
            updateBasketMenuItem();
        }

        MenuItemCompat.setOnActionExpandListener(mSearchItem, mSearchExpandListener);

        return true;
    }

    /**
     * Checks if active {@link ShoppingCart} contains items. {@link ShoppingCart} will be cleared if the user will
     * confirm his choice.
     * 
     */
    private boolean checkShoppingCart() {
        // Returns true when the cart holds no items, so the caller can finish. Otherwise it shows
        // the confirmation dialog and returns false, and mClearCartListener then decides whether
        // to leave.
        boolean result = true;
        int productsCount = getShoppingCartItemsCount();
        if (productsCount > 0) {
            String text = TranslationUtils.getInstance().loadString(getApplicationContext(), null, null, R.string.NEXTGEN_CHANGE_RESTAURANT_CART);

            Dialog dialog = new AlertDialog.Builder(this).setMessage(text)
                    .setPositiveButton(android.R.string.yes, mClearCartListener)
                    .setNegativeButton(android.R.string.cancel, null).create();

            FPDialogFragment fp = new FPDialogFragment();
            fp.setDialog(dialog);
            showDialogFragment(fp, CLOSE_RESTAURANT_TAG);
            result = false;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: an open search is collapsed first, and a thank-you screen
        // finishes regardless of the back stack. At the root, the activity finishes only when the
        // cart is empty or after the user confirms. Otherwise the back stack is popped.
        if (mSearchItem != null && MenuItemCompat.isActionViewExpanded(mSearchItem)) {
            hideSearchView();
        } else {
            Fragment fr = getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame);
            if (fr instanceof ThankYouFragment) {
                finish();
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                if (checkShoppingCart()) {
                    finish();
                }
            } else {
                super.onBackPressed();
            }
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Collapse the search view before handling the selected item
        hideSearchView();

        boolean handled = true;

        // Home behaves like back, so at the root it also goes through the cart confirmation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_info) {
            showRestaurantDetails(true);
        } else if (item.getItemId() == R.id.action_basket) {
            showBasket(true);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void initCart(final Vendor vendor) {
        // Starts a fresh cart for this vendor, then sets its area using the same
        // mArea-then-configuration fallback as performRequest.
        ShoppingCart.initWithVendor(vendor);
        Area area = mArea;
        if (area == null && ConfigurationStore.getConfiguration() != null) {
            area = ConfigurationStore.getConfiguration().getSelectedArea();
        }

        // Set to shopping cart as current
        ShoppingCart.getInstance().setArea(area);
        TrackingMaster.addTrackingParamArea(ShoppingCart.getInstance().getArea());
    }

    /**
     * Called from the vendor response. It seeds the cart and replaces the title with the fetched
     * name.
     */
    private void initView(final Vendor vendor) {
        initCart(vendor);

        getSupportActionBar().setTitle(vendor.getName());
    }

    private void hideSearchView() {
        if (mSearchItem != null) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);

            // Clearing the query first re-filters the adapter with an empty string. Collapsing the
            // item then runs the collapse listener, which hides the overlay and refreshes the
            // menu.
            searchView.setQuery("", false);

            MenuItemCompat.collapseActionView(mSearchItem);
        }
    }

    /**
     * Sums quantities, not line items. For example, lines with quantities 2 and 3 give 5, and a
     * missing cart or product list gives 0.
     */
    private int getShoppingCartItemsCount() {
        int productsCount = 0;

        ShoppingCart cart = ShoppingCart.getInstance();

        if (cart != null && cart.getShoppingCartProducts() != null) {
            for (LocalShoppingCartProduct product : cart.getShoppingCartProducts()) {
                productsCount += product.getQuantity();
            }
        }

        return productsCount;
    }

    private void updateBasketMenuItem() {
        // The count is formatted in the default locale.
        String text = NumberFormat.getNumberInstance().format(getShoppingCartItemsCount());
        mQuantityTextView.setText(text);

        mBasketTextDrawable.setText(text);

        ShoppingCart shoppingcart = ShoppingCart.getInstance();

        if (shoppingcart != null) {
            double value = shoppingcart.getTotalCost();
            double minAmount = 0;
            // The vendor's minimum order applies only when the delivery type equals "delivery",
            // ignoring case. Otherwise the minimum is 0.
            if ("delivery".equalsIgnoreCase(shoppingcart.getDeliveryType())) {
                minAmount = shoppingcart.getCurrentVendor().getMinOrderAmount();
            }
            // For example, a delivery total of 80 against a minimum of 100 makes selected true, so
            // both views are marked unselected. Once the total reaches 100 they become selected.
            boolean selected = minAmount > value;

            mQuantityTextView.setSelected(!selected);
            mBasketTextDrawable.setChecked(!selected);
        }
    }

    @Override
    public Vendor getCurrentVendor() {

        // Returns the cart's vendor, or null when there is no cart.
        ShoppingCart cart = ShoppingCart.getInstance();
        return cart != null ? cart.getCurrentVendor() : null;
    }

    /**
     * Add fragment with list of menus
     */
    private void showMenusList() {
        // Passes any pending menu id so the menus fragment can use it, then resets the id.
        Bundle b = RestaurantMenusFragment.getBundle(mMenuId);
        Fragment fr = Fragment.instantiate(this, RestaurantMenusFragment.class.getName(), b);
        showFragment(fr, null, false, R.id.restaurantContentFrame);

        // Reset
        mMenuId = 0;
    }

    @Override
    public void showMenuCategories(wl.mx.chilis.android.data.models.vendors.Menu menu, boolean addToBackStack) {
        // Records the menu id as a tracking param, then passes the pending category id along with
        // the menu id. Both pending ids are cleared afterwards, so later navigation starts with no
        // deep link.
        TrackingMaster.addTrackingParam("m", menu.getId() + "");
        TrackingMaster.trackMenuOpened(menu.getName());

        Bundle b = RestaurantMenuCategoriesFragment.getParameters(menu.getId(), mMenuCategoryId);

        Fragment fr = Fragment.instantiate(this, RestaurantMenuCategoriesFragment.class.getName(), b);
        showFragment(fr, null, addToBackStack, R.id.restaurantContentFrame);

        mMenuCategoryId = 0;
        mMenuId = 0;

    }

    @Override
    public void showCategoryProducts(int menuId, MenuCategory category, boolean addToBackStack) {

        // A null category is ignored, with no tracking and no change to the pending ids.
        if (category == null)
            return;

        TrackingMaster.addTrackingParam("k", category.getId() + "");
        TrackingMaster.trackMenuCategoryOpened(category.getName());

        // The pending product id goes along with the category. All three pending ids are then
        // reset.
        Bundle b = RestaurantProductsFragment.getParameters(menuId, category.getId(), mProductId);

        Fragment fr = Fragment.instantiate(this, RestaurantProductsFragment.class.getName(), b);
        showFragment(fr, null, addToBackStack, R.id.restaurantContentFrame);

        mMenuCategoryId = 0;
        mMenuId = 0;
        mProductId = 0;

    }

    private void showRestaurantDetails(boolean addToBackStack) {
        Fragment fr = Fragment.instantiate(this, RestaurantDetailsFragment.class.getName(), null);
        showFragment(fr, null, addToBackStack, R.id.restaurantContentFrame);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Shopping cart should be saved to preferences before onSaveInctanceState
        if (ShoppingCart.getInstance() != null) {
            SharedPreferencesData.putCart(ShoppingCart.getInstance());
        }
        super.onSaveInstanceState(outState);
        // The flag is written into the same bundle that onCreate reads back after recreation.
        outState.putBoolean(BUNDLE_DISPLAY_MENU_OPTIONS, mDisplayDefaultMenuItems);
    }

    @Override
    public void setSearchAdapter(SearchViewAdapter<?> adapter, String screenName) {
        if (mSearchListView != null) {
            // Fragments register the list shown under the search view here. Query changes filter
            // it, and updateMenuItemsVisibility checks its size.
            mSearchListView.setAdapter(adapter);
        }
    }

    @Override
    public void onCartUpdated() {
        // Fragments call this after cart changes so the badge count and minimum-order state are
        // refreshed.
        updateBasketMenuItem();
    }

    @Override
    public void displayDefaultMenuOptions(boolean display) {
        // Invalidates the menu only when the value changes, so repeated calls with the same value
        // do not rebuild it.
        if (display != mDisplayDefaultMenuItems) {
            mDisplayDefaultMenuItems = display;
            supportInvalidateOptionsMenu();
        }
    }

    private void showBasket(boolean addToBackStack) {
        // Collapses any open search before the basket is shown.
        if (mSearchItem != null && MenuItemCompat.isActionViewExpanded(mSearchItem)) {
            hideSearchView();
        }
        // Check if BasketFragment isn't already on the screen, to avoid doublin in backstack
        boolean isNotShown = getSupportFragmentManager() != null ? getSupportFragmentManager().findFragmentByTag(
                "BasketFragment") == null : false;

        // The basket is added only when no fragment with tag "BasketFragment" exists, and it is
        // added under that same tag. If the fragment manager is null, nothing is shown.
        if (isNotShown) {
            Fragment fr = Fragment.instantiate(this, BasketFragment.class.getName(), null);
            showFragment(fr, "BasketFragment", addToBackStack, R.id.restaurantContentFrame);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the custom toolbar views and the search overlay. Expanding mSearchItem runs the
        // expand listener, and tapping holderView closes search.
        switch (v.getId()) {
            case R.id.action_search:
                MenuItemCompat.expandActionView(mSearchItem);
                break;
            case R.id.action_info:
                showRestaurantDetails(true);
                break;
            case R.id.quantityTextView:
                showBasket(true);
                break;
            case R.id.holderView:
                hideSearchView();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read before hideSearchView clears the query and re-filters the adapter.
        Object object = parent.getAdapter().getItem(position);
        hideSearchView();

        Fragment fr = getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame);

        if (fr instanceof RestaurantFragmentWithSearch) {
            ((RestaurantFragmentWithSearch) fr).onItemClicked(object);
        }
    }

    /**
     * Resolves the menu id (and category id) for the requested menu category or product
     * 
     * @param menus
     */
    private void setMenuId(Collection<wl.mx.chilis.android.data.models.vendors.Menu> menus) {
        // Fills in only one missing level. With a category id but no menu id, it finds the menu;
        // with only a product id, it finds both the menu and the category. For example, k=12 and
        // m=0 sets mMenuId to the menu holding category 12. A non-zero menu id leaves everything
        // as it is.
        if (menus != null && mMenuCategoryId != 0 && mMenuId == 0) {
            setIdsForMenuCategory(menus);
        } else if (menus != null && mMenuCategoryId == 0 && mMenuId == 0 && mProductId != 0) {
            setIdsForProduct(menus);
        }
    }

    private void setIdsForMenuCategory(Collection<wl.mx.chilis.android.data.models.vendors.Menu> menus) {
        // The first matching category in iteration order wins. If none matches, mMenuId stays 0.
        for (wl.mx.chilis.android.data.models.vendors.Menu menu : menus) {
            for (MenuCategory category : menu.getMenuCategories()) {
                if (category.getId() == mMenuCategoryId) {
                    mMenuId = menu.getId();
                    return;
                }
            }
        }
    }

    private void setIdsForProduct(Collection<wl.mx.chilis.android.data.models.vendors.Menu> menus) {
        // The first menu and category that contain the product are used. If none does, both ids
        // stay as they were.
        for (wl.mx.chilis.android.data.models.vendors.Menu menu : menus) {
            for (MenuCategory category : menu.getMenuCategories()) {
                for (Product product : category.getProducts()) {
                    if (product.getId() == mProductId) {
                        mMenuId = menu.getId();
                        mMenuCategoryId = category.getId();
                        return;
                    }
                }
            }
        }
    }

    private void continueToMenus(Vendor data) {
        // The reorder's items are added using the fetched menus, and then the basket is shown.
        // mReorder is cleared, so later responses for the same activity take the normal path.
        if (mReorder != null) {

            ShoppingCart.getInstance().addAllFromReorder(mReorder, data.getMenus());
            showBasket(false);
            mReorder = null;
        } else {
            String screen = null;

            if (getIntent() != null && getIntent().getExtras() != null) {
                screen = getIntent().getExtras().getString("s");
            }

            // Screen "b", matched ignoring case, goes to the basket. Anything else follows the
            // menu navigation rules.
            if ("b".equalsIgnoreCase(screen)) {
                showBasket(false);
            } else {
                showMenusListIfPossible();
            }
        }
    }

    /**
     * Continues from the web flow using its URL params, and does nothing without a cart vendor. A
     * "vendorId" entry is parsed with Integer.parseInt, which throws on non-numeric text. If it
     * matches the cart's vendor, the params are attached and menus continue at once. Otherwise the
     * params are kept in mWebParams and that vendor is fetched, and the non-empty map makes the
     * response skip the web view.
     */
    public void loadOnContinueFromWebView(HashMap<String, String> map) {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        if (shoppingCart != null && shoppingCart.getCurrentVendor() != null) {
            final Vendor vendor = shoppingCart.getCurrentVendor();

            int vendorId = vendor.getId();
            if (map != null && map.containsKey("vendorId")) {
                vendorId = Integer.parseInt(map.get("vendorId"));
            }

            if (vendor.getId() == vendorId) {
                vendor.setWebParams(map);
                continueToMenus(vendor);
            } else {
                mWebParams = map;
                Vendor vendorTwo = new Vendor();
                vendorTwo.setId(vendorId);
                performRequest(vendorTwo);
            }
        }

    }

    private void showDominosWebView(String url) {
        // Shows the vendor's web URL in its own fragment in the content frame.
        Bundle b = DominosWebFragment.getParameters(url);
        Fragment fr = Fragment.instantiate(this, DominosWebFragment.class.getName(), b);
        showFragment(fr, null, false, R.id.restaurantContentFrame);
    }

    private void showMenusListIfPossible() {
        Vendor vendor = getCurrentVendor();
        if (vendor != null) {

            ArrayList<wl.mx.chilis.android.data.models.vendors.Menu> menus = vendor.getMenus();
            // Resolves missing deep-link ids first, so the fragments below receive complete ids.
            setMenuId(menus);

            ArrayList<wl.mx.chilis.android.data.models.vendors.Menu> openMenus = getOpenMenus(menus, vendor);

            String screen = null;
            if (getIntent() != null && getIntent().getExtras() != null) {
                screen = getIntent().getExtras().getString("s");
            }

            // Screen "i" always opens the details.
            if (screen != null && "i".equals(screen)) {
                showRestaurantDetails(true);
            } else if (vendor.getMetaData() != null && vendor.getMetaData().isOpened()
                    && (openMenus == null || openMenus.size() != 0)) {
                // Exactly one open menu skips the list. For example, three menus with only one
                // open right now show that menu's categories directly.
                if (openMenus != null && openMenus.size() == 1) {
                    showMenuCategories(openMenus.get(0), false);
                } else {
                    showMenusList();
                }
            } else {

                // A vendor that is open but has no open menu gets a toast before the details. A
                // closed vendor just shows the details.
                if (vendor.getMetaData() != null && vendor.getMetaData().isOpened()) {
                    Utils.showToast(getApplicationContext(), R.string.NEXTGEN_NO_MENUS_AVAILABLE);
                }
                showRestaurantDetails(false);
            }

        }
    }

    private ArrayList<wl.mx.chilis.android.data.models.vendors.Menu> getOpenMenus(
            ArrayList<wl.mx.chilis.android.data.models.vendors.Menu> menus, Vendor vendor) {
        // Keeps menus that are open in the vendor's time zone. A null input gives an empty list,
        // never null.
        ArrayList<wl.mx.chilis.android.data.models.vendors.Menu> openMenus = new ArrayList<wl.mx.chilis.android.data.models.vendors.Menu>();

        if (menus != null) {
            for (wl.mx.chilis.android.data.models.vendors.Menu menu : menus) {
                if (menu.isOpen(Utils.getTimeZone(vendor))) {
                    openMenus.add(menu);
                }
            }
        }
        return openMenus;
    }

    @Override
    public void addMoreProducts() {
        // From the basket, this pops the back stack when there is one. Otherwise it rebuilds the
        // menu path.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            onBackPressed();
        } else {
            showMenusListIfPossible();
        }
    }

    /**
     * Only the latest conversion task is kept. Each checkCurrency call replaces this reference.
     */
    private CurrencyConversionTask _task = null;
    private CurrencyConversionTask.OnCompleteListener<ConversionResult> _listener = new CurrencyConversionTask.OnCompleteListener<ConversionResult>() {

        @Override
        public void onComplete(ConversionResult result) {
            // The sale is tracked only when the conversion succeeded. It uses the cart singleton
            // at completion time, together with both the converted and the original values.
            if (result.getError() == null) {
                TrackingMaster.trackAdxSale(ShoppingCart.getInstance(), result.getOrderCode(), result.getValue(), result.getOriginalValue(), result.isGuest());
            }
        }
    };

    public void checkCurrency(double value, String currentCurrencyCode, String orderCode, boolean isGuest) {
        // Converts the order value from the current currency to "EUR". The task is created with
        // this activity and listener, and onPause and onResume toggle its registration.
        CurrencyConversionInput input = new CurrencyConversionInput(value, currentCurrencyCode, "EUR", orderCode, isGuest);
        _task = new CurrencyConversionTask(this, _listener);
        _task.execute(input);
    }

    @Override
    public void finish() {
        // Cancels this activity's tagged requests, then clears the cart singleton and its stored
        // copy. Exits through back, the clear-cart dialog, a failed fetch or a missing vendor all
        // come through here.
        Utils.cancelAllRequests(RestaurantActivity.TAG);
        ShoppingCart.clearInstance();
        SharedPreferencesData.putCart(null);
        super.finish();
    }

    private class GetVendorListener implements VolleyListener<Vendor> {
        @Override
        public void onResponse(Vendor data) {
            // A null response or a finishing activity is ignored.
            if (data != null && !isFinishing()) {

                initView(data);

                TrackingMaster.trackVendorOpen(data.getName());

                // A vendor with a web URL and no pending web params opens the web view if the
                // vendor is open, and the details otherwise.
                if (data.getWebUrl() != null && !data.getWebUrl().isEmpty() && mWebParams.isEmpty()) {

                    if (data.getMetaData() != null && data.getMetaData().isOpened()) {
                        showDominosWebView(data.getWebUrl());
                    } else {
                        showRestaurantDetails(false);
                    }

                } else {
                    // Pending params are attached to the vendor, and a fresh map replaces them so
                    // the next response starts empty.
                    data.setWebParams(mWebParams);
                    mWebParams = new HashMap<String, String>();
                    continueToMenus(data);
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Any fetch error ends the activity through finish.
            finish();
        }
    }
}
