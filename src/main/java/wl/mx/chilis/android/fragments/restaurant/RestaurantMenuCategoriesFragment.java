/*
 * Looks up one menu of the shopping cart's current vendor by the menu id in the arguments and
 * lists that menu's categories in a ListView through a SimpleListAdapter. Taps on a row or on a
 * search result go to mRestaurantListener.showCategoryProducts. onCreate builds the adapter, so it
 * must run before onCreateView binds it. If the arguments carry a category id, onCreate jumps
 * straight to that category's products once, then clears the id. Clearing it, and saving it in
 * onSaveInstanceState, keeps the jump from repeating when the fragment is recreated. If the menu
 * cannot be resolved, the host activity is finished.
 */
package wl.mx.chilis.android.fragments.restaurant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.adapters.SimpleListAdapter;
import wl.mx.chilis.android.data.models.checkout.ShoppingCart;
import wl.mx.chilis.android.data.models.vendors.Menu;
import wl.mx.chilis.android.data.models.vendors.MenuCategory;
import wl.mx.chilis.android.utils.TranslationUtils;
import wl.mx.chilis.android.utils.Utils;

/**
 * RestaurantMenuCategoriesFragment shows the list of menu categories for the selected Menu.
 * @category Fragment
 */
public class RestaurantMenuCategoriesFragment extends RestaurantFragmentWithSearch<MenuCategory> implements AdapterView.OnItemClickListener {

    /**
     * Tag for Fragment persistence.
     */
    public static final String TAG = "RestaurantMenuCategoriesFragment";

    /**
     * Key for Menu in the Bundle.
     */
    public static final String BUNDLE_MENU_ID = "menu_id";

    /**
     * Bundle key for a category to open directly. The same key also stores the pending category id
     * in saved state.
     */
    public static final String BUNDLE_MENU_CATEGORY = "menu_category";

    /**
     * Built in onCreate over the resolved menu's category list (or an empty list), and bound to
     * the ListView in onCreateView.
     */
    private SimpleListAdapter<MenuCategory> mAdapter;

    private Menu mMenu;
    /**
     * Category still waiting to be opened automatically; 0 means none. It is reset to 0 only after
     * a successful jump.
     */
    private int mMenuCategoryId;

    /**
     * Get the RestaurantMenuCategoriesFragment arguments.
     * @param menuId for the selected Menu
     * @param menuCategoryId for the Menu category to open directly
     * @return {@link Bundle} return a Bundle arguments.
     */
    public final static Bundle getParameters(final int menuId, final int menuCategoryId) {
        Bundle b = new Bundle();
        b.putInt(BUNDLE_MENU_ID, menuId);
        b.putInt(BUNDLE_MENU_CATEGORY, menuCategoryId);
        return b;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays 0 when there are no arguments, and the menuId > 0 guard below then skips the
        // lookup.
        int menuId = 0;
        if (getArguments() != null) {
            menuId = getArguments().getInt(BUNDLE_MENU_ID);
            mMenuCategoryId = getArguments().getInt(BUNDLE_MENU_CATEGORY);
        }
        // Saved state overrides the argument. Example: the arguments hold 7, the jump is made, and
        // 0 is saved; on recreation 0 is restored, so the category is not opened a second time.
        if (savedInstanceState != null) {
            mMenuCategoryId = savedInstanceState.getInt(BUNDLE_MENU_CATEGORY);
        }
        // Every link of the cart chain is checked for null; any null or a menuId of 0 leaves mMenu
        // null.
        if ((menuId > 0)
                && (ShoppingCart.getInstance() != null)
                && (ShoppingCart.getInstance().getCurrentVendor() != null)
                && (ShoppingCart.getInstance().getCurrentVendor().getMenus() != null)) {
            List<Menu> menu = ShoppingCart.getInstance().getCurrentVendor().getMenus();
            mMenu = Utils.getListElementViaId(menu, menuId);
        }
        List<MenuCategory> menuCategories;
        if ((mMenu != null) && (mMenu.getMenuCategories() != null)) {
            menuCategories = mMenu.getMenuCategories();
        } else {
            // The empty list keeps onDataChanged and the adapter supplied with a non-null list
            // while the host activity finishes.
            menuCategories = new ArrayList<>();
            getActivity().finish();
        }
        // The inherited onDataChanged receives the same list instance that backs the adapter.
        onDataChanged(menuCategories);
        mAdapter = new SimpleListAdapter<MenuCategory>(getActivity(), menuCategories);

        // The jump only happens for a positive id found among this menu's categories; an id that
        // is not found is kept and saved for the next creation.
        if (mMenuCategoryId > 0) {
            MenuCategory menuCategory = Utils.getListElementViaId(menuCategories, mMenuCategoryId);
            if (menuCategory != null && mMenu != null) {
                // This runs in onCreate, before any view exists, and goes through
                // mRestaurantListener.
                goToCategoryProducts(mMenu.getId(), menuCategory, true);
                mMenuCategoryId = 0;
            }
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.restaurant_menus_list_layout, container, false);
        ListView listView = (ListView) v.findViewById(android.R.id.list);
        setListHeader(listView, inflater);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        return v;
    }

    /* (non-Javadoc)
     * @see wl.mx.chilis.android.fragments.restaurant.RestaurantFragment#getTitle(android.content.Context)
     */
    @Override
    public String getTitle(Context context) {
        // Returns the menu's name when the menu was resolved; otherwise it returns the generic
        // categories string from TranslationUtils, passing mTitleListener.
        String title = null;
        if (mMenu == null) {
            Integer id = R.string.NEXTGEN_CATEGORIES;
            title = TranslationUtils.getInstance().loadString(context, null, mTitleListener, id);
        } else {
            title = mMenu.getName();
        }
        return title;
    }

    /* (non-Javadoc)
     * @see wl.mx.chilis.android.fragments.restaurant.RestaurantFragment#getScreenName()
     */
    @Override
    protected String getScreenName() {
        return "Restaurant Categories Screen";
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the pending category id is persisted; the menu is resolved again from the arguments
        // in each onCreate.
        outState.putInt(BUNDLE_MENU_CATEGORY, mMenuCategoryId);
    }

    /**
     * A null category is ignored, so a failed lookup or an empty row does not navigate. allowBack
     * is passed through unchanged.
     */
    private void goToCategoryProducts(final int menuId, final MenuCategory category, boolean allowBack) {
        if (category != null) {
            mRestaurantListener.showCategoryProducts(menuId, category, allowBack);
        }
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the parent rather than mAdapter, so the ListView accounts for
        // the header rows added by setListHeader.
        MenuCategory category = (MenuCategory) parent.getItemAtPosition(position);
        goToCategoryProducts(mMenu.getId(), category, true);
    }

    @Override
    public void onItemClicked(Object item) {
        if (item instanceof MenuCategory) {
            goToCategoryProducts(mMenu.getId(), (MenuCategory) item, true);
        }
    }

}
