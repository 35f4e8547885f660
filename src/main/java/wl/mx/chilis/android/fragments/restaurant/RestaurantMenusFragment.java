/*
 * Lists the menus of the current vendor that are open in that vendor's time zone, and sends the
 * chosen menu to mRestaurantListener.showMenuCategories. onCreate creates an empty adapter so that
 * onCreateView can bind it. onActivityCreated then fills the adapter and mMenus from the vendor
 * that the listener provides. A menu id from the arguments or from saved state opens that menu
 * once, after loading. The id is then set to 0, so it is not reopened after recreation.
 */
package wl.mx.chilis.android.fragments.restaurant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.adapters.SimpleListAdapter;
import wl.mx.chilis.android.data.models.checkout.ShoppingCart;
import wl.mx.chilis.android.data.models.vendors.Menu;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.utils.TranslationUtils;
import wl.mx.chilis.android.utils.Utils;

/**
 * RestaurantMenusFragment shows the list of menus for to selected Vendor.
 * @category Fragment
 */
public class RestaurantMenusFragment extends RestaurantFragmentWithSearch<Menu> implements AdapterView.OnItemClickListener {

    /**
     * Tag for Fragment persistence.
     */
    public static final String TAG = "RestaurantMenusFragment";

    /**
     * Bundle key for a menu to open directly; it also persists the pending menu id in saved state.
     */
    public static final String BUNDLE_MENU = "menu";

    private SimpleListAdapter<Menu> mAdapter;

    /**
     * Pending menu to open after loading; 0 means none.
     */
    private int mMenuId;

    /**
     * Open menus only. It is refilled on each onActivityCreated and backs both the adapter
     * contents and onDataChanged.
     */
    private ArrayList<Menu> mMenus = new ArrayList<>();

    /**
     * @param menuId (optional);
     * @return {@link Bundle} with the arguments.
     */
    public static Bundle getBundle(int menuId) {
        Bundle b = new Bundle();
        b.putInt(BUNDLE_MENU, menuId);
        return b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty because the vendor is read from the listener only in onActivityCreated.
        mAdapter = new SimpleListAdapter<Menu>(getActivity(), new ArrayList<Menu>());

        // Saved state takes priority over the arguments; after a jump, the saved value is 0.
        if (savedInstanceState != null) {
            mMenuId = savedInstanceState.getInt(BUNDLE_MENU);
        } else if (getArguments() != null) {
            mMenuId = getArguments().getInt(BUNDLE_MENU);
        }
    }


    @SuppressLint("NewApi")
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Vendor vendor = mRestaurantListener.getCurrentVendor();
        if (vendor != null) {
            // Both are cleared first, so a repeated onActivityCreated does not duplicate rows.
            mAdapter.clear();
            mMenus.clear();

            for (Menu m : vendor.getMenus()) {

                // Openness is checked against the time zone of the shopping cart's current vendor,
                // while the menus come from the listener's vendor.
                if (m.isOpen(Utils.getTimeZone(ShoppingCart.getInstance().getCurrentVendor()))) {
                	mMenus.add(m);
                }
            }
            mAdapter.addAll(mMenus);
            onDataChanged(mMenus);
            // Only open menus are searched. A closed or unknown id is not opened and stays
            // pending, so it is saved again.
            if (mMenuId > 0) { // open the previously selected menu
                Menu menu =  Utils.getListElementViaId(mMenus, mMenuId);
                if (menu != null) {
                    goToCategory(menu, true);
                    mMenuId = 0;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.restaurant_menus_list_layout, container, false);
        ListView listView = (ListView) v.findViewById(android.R.id.list);
        setListHeader(listView, inflater);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        return v;
    }

    private void goToCategory(final Menu menu, boolean allowBack) {
        // Hands the Menu object itself to the listener, not its id.
        mRestaurantListener.showMenuCategories(menu, allowBack);
    }

    @Override
    public String getTitle(Context context) {
        Integer resourceId = R.string.NEXTGEN_MENUS;

        // Loads a translated title, with mTitleListener passed to TranslationUtils.
        return TranslationUtils.getInstance().loadString(context, null, mTitleListener, resourceId);
    }

    @Override
    protected String getScreenName() {
        return "Restaurant Menus Screen";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists only the pending menu id; the list is rebuilt from the vendor after recreation.
        outState.putInt(BUNDLE_MENU, mMenuId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item, such as a header row, does nothing.
        Menu menu = (Menu) parent.getItemAtPosition(position);
        if (menu != null) {
            goToCategory(menu, true);
        }
    }

    @Override
    public void onItemClicked(Object item) {
        // Search results that are not a Menu are ignored.
        if (item instanceof Menu) {
            goToCategory((Menu) item, true);
        }
    }
}
