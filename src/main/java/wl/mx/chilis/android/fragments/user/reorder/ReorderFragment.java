/*
 * Shows the user's past orders in a two-tab pager (dishes, restaurants), loading them from the
 * server in pages of LIMIT items and pushing the accumulated list to both tabs. onStart sends the
 * first request at offset 0 when the user is logged in and an area is set, and logs out otherwise.
 * Each ReOrderResponseListener remembers the offset it asked for: an offset-0 answer replaces the
 * list, and a later answer appends to it and advances the running total. The tabs report grid
 * scrolls back here, and reaching the end requests the next page while the server reports more. An
 * order id from arguments or saved state triggers one automatic reorder on the next list update.
 */
package wl.mx.chilis.android.fragments.user.reorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.analytics.GTMUtils;
import wl.mx.chilis.android.analytics.TrackingMaster;
import wl.mx.chilis.android.custom.views.SlidingTabLayout;
import wl.mx.chilis.android.data.models.Reorder3;
import wl.mx.chilis.android.data.models.ServerAnswer;
import wl.mx.chilis.android.data.models.reorder.VendorReorder;
import wl.mx.chilis.android.fragments.user.HomePageFragmentWithArea;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.GetOrdersRequest;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.NavigationUtils;
import wl.mx.chilis.android.utils.TranslationUtils;
import wl.mx.chilis.android.utils.Utils;

public class ReorderFragment extends HomePageFragmentWithArea implements ReorderPagerFragment.ReorderPagerFragmentListener {

    public static final String ARGUMENT_REORDERS_KEY = "arguments_key";
    /**
     * Page size sent with every request.
     */
    private static final int LIMIT = 30;

    /**
     * Offset for the next page: the answered request's offset plus the items it returned.
     */
    private int mTotalReordersLoaded = 0;
    /**
     * The same list reference is handed to both tabs, so appended pages reach them through
     * setReorders.
     */
    private ArrayList<Reorder3> mReorders;

    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Id of an order to reorder automatically once loaded; any value of zero or less means none.
     */
    private int mOrderId = -1;

    /**
     * Keeps onScroll from starting a second page request while one is pending.
     */
    private boolean mRequestInProgress = false;

    /**
     * Total the server reports as available; more pages exist while it exceeds
     * mTotalReordersLoaded.
     */
    private int mAvailableOnServer = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments so that after recreation the already-cleared -1 is
        // restored and the automatic reorder is not repeated.
        if (savedInstanceState != null) {
            mOrderId = savedInstanceState.getInt("o");
        } else if (getArguments() != null) {
            mOrderId = getArguments().getInt("o");
        }
        // Create the adapter that will return a fragment for each of the primary sections of the app.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_reorder, container, false);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) result.findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // create slider tab
        SlidingTabLayout tabLayout = (SlidingTabLayout) result.findViewById(R.id.tabHeader);
        tabLayout.setViewPager(mViewPager);
        // Every tab uses the same indicator and divider colors, whatever its position.
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.green_tab_selector);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(R.color.grey_separator_color);
            }
        });
        tabLayout.setCustomTabView(R.layout.tab_reorder, android.R.id.text1);

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the pager gone, the tab broadcast helpers skip the tabs, but late responses still
        // update mReorders.
        mViewPager = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen reloads from offset 0 and the offset-0
        // answer replaces the old list.
        if (!ConfigurationStore.isUserLoggedIn()) {
            logout();
        } else {
            // Without an area no request is sent and no loading indicator is shown.
            if (mArea != null) {
                onPreLoading();
                new GetOrdersRequest(0, LIMIT, mArea, this, new ReOrderResponseListener(0)).start();
            }
        }
    }

    /**
     * Appends one received batch to the accumulated list. A null batch appends nothing but still
     * pushes the current list to the tabs again.
     */
    private void updateReorders(ArrayList<Reorder3> reorders) {
        if (reorders == null)
            reorders = new ArrayList<>();
        if (mReorders == null)
            mReorders = new ArrayList<>();
        mReorders.addAll(reorders);

        // The tabs get the whole accumulated list, not just this batch.
        setReordersForAdapters(mReorders);

        // if necesary search for the order and reorder
        if (mOrderId > 0) {
            checkOrders(reorders);
            mOrderId = -1;
        }
    }

    private void setReordersForAdapters(ArrayList<Reorder3> reorders) {
        if (mViewPager != null && mSectionsPagerAdapter != null) {
            for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
                // FragmentPagerAdapter.instantiateItem returns the tab fragment already registered
                // for that position, or builds one through getItem.
                Fragment fragment = (Fragment) mSectionsPagerAdapter.instantiateItem(mViewPager, i);
                if (fragment instanceof ReorderPagerFragment)
                    ((ReorderPagerFragment) fragment).setReorders(reorders);
            }
        }
    }

    /**
     * Reorders the first order whose id matches mOrderId.
     */
    private void checkOrders(ArrayList<Reorder3> list) {
        for (Reorder3 order : list) {
            if (order.getId() == mOrderId) {
                makeReorder(order);
                break;
            }
        }
    }

    private void onPreLoading() {
        if (mViewPager != null && mSectionsPagerAdapter != null) {
            for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
                Fragment fragment = (Fragment) mSectionsPagerAdapter.instantiateItem(mViewPager, i);
                if (fragment instanceof ReorderPagerFragment)
                    ((ReorderPagerFragment) fragment).showLoadingIndicator();
            }
        }
        // The flag is set even when no view exists, so paging stays blocked until the response
        // arrives.
        mRequestInProgress = true;
    }

    protected void logout() {
        super.logout();
        // Goes back only while the fragment is still attached to a live activity.
        if (getActivity() != null && isAdded() && !isDetached()) {
            getActivity().onBackPressed();
        }
    }

    private void onPostLoading() {
        if (mViewPager != null && mSectionsPagerAdapter != null) {
            for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
                Fragment fragment = (Fragment) mSectionsPagerAdapter.instantiateItem(mViewPager, i);
                if (fragment instanceof ReorderPagerFragment)
                    ((ReorderPagerFragment) fragment).hideLoadingIndicator();
            }
        }

        // Cleared on both success and error, which lets onScroll request pages again.
        mRequestInProgress = false;

        // Login is checked again after every response, and a logged-out user is sent back.
        if (!ConfigurationStore.isUserLoggedIn()) {
            logout();
        }

    }

    @Override
    public String getTitle(Context context) {
        return TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_REORDER);
    }

    @Override
    public String getScreenName() {
        return "Reorder Screen";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("o", mOrderId);
    }

    /**
     * Sends no new request; it only pushes the current list to the tabs again.
     */
    protected void onAreaChanged() {
        updateReorders(null);
    }

    /**
     * Requests the page that starts at the current total. For example, after 30 orders it asks for
     * items 30 to 59, and the listener remembers offset 30.
     */
    private void loadMore() {
        onPreLoading();
        new GetOrdersRequest(mTotalReordersLoaded, LIMIT, mArea, this, new ReOrderResponseListener(mTotalReordersLoaded)).start();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Both tabs' grids report here. For example, first visible 24 with 6 visible out of 30
        // gives 30 ≥ 30, so the end is reached; loading also needs more orders on the server and
        // no pending request.
        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
        if (loadMore && mAvailableOnServer > mTotalReordersLoaded && !mRequestInProgress) {
            loadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Looks only at the first vendor of the order. An error message takes precedence over
     * availability: an available vendor with no error opens the restaurant screen with the order
     * as an extra, an error shows a translated toast, and otherwise a closed-now toast is shown.
     */
    @Override
    public void makeReorder(Reorder3 reorder) {
        if (reorder != null) {
            VendorReorder vendor = reorder.getVendors().get(0);
            if (vendor != null) {
                GTMUtils.reorderLastRestaurantSelection(vendor.getId());
                if (vendor.isAvailable() && vendor.getErrorMessage() == null) {
                    Intent intent = NavigationUtils.goToRestaurantActivity(getActivity());
                    intent.putExtra("reorder_stuff", reorder);
                    startActivity(intent);
                } else if (vendor.getErrorMessage() != null) {
                    Utils.showTranslatedToast(getActivity(), vendor.getErrorMessage());
                } else {
                    Utils.showToast(getActivity(), R.string.NEXTGEN_RESTAURANT_IS_CLOSED_NOW);
                }
            }
        }
    }

    /**
     * Fixed two tabs: position 0 is dishes, position 1 is restaurants.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment result = null;
            switch (position) {
            case 0:
                result = new ReorderDishFragment();
                break;
            case 1:
                result = new ReorderRestaurantFragment();
                break;
            default:
                break;
            }

            // A tab created after data has arrived starts with the current list; before the first
            // response that list may still be null.
            if (result != null)
                ((ReorderPagerFragment) result).setReorders(mReorders);

            return result;
        }

        @Override
        public int getCount() {
            return 2;
        }

        public int getPageTitleResource(int position) {
            switch (position) {
            case 0:
                return R.string.NEXTGEN_INDICATOR_DISHES;
            case 1:
                return R.string.NEXTGEN_INDICATOR_RESTAURANTS;
            default:
                // Unknown positions fall back to the dishes title.
                return R.string.NEXTGEN_INDICATOR_DISHES;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are translated at the moment they are asked for; unknown positions get no
            // title.
            switch (position) {
            case 0:
                return TranslationUtils.getInstance().loadString(getActivity(), null, null, R.string.NEXTGEN_INDICATOR_DISHES);
            case 1:
                return TranslationUtils.getInstance().loadString(getActivity(), null, null, R.string.NEXTGEN_INDICATOR_RESTAURANTS);
            default:
                return null;
            }
        }
    }

    private class ReOrderResponseListener implements VolleyListener<ServerAnswer<Reorder3>> {

        /**
         * Offset this request was sent with, used to decide between replacing and appending.
         */
        private int mOffsetUsed;

        public ReOrderResponseListener(int offset) {
            this.mOffsetUsed = offset;
        }

        @Override
        public void onResponse(ServerAnswer<Reorder3> data) {
            if (data != null) {
                // An offset-0 answer replaces the list, so a reload from the start does not
                // duplicate entries.
                if (mOffsetUsed <= 0 && mReorders != null && mReorders.size() > 0) {
                    mReorders.clear();
                }
                // For example, offset 30 with 12 returned items gives a total of 42.
                mTotalReordersLoaded = mOffsetUsed + data.getDataList().size();
                updateReorders((ArrayList<Reorder3>) data.getDataList());
                TrackingMaster.reorderLastRestaurantDisplay(data.getDataList(), ReorderFragment.this.getScreenName());
                // Updated after the list, and read by the next onScroll check.
                mAvailableOnServer = data.getAvailableCount();
            }
            // Runs even when the answer is null, so the indicator and flag are always reset.
            onPostLoading();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            onPostLoading();
        }

    }

}
