/*
 * Shows the products of one menu category and supports two ways to add a product to the cart. The
 * category is resolved in onCreate from the cart's current vendor, using the menu and category
 * ids, and it can later be replaced through setMenuCategory. Tapping a row opens the product
 * details activity for a result; a returned LocalShoppingCartProduct is then added through
 * addToCart. Tapping a row's right view makes a quick add of the first variation with quantity 1.
 * When that variation has optionals, the topping picker dialog is shown first, and its choices
 * come back through onChoicesSelected. mCurrentProduct holds the product between the tap and the
 * picker's answer, and it is kept across recreation. A product id in the arguments opens its
 * details once, after the list is filled.
 */
package wl.mx.chilis.android.fragments.restaurant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.adapters.ProductsListAdapter;
import wl.mx.chilis.android.analytics.TrackingMaster;
import wl.mx.chilis.android.custom.views.SwipeableView;
import wl.mx.chilis.android.data.models.checkout.CartChoice;
import wl.mx.chilis.android.data.models.checkout.LocalShoppingCartProduct;
import wl.mx.chilis.android.data.models.checkout.ShoppingCart;
import wl.mx.chilis.android.data.models.vendors.Menu;
import wl.mx.chilis.android.data.models.vendors.MenuCategory;
import wl.mx.chilis.android.data.models.vendors.Product;
import wl.mx.chilis.android.data.models.vendors.ProductVariation;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.fragments.pickers.restaurant.ToppingPagerPickerFragment;
import wl.mx.chilis.android.fragments.tutorial.HelpDialogFragment;
import wl.mx.chilis.android.utils.NavigationUtils;
import wl.mx.chilis.android.utils.ProductChoicesHandler;
import wl.mx.chilis.android.utils.TranslationUtils;
import wl.mx.chilis.android.utils.Utils;

/**
 * RestaurantProductsFragment shows the list of products of the selected Menu category.
 * @category Fragment
 */
public class RestaurantProductsFragment extends RestaurantFragmentWithSearch<Product>
        implements AdapterView.OnItemClickListener, View.OnClickListener, SwipeableView.SwipeListenerInterface,
        ToppingPagerPickerFragment.ChoicesPickerListener {

    /**
     * Tag for Fragment persistence.
     */
    public static final String TAG = "RestaurantProductsFragment";
    
    /**
     * Screen name for tracking.
     */
    public static final String SCREEN_NAME = "Restaurant Products Screen";

    /**
     * Key for Menu id in the Bundle.
     */
    public static final String BUNDLE_MENU_ID = "menu_id";

    /**
     * Key for Menu category id in the Bundle.
     */
    public static final String BUNDLE_MENU_CATEGORY_ID = "menu_category_id";

    /**
     * Saved-state key for mCurrentProduct, so a quick add that is waiting on the picker survives
     * recreation.
     */
    public static final String BUNDLE_PRODUCT = "product";

    /**
     * Tag of the picker dialog in the child FragmentManager. While that dialog exists, neither the
     * details screen nor a second picker is opened.
     */
    private static final String PICKER_TAG = "picker_tag";

    /**
     * Request code that onActivityResult matches before it reads a details result.
     */
    private static final int PRODUCT_DETAILS_CODE = 1;

    private ProductsListAdapter mAdapter;

    /**
     * Product whose right view was tapped. It is set in onClick, then used and cleared in
     * onToppingsSelected.
     */
    private Product mCurrentProduct;

    /**
     * Stays null until onCreateView, so the code that locates rows checks it first.
     */
    private ListView mListView;

    private int mMenuId;

    private int mMenuCategoryId;

    /**
     * Resolved in onCreate or given through setMenuCategory. When it is null, the list stays empty
     * and the title is the generic one.
     */
    private MenuCategory mMenuCategory;

    /**
     * Key for product Id in the Bundle.
     */
    public static final String BUNDLE_PRODUCT_ID = "product_id";

    /**
     * Product to open from the arguments; 0 means none, and it is reset after opening.
     */
    private int mProductId;



    /**
     * Get the RestaurantProductsFragment arguments.
     * @param menuId for the Menu.
     * @param menuCategoryId for the Menu category.
     * @param productId for the Product to open directly.
     * @return {@link Bundle} return a Bundle arguments.
     */
    public final static Bundle getParameters(final int menuId, final int menuCategoryId, final int productId) {
        Bundle b = new Bundle();
        b.putInt(BUNDLE_MENU_ID, menuId);
        b.putInt(BUNDLE_MENU_CATEGORY_ID, menuCategoryId);
        b.putInt(BUNDLE_PRODUCT_ID, productId);
        return b;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment is passed twice, because it implements both View.OnClickListener and the
        // swipe listener interface that the rows use.
        mAdapter = new ProductsListAdapter(getActivity(), new ArrayList<Product>(), this, this);

        // Saved state restores the ids and the pending quick-add product; the arguments are read
        // only when there is no saved state.
        if (savedInstanceState != null) {
            mMenuId = savedInstanceState.getInt(BUNDLE_MENU_ID);
            mMenuCategoryId = savedInstanceState.getInt(BUNDLE_MENU_CATEGORY_ID);
            mCurrentProduct = savedInstanceState.getParcelable(BUNDLE_PRODUCT);
        } else if (getArguments() != null) {
            mMenuId = getArguments().getInt(BUNDLE_MENU_ID);
            mMenuCategoryId = getArguments().getInt(BUNDLE_MENU_CATEGORY_ID);
            mProductId = getArguments().getInt(BUNDLE_PRODUCT_ID);
        }

        Menu menu = null;
        // A null anywhere in the chain leaves menu null, so mMenuCategory is not resolved.
        if ((ShoppingCart.getInstance() != null)
                && (ShoppingCart.getInstance().getCurrentVendor() != null)
                && (ShoppingCart.getInstance().getCurrentVendor().getMenus() != null)) {
            menu = Utils.getListElementViaId(ShoppingCart.getInstance().getCurrentVendor().getMenus(), mMenuId);
        }
        if (menu != null) {
            // The category is looked up only within the resolved menu's categories.
            mMenuCategory = Utils.getListElementViaId(menu.getMenuCategories(), mMenuCategoryId);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener's vendor only gates the fill; the rows themselves come from the category.
        if (mMenuCategory != null) {
            Vendor vendor = mRestaurantListener.getCurrentVendor();
            updateAdapterProducts(mMenuCategory.getProducts(), vendor);
        }
        // This runs after the adapter is filled. onProductTapped starts the details activity, and
        // the id is cleared only when the product is found.
        if (mProductId > 0 && mMenuCategory != null) { // open the product passed in the arguments
            Product p = Utils.getListElementViaId(mMenuCategory.getProducts(), mProductId);
            if (p != null) {
                onProductTapped(p);
                mProductId = 0;
            }
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.products_list_fragment_layout, container, false);
        mListView = (ListView) v.findViewById(android.R.id.list);
        setListHeader(mListView, inflater);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws the rows each time the fragment starts, for example after returning from the
        // details activity.
        mAdapter.notifyDataSetChanged();
    }

    @SuppressLint("NewApi")
	private void updateAdapterProducts(List<Product> products, Vendor currentVendor) {
        // Null or empty products, or a missing vendor, clear the list and skip onDataChanged.
        if (products != null && !products.isEmpty() && (currentVendor != null)) {
            if (mAdapter != null) {
                mAdapter.clear();
                mAdapter.addAll(products);
                mAdapter.notifyDataSetChanged();
            } else {
                // Fallback when no adapter exists yet; it is bound to the list only if the view
                // has been created.
                mAdapter = new ProductsListAdapter(getActivity(), products, this, this);
                if (mListView != null) {
                    mListView.setAdapter(mAdapter);
                }
            }
            onDataChanged(products);
        } else if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    /* (non-Javadoc)
     * @see wl.mx.chilis.android.fragments.restaurant.RestaurantFragment#getTitle(android.content.Context)
     */
    @Override
    public String getTitle(Context context) {
        String title = null;
        // Uses the category name when one is set; otherwise it uses the translated generic
        // categories string.
        if (mMenuCategory == null) {
            Integer id = R.string.NEXTGEN_CATEGORIES;
            title = TranslationUtils.getInstance().loadString(context, null, mTitleListener, id);
        } else {
            title = mMenuCategory.getName();
        }
        return title;
    }

    /* (non-Javadoc)
     * @see wl.mx.chilis.android.fragments.restaurant.RestaurantFragment#getScreenName()
     */
    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the ids, the pending product id and mCurrentProduct before calling super.
        outState.putInt(BUNDLE_MENU_ID, mMenuId);
        outState.putInt(BUNDLE_MENU_CATEGORY_ID, mMenuCategoryId);
        outState.putInt(BUNDLE_PRODUCT_ID, mProductId);
        outState.putParcelable(BUNDLE_PRODUCT, mCurrentProduct);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets the Menu category.
     * @param menuCat to be setted.
     */
    public void setMenuCategory(MenuCategory menuCat) {
        // May replace the category after creation; mMenuId stays as it was. A null category
        // empties the list but keeps the previous mMenuCategoryId.
        mMenuCategory = menuCat;
        List<Product> prods = null;
        if (mMenuCategory != null) {
            mMenuCategoryId = mMenuCategory.getId();
            prods = mMenuCategory.getProducts();
        }
        Vendor vendor = mRestaurantListener.getCurrentVendor();
        updateAdapterProducts(prods, vendor);
    }

    private void onProductTapped(Product product) {
        // Records the product id as a tracking parameter, then tracks the opening by title.
        TrackingMaster.addTrackingParam("p", "" + product.getId());
        TrackingMaster.trackProductOpened(product.getTitle());
        
        // No details screen is opened while the picker dialog is showing.
        final Fragment fr = getChildFragmentManager().findFragmentByTag(PICKER_TAG);
        if (fr == null) {
            Intent i = NavigationUtils.goToProductDetailsActivity(getActivity());
            // The product goes in as extras, and the answer comes back to onActivityResult under
            // PRODUCT_DETAILS_CODE.
            i.putExtras(ProductDetailsFragment.getBundle(product));
            startActivityForResult(i, PRODUCT_DETAILS_CODE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item, such as a header row, only redraws the adapter.
        Product product = (Product) parent.getItemAtPosition(position);
        if (product != null) {
            onProductTapped(product);
        } else if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClicked(Object item) {
        if (item instanceof Product) {
            onProductTapped((Product) item);
        }
    }

    private void showToppingPicker(Product product, ProductVariation variation) {
        // Allows only one picker at a time, and needs both a product and a variation.
        final Fragment fr = getChildFragmentManager().findFragmentByTag(PICKER_TAG);
        if ((fr == null) && (product != null) && (variation != null)) {
            // Builds the choices handler from the variation's optionals and the product's half
            // flag. The picker also gets all of the product's variations, the selected one, 0 and
            // the screen name.
            ProductChoicesHandler choiceHandler = new ProductChoicesHandler(variation.getMenuOptionals()
                    , product.hasHalf(), null);
            ToppingPagerPickerFragment toppingFragment = ToppingPagerPickerFragment
                        .getInstance(choiceHandler, product.getProductVariations(), variation, 0, getScreenName());
            showDialogFragment(toppingFragment, PICKER_TAG, getChildFragmentManager());
        }
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the rightView are handled, and the view's tag is read as the adapter
        // position of the row.
        if (v.getId() == R.id.rightView) {
            mCurrentProduct = mAdapter.getItem((Integer) v.getTag());
            if ((mCurrentProduct != null) && (mCurrentProduct.getProductVariations() != null)
                    && (mCurrentProduct.getProductVariations().size() > 0)) {
                // Uses the first variation.
                final ProductVariation productVar = mCurrentProduct.getProductVariations().get(0);
                // With optionals, the picker's answer arrives later through onChoicesSelected;
                // without them, the product is added at once with null choices.
                if (productVar.hasMenuOptionals()) {
                    showToppingPicker(mCurrentProduct, productVar);
                } else {
                    onToppingsSelected(null, productVar);
                }
            } else {
                // A product with no variations cannot be quick-added, so an error toast is shown
                // instead.
                Utils.showToast(getActivity(), R.string.NEXTGEN_STRING_ERROR_OCCURRED);
            }
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only accepts OK results that carry extras; the cart product is read from the "result"
        // key.
        if (reqCode == PRODUCT_DETAILS_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                LocalShoppingCartProduct p = data.getExtras().getParcelable("result");
                addToCart(p);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns true only when a cart instance exists and its addToCart succeeds. checkClosed is
     * called before the add, and the help dialog and onCartUpdated run only when the listener is
     * set.
     */
    private boolean addToCart(LocalShoppingCartProduct p) {
        if (ShoppingCart.getInstance() != null) {
            Utils.checkClosed(this);
            if (ShoppingCart.getInstance().addToCart(p)) {
                if (mRestaurantListener != null) {
                    HelpDialogFragment.showHelpDialogIfNeeded(HelpDialogFragment.BASKET_KEY, this);
                    mRestaurantListener.onCartUpdated();
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Adds mCurrentProduct with quantity 1. After a successful add, it finds the product's row
     * among the visible children and sets that row to state 0, animated. Example: first visible
     * position 5 with 1 header gives firstPos 4; adapter position 6 gives child index 2. Rows that
     * are off screen are skipped. mCurrentProduct is cleared in every case.
     */
    private void onToppingsSelected(ArrayList<CartChoice> choices, ProductVariation variation) {
        if (mCurrentProduct != null) {
            LocalShoppingCartProduct product = new LocalShoppingCartProduct(mCurrentProduct, variation
                    , choices, 1);
            boolean added = addToCart(product);
            if (added && (mListView != null) && (mAdapter != null)) {
                int firstPos = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
                int pos = mAdapter.getPosition(mCurrentProduct) - firstPos;
                if ((pos >= 0) && (pos < mListView.getChildCount())) {
                    SwipeableView wantedView = (SwipeableView) mListView.getChildAt(pos);
                    if (wantedView != null) {
                        wantedView.setState(0, true);
                    }
                }
            }
            mCurrentProduct = null;
        }
    }

    @Override
    public void onViewTranslated(final View view, boolean opened) {
        // Requires the row to still be attached. The work is posted, so the position lookup runs
        // later on the list's queue; the opened state is then stored in the adapter by product id
        // and the list is redrawn.
        if ((mAdapter != null) && (mListView != null) && (view != null) && (view.getParent() != null)) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    int pos = mListView.getPositionForView(view);
                    Product product = (Product) mListView.getItemAtPosition(pos);
                    if (product != null) {
                        mAdapter.setItemOpened(product.getId(), opened);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });

        }
    }

    @Override
    public void performClick(View view) {
        // Turns a tap on a swipeable row into a normal item click, so onItemClick handles it.
        if (mListView != null) {
            int posTapped = mListView.getPositionForView(view);
            mListView.performItemClick(view, posTapped, view.getId());
        }
    }

    @Override
    public void onChoicesSelected(ProductChoicesHandler choicesHandler, ProductVariation variation) {
        // The merged picker choices go through the same add path as a direct quick add.
        onToppingsSelected(ProductChoicesHandler.mergeCartChoices(choicesHandler), variation);
    }
}
