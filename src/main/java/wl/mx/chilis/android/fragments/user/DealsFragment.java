/*
 * Lists the deals of the selected area, optionally narrowed to one vendor passed in the arguments.
 * The deals request waits for the parent class to load the area's vendor list. If that list is
 * already loaded, onStart sends the request; otherwise onVendorsListLoaded does. A response keeps
 * either only the given vendor's deals or the deals whose vendor is in the area list or whose
 * vendor id is 0. Tapping a deal opens the restaurant screen with its vendor and an optional menu,
 * category or product id. For an id-0 deal it instead sets a global deal filter and shows the
 * restaurant list.
 */
package wl.mx.chilis.android.fragments.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.adapters.DealsAdapter;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.data.models.vendors.Deal;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.GetDealsRequest;
import wl.mx.chilis.android.utils.NavigationUtils;
import wl.mx.chilis.android.utils.TranslationUtils;
import wl.mx.chilis.android.utils.VendorFilterHandler;

public class DealsFragment extends HomepageFragmentVendorsFilter implements AdapterView.OnItemClickListener {

    private DealsAdapter mAdapter;

    private ListView mListView;

    /**
     * Its positions match the adapter's rows, because the same list is handed to the adapter;
     * onItemClick looks deals up here by position.
     */
    private ArrayList<Deal> mDeals = new ArrayList<Deal>();

    private FoodPandaTextView mInfoText;

    private Vendor mVendor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A vendor under "v" restricts the list to that vendor's deals.
            mVendor = (Vendor)getArguments().getParcelable("v");
        }
        mAdapter = new DealsAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deals, container, false);
        mListView = (ListView)view.findViewById(R.id.listViewDeals);

        mInfoText = (FoodPandaTextView) view.findViewById(R.id.textView);
        // The list is always bound: an area chosen later is taken in onStart, after this view.
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // With no area, a message replaces the list; onStart and onVendorsListLoaded both skip the
        // request while mArea is null.
        if (mArea == null) {
            mListView.setVisibility(View.GONE);
            mInfoText.setCustomText(R.string.NEXTGEN_ERROR_DEALS_AREA_NOT_PROVIDED);
            mInfoText.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mInfoText.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart may itself start the vendor request or handle an area change. This request
        // goes out here only when vendors are already loaded; otherwise onVendorsListLoaded sends
        // it.
        if (mArea != null && hasVendorsLoaded()) {
            new GetDealsRequest(mArea, this, new DealsResponseListener()).start();
        }
    }

    /**
     * When filtering is needed, returns a new list of deals with vendor id 0 or an id in the
     * area's vendor list, and returns null for null input. For example, vendors {3, 7} and deals
     * with ids 0, 3 and 5 give the deals with ids 0 and 3. Otherwise the input list is returned as
     * it is.
     */
    private ArrayList<Deal> filterDeals(ArrayList<Deal> deals) {
        ArrayList<Deal> categories = null;
        if (isFilterNeeded()) {
            if (deals != null) {
                categories = new ArrayList<Deal>();
                for (Deal deal : deals) {
                    // A deal for every vendor (id 0) belongs to no one vendor of the list.
                    if (deal.getVendorId() == 0 || isValidItem(deal.getVendorId())) {
                        categories.add(deal);
                    }
                }
            }
        } else {
            categories = deals;
        }
        return categories;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Deal deal = mDeals.get(position);
        Intent intent = NavigationUtils.goToRestaurantActivity(getActivity());
        Bundle bundle = new Bundle();
        Vendor vendor = new Vendor();
        // For a deal that applies to every vendor, the intent built above is never started.
        if (deal.getVendorId() == 0){
            VendorFilterHandler.getInstance().setCurrentGlobalDeal(deal.getName());
            mHomeListener.showRestaurantsList();
        } else {
            // The vendor passed on carries only its id.
            vendor.setId(deal.getVendorId());
            bundle.putParcelable("v", vendor);
            if (deal.getConditionType() != null) {
                // Condition types are matched ignoring case. Any other type adds no extra key, so
                // only the vendor and area are passed.
                if ("menu".equalsIgnoreCase(deal.getConditionType())) {
                    bundle.putInt("m", deal.getConditionObject());
                } else if ("menucategory".equalsIgnoreCase(deal.getConditionType())) {
                    bundle.putInt("k", deal.getConditionObject());
                } else if ("product".equalsIgnoreCase(deal.getConditionType())) {
                    bundle.putInt("p", deal.getConditionObject());
                }
            }
            // The area goes under "a", the key HomePageFragmentWithArea reads from arguments.
            bundle.putParcelable("a", mArea);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public String getTitle(Context context) {
        return TranslationUtils.getInstance().loadString(context,null, mTitleListener, R.string.NEXTGEN_DEALS);
    }

    @Override
    protected String getScreenName() {
        return "Deals Screen";
    }

    @Override
    protected void onAreaChanged() {
        // The vendors that filter the deals belong to the area too.
        super.onAreaChanged();
        // Old deals are cleared so the previous area's deals do not stay visible until the new
        // vendor list and deals arrive.
        mDeals.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onVendorsListLoadStarted() {

    }

    @Override
    protected void onVendorsListLoaded() {
        if (mArea != null) {
            // The request is sent only now that the vendor list exists, so filterDeals can check
            // ids against it.
            new GetDealsRequest(mArea, this, new DealsResponseListener()).start();
        }
    }

    @Override
    protected void onVendorsListLoadFailed() {

    }

    private class DealsResponseListener implements VolleyListener<ArrayList<Deal>> {
        @Override
        public void onResponse(ArrayList<Deal> response) {
            if (response != null) {
                mDeals.clear();
                mAdapter.notifyDataSetChanged();
                // A given vendor is matched directly by id, without the area vendor filter.
                if (mVendor != null) {
                    for (Deal deal : response) {
                        if (deal.getVendorId() == mVendor.getId()) {
                            mDeals.add(deal);
                        }
                    }
                } else {
                    mDeals = filterDeals(response);
                }
                // The adapter receives the same list object that onItemClick indexes.
                mAdapter.setDeals(mDeals);
                mAdapter.notifyDataSetChanged();
                // An empty result swaps the list for the no-deals message.
                if (mDeals != null && mDeals.size() > 0) {
                    mInfoText.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.GONE);
                    mInfoText.setVisibility(View.VISIBLE);
                    mInfoText.setCustomText(R.string.NEXTGEN_NO_DEALS_IN_YOUR_AREA);
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError userError) {

        }
    }
}
