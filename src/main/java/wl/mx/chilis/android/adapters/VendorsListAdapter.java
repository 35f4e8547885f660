/*
 * Shows vendors as one flat list of rows: an optional summary of active filters, a header and rows
 * for delivering vendors, a header and rows for non-delivering vendors, and a final form for
 * suggesting a vendor. Each setter stores its criterion and reruns the Filter. The Filter's
 * performFiltering builds the matching subset of mVendors and passes it to updateFilteredVendors
 * when results are published. That method counts the delivering prefix and closed suffix and
 * refreshes the filter flag. getCount, getItemViewType, getItem and the position helpers all work
 * out the row layout from those counts, so the subset must keep delivering vendors before the
 * rest.
 */
package wl.mx.chilis.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.callbacks.VendorsListAdapterListener;
import wl.mx.chilis.android.custom.images.FPImageView;
import wl.mx.chilis.android.custom.views.FoodPandaEditText;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.data.models.vendors.Cuisine;
import wl.mx.chilis.android.data.models.vendors.FoodCharacteristic;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.TranslationUtils;

public class VendorsListAdapter extends BaseAdapter implements Filterable {
    /**
     * Row kinds returned by getItemViewType; there must be exactly as many as getViewTypeCount
     * reports so the list recycles each kind separately.
     */
    private static final int VIEW_TYPE_OPEN_HEADER = 0;
    private static final int VIEW_TYPE_CLOSED_HEADER = 1;
    private static final int VIEW_TYPE_RESTAURANT = 2;
    private static final int VIEW_TYPE_FILTER = 3;
    private static final int VIEW_TYPE_SUGGEST = 4;
    /**
     * Unfiltered source list; the filter reads it, and the suggest row checks whether it is empty.
     */
    private ArrayList<Vendor> mVendors;
    private ArrayList<FoodCharacteristic> mQuickFilters;
    /**
     * Result of the last published filter run, ordered with delivering vendors first; it is null
     * until the first run completes or while mVendors is null.
     */
    private ArrayList<Vendor> mFilteredVendors;
    private ArrayList<String> mCuisineFilters;
    private String mGlobalDealsFilter;
    /**
     * Title substring last passed to the filter; every setter reuses it, so changing other
     * criteria keeps the current text search.
     */
    private String mTitleFilter;
    private Filter mFilter;
    private VendorsListAdapterListener mAdapterListener;
    /**
     * Sizes of the delivering prefix and the non-delivering suffix of mFilteredVendors, always set
     * together in updateFilteredVendors.
     */
    private int mOpenedVendors = 0;
    private int mClosedVendors = 0;
    private LayoutInflater mInflater;
    /**
     * Snapshot of whether any cuisine, quick or deals filter is set, taken when results publish,
     * so the summary row appears only once the matching results arrive.
     */
    private boolean mIsFilterUsed = false;

    public VendorsListAdapter(ArrayList<Vendor> vendors, VendorsListAdapterListener adapterListener) {
        mVendors = vendors;
        // Filtering runs asynchronously, so until results publish mFilteredVendors stays null and
        // the adapter reports no rows; a null title lets every name pass.
        getFilter().filter(mTitleFilter);
        mAdapterListener =  adapterListener;
    }

    @Override
    public int getCount() {
		// Counts vendors, one row per nonempty section header, the suggest row and the filter
		// summary row; 5 vendors with 3 delivering and a filter active gives 5 + 2 + 1 + 1 = 9.
		int count = 0;
		if (mFilteredVendors != null){
			count = mFilteredVendors.size();
            // When every vendor is open or every vendor is closed only one section exists, so one
            // header is added; otherwise both are.
            if (count > 0 ){
                if (mOpenedVendors == 0 ){
                    count++;
                } else if (mOpenedVendors == count){
                    count++;
                } else {
                    count += 2;
                }
            }
			// The suggest row is counted even when nothing matched, so an empty result still shows
			// the form.
			count++;
		}
        if (isFilterUse()){
            count++;
        }
        return count;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of VIEW_TYPE constants above.
        return 5;
    }

    /**
     * The open header follows the filter row when that row exists; -1 means there are no
     * delivering vendors and no open header.
     */
    private int getOpenVendorsHeaderPosition(){
        return mOpenedVendors > 0 ? isFilterUse() ? 1 : 0 : -1;
    }

    private int getClosedVendorsHeaderPosition(){
        // The closed header comes after the filter row, the open header and every open row; with a
        // filter, 3 open and 2 closed it is 1 + 1 + 3 = 5.
        return mClosedVendors > 0 ? (mOpenedVendors > 0 ? 1 : 0) + (isFilterUse() ? 1 : 0) + mOpenedVendors : -1;
    }

    private int getSuggestViewPosition(){
        // The suggest row is the last row, after every existing header and every vendor; for the
        // example above 1 + 1 + 1 + 3 + 2 = 8, which is getCount() - 1.
        return (mOpenedVendors > 0 ? 1 : 0) + (isFilterUse() ? 1 : 0) + (mClosedVendors > 0 ? 1 : 0) + mOpenedVendors + mClosedVendors;
    }

    private int getFilterHeaderPosition(){
        return isFilterUse() ? 0 : -1;
    }

    @Override
    public int getItemViewType(int position){
        // Checks run in order and a later match overwrites an earlier one; a position matching no
        // special position is a vendor row, and -1 positions never match.
        int type = VIEW_TYPE_RESTAURANT;
        if (position == getOpenVendorsHeaderPosition()){
            type = VIEW_TYPE_OPEN_HEADER;
        }
        if (position == getClosedVendorsHeaderPosition() || position == getClosedVendorsHeaderPosition()){
            type = VIEW_TYPE_CLOSED_HEADER;
        }
        if (position == getFilterHeaderPosition()){
            type = VIEW_TYPE_FILTER;
        }
        if (position == getSuggestViewPosition()) {
            type = VIEW_TYPE_SUGGEST;
        }
        return type;
    }

    @Override
    public Vendor getItem(int position){
		Vendor vendor = null;
		// Only vendor rows map to a vendor; header, filter and suggest rows return null.
		if (getItemViewType(position) == VIEW_TYPE_RESTAURANT){
            int closedVendorsHeaderPosition = getClosedVendorsHeaderPosition();
            // Subtracts every special row above this position; position 6 in the 9-row example has
            // the filter row, the open header and the closed header (6 >= 5) above it, shift 3, so
            // index 3, the first closed vendor.
            int headersShift = 0;
			if (isFilterUse()){
                headersShift++;
            }
			if (mOpenedVendors > 0){
                headersShift++;
            }

            if (position >= closedVendorsHeaderPosition && closedVendorsHeaderPosition >= 0){
                headersShift++;
            }
            vendor = mFilteredVendors.get(position - headersShift);
        }
        return vendor;
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    private View getOpenVendorsHeader(Context context, View convertView, ViewGroup parent){
        // Reuses only a recycled text view; anything else is replaced by a freshly inflated
        // header, because the cast below needs a FoodPandaTextView.
        if (convertView == null || !(convertView instanceof FoodPandaTextView)){
            convertView = getInflater(context).inflate(R.layout.vendor_list_header_row, parent, false);
        }
        // The count is formatted with the default locale's number format before it goes into the
        // header string.
        String params = NumberFormat.getNumberInstance().format(mOpenedVendors);
		((FoodPandaTextView) convertView).setCustomText(R.string.NEXTGEN_OPEN_RESTAURANTS_COUNT,params);
        return convertView;
    }

    private View getFilterHeader(final Context context, View convertView, ViewGroup parent){
        // The delete button marks a recycled filter row; any other view is replaced.
        if (convertView == null || convertView.findViewById(R.id.deleteFiltersButton) == null){
            convertView = getInflater(context).inflate(R.layout.restaurant_filter_layout, parent, false);
        }
        FoodPandaTextView mFiltersTextView = (FoodPandaTextView) convertView.findViewById(R.id.filtersTextView);
        // The listener is reattached on every bind and only forwards the press; clearing the
        // filters is left to the adapter listener.
        convertView.findViewById(R.id.deleteFiltersButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mAdapterListener.onDeleteFiltersPressed();
			}
		});
        if (mFiltersTextView != null){
            // Joins cuisine names, then quick filter names, then the deals label, each followed by
            // ", ".
            String filters = "";
            if (mCuisineFilters != null){
                for(String cuisine : mCuisineFilters){
                    filters = filters + cuisine + ", ";
                }
            }
            if (mQuickFilters != null){
                for(FoodCharacteristic filter : mQuickFilters){
                    if (filter != null){
	                    if (filter.getName() != null){
		                    filters = filters + filter.getName() + ", ";
	                    } else {
				            // A quick filter without a name shows the translated string whose
				            // resource id is the filter's id.
				            filters = filters + TranslationUtils.getInstance().loadString(context, null, null, filter.getId()) + ", ";
	                    }
                    }
                }
            }
            if (mGlobalDealsFilter != null){
                filters = filters + mGlobalDealsFilter + ", ";
            }
            if (filters.length() > 0){
                // Drops the trailing ", " after the last item, so "Mexican, Vegan, " becomes
                // "Mexican, Vegan"; an empty string stays empty.
                filters = filters.substring(0, filters.length() - 2);
            }
            mFiltersTextView.setCustomText(R.string.NEXTGEN_FILTERS_SELECTED, filters);
        }
        return convertView;
    }

    private View getClosedVendorsHeader(Context context, View convertView, ViewGroup parent){
        if (convertView == null || !(convertView instanceof FoodPandaTextView)){
            convertView = getInflater(context).inflate(R.layout.vendor_list_header_row, parent, false);
        }
        String params = NumberFormat.getNumberInstance().format(mClosedVendors);
		((FoodPandaTextView) convertView).setCustomText(R.string.NEXTGEN_CLOSED_RESTAURANTS_COUNT,params);
		((TextView) convertView).setTextColor(context.getResources().getColor(R.color.red_closed_restaurants));
        return convertView;
    }

    private View getSuggestVendorView(Context context, View convertView, ViewGroup parent){
        // The submit button marks a recycled suggest form; any other view is replaced.
        if (convertView == null || convertView.findViewById(R.id.buttonSubmit) == null){
            convertView = getInflater(context).inflate(R.layout.restaurant_suggest_layout, parent, false);
	    }
	    final View emptyView = convertView.findViewById(R.id.errorTextView);
	    final FoodPandaEditText restaurantName = (FoodPandaEditText) convertView.findViewById(R.id.restaurantName);
	    final FoodPandaEditText street = (FoodPandaEditText) convertView.findViewById(R.id.restaurantStreet);
	    final FoodPandaEditText phone = (FoodPandaEditText) convertView.findViewById(R.id.restaurantPhone);
	    // The error text shows only when the unfiltered list exists and is empty, meaning no
	    // vendors at all; a filter that matches nothing leaves it hidden.
	    if (mVendors != null && mVendors.size() == 0){
	        emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
		// The three fields are read when the button is clicked, so the listener gets whatever the
		// user has typed by then.
		convertView.findViewById(R.id.buttonSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mAdapterListener.suggestRestaurant(restaurantName.getText().toString(), street.getText().toString(), phone.getText().toString());
			}
		});
        return convertView;
    }

	/**
	 * Holds a vendor row's child views and is stored as the row's tag, so rebinding a recycled row
	 * skips findViewById.
	 */
	static class ViewHolder {
		RatingBar ratingBar;
		FoodPandaTextView title;
		FoodPandaTextView cuisine;
		FoodPandaTextView delivery;
		FoodPandaTextView ratings;
		FoodPandaTextView minOrder;
		FPImageView logo;
		ImageView halal;
		ImageView discount;
		FoodPandaTextView onlinePayment;
        View vendorLogoLayout;
    }

    private void setTextViewValue(TextView textView, String value){
        // Null or empty text hides the view; other text is parsed as HTML, so markup in names or
        // cuisines is rendered.
        if (TextUtils.isEmpty(value)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(Html.fromHtml(value));
            textView.setVisibility(View.VISIBLE);
        }
    }

	private View getRestaurantView(int position, Context context, View convertView, ViewGroup parent){
        ViewHolder holder;
        // A tag that is not a ViewHolder means the recycled view is another row kind, so a fresh
        // vendor row is inflated.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)){
            convertView = getInflater(context).inflate(R.layout.vendor_list_row, parent, false);

            holder = new ViewHolder();

            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.vendorRating);
            holder.delivery = (FoodPandaTextView) convertView.findViewById(R.id.vendorDeliveryTextView);
            holder.cuisine = (FoodPandaTextView) convertView.findViewById(R.id.vendorCuisineTextView);
            holder.title = (FoodPandaTextView) convertView.findViewById(R.id.vendorTitleTextView);
            holder.minOrder = (FoodPandaTextView) convertView.findViewById(R.id.vendorMinOrderTextView);
            holder.logo = (FPImageView) convertView.findViewById(R.id.vendorLogoImageView);
            holder.halal = (ImageView) convertView.findViewById(R.id.halalImageView);
            holder.discount = (ImageView) convertView.findViewById(R.id.dealsImageView);
            holder.ratings = (FoodPandaTextView) convertView.findViewById(R.id.textViewNumberOfReviews);
            holder.vendorLogoLayout = convertView.findViewById(R.id.vendorLogoLayout);
			holder.onlinePayment = (FoodPandaTextView) convertView.findViewById(R.id.onlinePaymentView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

		// getView routes only vendor rows here, but the null check still skips binding if no
		// vendor maps to the position.
		Vendor vendor = getItem(position);
			if (vendor != null){
			holder.ratingBar.setRating((float) vendor.getRating());
			// The review count is formatted with the locale number format and written into
			// holder.ratings through the translated review string.
			TranslationUtils.getInstance().loadString(context, holder.ratings, null, R.string.NEXTGEN_X_REVIEWS, NumberFormat.getNumberInstance().format(vendor.getRatingCount()));

			setTextViewValue(holder.title, vendor.getName());
			setTextViewValue(holder.cuisine, vendor.getCuisinesAsString());

			holder.minOrder.setCustomText(R.string.NEXTGEN_MIN_ORDER_VALUE, vendor.getMinOrderFormatted());
			// One string combines the formatted delivery fee and the minimum delivery time.
			holder.delivery.setCustomText(R.string.NEXTGEN_MIN_DELIVERY_FEE_VALUE, vendor.getDeliveryFeeFormatted(), NumberFormat.getNumberInstance().format(vendor.getMinDeliveryTime()));

            // The logo loads only when a URL exists and the configuration allows image downloads;
            // otherwise the whole logo area is hidden.
            if (vendor.getLogoUrl() != null && ConfigurationStore.shouldDownloadImagesConfiguration()){
                holder.logo.loadUrl(vendor.getLogoUrl());
                holder.vendorLogoLayout.setVisibility(View.VISIBLE);
            } else {
                holder.vendorLogoLayout.setVisibility(View.GONE);
            }

			// Each badge is set both ways because a recycled row still shows the previous vendor's
			// badges.
			if (vendor.hasHalal()){
                holder.halal.setVisibility(View.VISIBLE);
            } else {
                holder.halal.setVisibility(View.GONE);
            }

			if (vendor.isHasDiscount()){
                holder.discount.setVisibility(View.VISIBLE);
            } else {
                holder.discount.setVisibility(View.GONE);
            }

			if (vendor.hasOnlinePayment()){
				holder.onlinePayment.setVisibility(View.VISIBLE);
			} else {
				holder.onlinePayment.setVisibility(View.GONE);
			}
		}

        // Alternate row backgrounds relative to the header of the row's section
        int sectionHeaderPosition = getClosedVendorsHeaderPosition();
        // A row before the closed header belongs to the open section, so it is measured from the
        // open header, or from 0 without one; with headers at 1 and 5, rows 3 and 7 are darkened
        // and rows 2, 4 and 6 are normal.
        if (sectionHeaderPosition > position){
            sectionHeaderPosition = getOpenVendorsHeaderPosition();
            if (sectionHeaderPosition < 0){
                sectionHeaderPosition = 0;
            }
        }
        boolean shouldBeColored = (position - sectionHeaderPosition) % 2 == 0;
        if (shouldBeColored){
            convertView.setBackgroundResource(R.drawable.selector_restaurant_darken_cell);
        } else {
            convertView.setBackgroundResource(R.drawable.selector_restaurant_list_normal_row);
        }

        return convertView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Dispatches on the row kind; each builder decides whether convertView can be reused.
        int viewType = getItemViewType(position);
        switch (viewType){
            case VIEW_TYPE_OPEN_HEADER:
                convertView = getOpenVendorsHeader(parent.getContext(), convertView, parent);
                break;
            case VIEW_TYPE_CLOSED_HEADER:
                convertView = getClosedVendorsHeader(parent.getContext(), convertView, parent);
                break;
            case VIEW_TYPE_RESTAURANT:
                convertView = getRestaurantView(position, parent.getContext(), convertView, parent);
                break;
            case VIEW_TYPE_FILTER:
                convertView = getFilterHeader(parent.getContext(), convertView, parent);
                break;
            case VIEW_TYPE_SUGGEST:
                convertView = getSuggestVendorView(parent.getContext(), convertView, parent);
                break;
        }
        return convertView;
    }

    private void updateFilteredVendors(ArrayList<Vendor> filteredVendors){
        int opened = 0;
        int closed = 0;
        // Needs delivering vendors first: a closed first vendor means all are closed, a delivering
        // last vendor means all are open, and otherwise a binary search finds the boundary.
        if (filteredVendors != null && filteredVendors.size() > 0){
            int l = 0;
            int r = filteredVendors.size() - 1;
            if (!filteredVendors.get(l).isDelivering()){
                closed = filteredVendors.size();
            }  else if (filteredVendors.get(filteredVendors.size() - 1).isDelivering()){
                opened = filteredVendors.size();
            } else {
                // Keeps get(l) delivering and get(r) not while halving the gap until they are
                // adjacent, so l ends as the last delivering index; for [open, open, open, closed,
                // closed], l=0 and r=4, m=2 sets l=2, m=3 sets r=3, giving 3 open and 2 closed.
                while (l < r - 1){
                    int m = (l + r) / 2;
                    if (filteredVendors.get(m).isDelivering()){
                        l = m;
                    }  else {
                        r = m;
                    }
                }
                opened = l + 1;
                closed = filteredVendors.size() - opened;
            }
        }
        mOpenedVendors = opened;
        mClosedVendors = closed;
        // The counts, the list and the flag are all replaced before notifyDataSetChanged, so the
        // position helpers see one consistent state.
        mFilteredVendors = filteredVendors;
        mIsFilterUsed = (mCuisineFilters != null && mCuisineFilters.size() > 0) || (mQuickFilters != null && mQuickFilters.size() > 0) || mGlobalDealsFilter != null;
        notifyDataSetChanged();
    }

    public void setVendors(ArrayList<Vendor> vendors){
        mVendors = vendors;
        // Each setter stores its criterion and reruns the whole filter with the current title; the
        // new rows appear only when results publish.
        getFilter().filter(mTitleFilter);
    }

    public void setCuisineFilters(ArrayList<String> cuisineFilters){
        mCuisineFilters = cuisineFilters;
        getFilter().filter(mTitleFilter);
    }

    public void setQuickFilters(ArrayList<FoodCharacteristic> quickFilters){
        mQuickFilters = quickFilters;
        getFilter().filter(mTitleFilter);
    }

    public void setGlobalDealsFilter(String globalDealsFilter){
        mGlobalDealsFilter = globalDealsFilter;
        getFilter().filter(mTitleFilter);
    }

    private LayoutInflater getInflater(Context context){
        // The inflater is created from the first context seen and reused for all later rows.
        if (mInflater == null){
            mInflater = LayoutInflater.from(context);
        }
        return mInflater;
    }

    private boolean isFilterUse(){
        return mIsFilterUsed;
    }

    @Override
    public Filter getFilter() {
        // A single Filter is created lazily and shared by the constructor and every setter.
        if (mFilter == null){
            mFilter = new Filter() {
                @Override
                protected void publishResults(CharSequence constraints, FilterResults results) {
                    @SuppressWarnings("unchecked")
                    ArrayList<Vendor> filteredVendors = (ArrayList<Vendor>) results.values;
                    updateFilteredVendors(filteredVendors);
                }

                @SuppressLint("DefaultLocale")
                private boolean vendorHasTitle(Vendor vendor, String titilePattern){
                    // Case-insensitive substring match; a null pattern matches every vendor, and a
                    // null name counts as empty, so it matches only an empty pattern.
                    if (titilePattern != null){
                        String vendorTitle = vendor.getName();
                        if (vendorTitle == null) vendorTitle = "";
                        vendorTitle = vendorTitle.toLowerCase();
                        return vendorTitle.contains(titilePattern.toLowerCase());
                    }
                    return true;
                }

                private boolean vendorHasQuickFilter(Vendor vendor, ArrayList<FoodCharacteristic> mQuickFilters){
                    // Every selected quick filter must hold. The online payment id needs online
                    // payment, the free delivery id needs a minimum delivery fee of 0, and a named
                    // filter must be among the vendor's characteristics by equals.
                    boolean mHasQuickFilter = true;
                    if (mQuickFilters != null && mQuickFilters.size() > 0){
                        for(FoodCharacteristic filter : mQuickFilters){

                            if(R.string.NEXTGEN_ONLINE_PAYMENT_AVAILABLE == filter.getId()) {
                                if(!vendor.hasOnlinePayment()) {
                                    mHasQuickFilter = false;
                                }
                            }

                            if(R.string.NEXTGEN_FREE_DELIVERY == filter.getId()) {
                                if(vendor.getMinDeliveryFee() != 0) {
                                    mHasQuickFilter = false;
                                }
                            }

                            if (filter.getName() != null){
                                if (!vendor.getFoodCharacteristics().contains(filter)){
                                    mHasQuickFilter = false;
                                }
                            }
                        }
                    }
                    return mHasQuickFilter;
                }

                private boolean vendorHasGlobalDeals(Vendor vendor, String hasGlobalDeal){
                    boolean mHasDeals = true;
                    // Only whether a deals label is set matters here; the label's text is used
                    // only by the summary row.
                    if (hasGlobalDeal != null && !vendor.isHasDiscount()){
                        mHasDeals = false;
                    }
                    return mHasDeals;
                }

                private boolean vendorHasCuisines(Vendor vendor, ArrayList<String> mCuisineFilters){
                    boolean mHasCuisineFilter = true;
                    // At least one selected cuisine must equal one of the vendor's cuisine names,
                    // ignoring case; a vendor with no cuisine list fails whenever a cuisine is
                    // selected.
                    if (mCuisineFilters != null && mCuisineFilters.size() > 0){
                        mHasCuisineFilter = false;
                        for(String cuisineFilter: mCuisineFilters){
                            if (vendor.getCuisines() != null){
                                for (Cuisine cuisine: vendor.getCuisines()){
                                    if (cuisineFilter.equalsIgnoreCase(cuisine.getName())){
                                        mHasCuisineFilter = true;
                                        break;
                                    }
                                }
                                if (mHasCuisineFilter == true){
                                    break;
                                }
                            }
                        }
                        return mHasCuisineFilter;
                    }
                    return mHasCuisineFilter;
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Android's Filter calls this off the UI thread; the constraint becomes the
                    // stored title, and the cast expects a String, as every caller here passes
                    // mTitleFilter.
                    mTitleFilter = (String) constraint;
                    ArrayList<Vendor> filteredVendors = null;
                    if (mVendors != null){
                        // Keeps the order of mVendors, so the delivering-first order carries into
                        // the result; a null source gives null results and no rows.
                        filteredVendors = new ArrayList<Vendor>();
                        for(Vendor vendor : mVendors){
                            if (vendorHasTitle(vendor, mTitleFilter)
                                                && vendorHasQuickFilter(vendor, mQuickFilters)
                                                && vendorHasCuisines(vendor, mCuisineFilters)
                                                && vendorHasGlobalDeals(vendor, mGlobalDealsFilter)
                                ){
                                filteredVendors.add(vendor);
                            }
                        }
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = filteredVendors;
                    return filterResults;
                }
            };

        }
        return mFilter;
    }

}
