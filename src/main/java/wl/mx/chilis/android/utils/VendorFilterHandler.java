/*
 * Keeps the vendor list's sort order, the cuisines and quick filters that the loaded vendors
 * offer, and which of them the user has selected, in one shared instance. That instance is reached
 * through getInstance, or replaced by setInstance after being restored from a Parcel.
 * updateFiltersList rebuilds the offered lists from the vendors, clears the selections, reapplies
 * the requested cuisines and quick filters, and resets the sort. Selection, clearing and sort
 * changes post EventBus events so listeners can refresh.
 */
package wl.mx.chilis.android.utils;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.callbacks.filters.CuisineChangedEvent;
import wl.mx.chilis.android.callbacks.filters.FiltersClearedEvent;
import wl.mx.chilis.android.callbacks.filters.FiltersListChanged;
import wl.mx.chilis.android.callbacks.filters.QuickFilterChangedEvent;
import wl.mx.chilis.android.callbacks.filters.SortChangedEvent;
import wl.mx.chilis.android.data.models.CountryLocalData;
import wl.mx.chilis.android.data.models.vendors.Cuisine;
import wl.mx.chilis.android.data.models.vendors.FoodCharacteristic;
import wl.mx.chilis.android.data.models.vendors.Vendor;

public class VendorFilterHandler implements Parcelable {

	/**
	 * Sort and filter keys are string resource ids, so each key also identifies its label;
	 * relevance equals DEFAULT_SORTING.
	 */
	public static final int SORT_BY_RELEVANCE = R.string.NEXTGEN_RELEVANCE; // Is the same string as default
	public static final int SORT_TITLE_ASCENDING = R.string.NEXTGEN_TITLE_ASCENDING; 
	public static final int SORT_TITLE_DESCENDING = R.string.NEXTGEN_TITLE_DESCENDING;
	public static final int SORT_DELIVERY_TIME = R.string.NEXTGEN_DELIVERY_TIME; 
	public static final int SORT_DELIVERY_FEE = R.string.NEXTGEN_DELIVERY_FEE; 
	public static final int SORT_RATING_ASCENDING = R.string.NEXTGEN_RATING_ASCENDING;
	public static final int SORT_RATING_DESCENDING = R.string.NEXTGEN_RATING_DESCENDING; 
	public static final int SORT_MIN_ORDER = R.string.NEXTGEN_MIN_ORDER; 
	
	/**
	 * The sort options in display order; the title-descending and rating-ascending keys are
	 * defined but not listed here.
	 */
	public static final Integer[] SORT_PARAMETERS = {SORT_BY_RELEVANCE, SORT_RATING_DESCENDING ,SORT_TITLE_ASCENDING, SORT_DELIVERY_TIME, SORT_DELIVERY_FEE, SORT_MIN_ORDER};
	public static final int DEFAULT_SORTING = R.string.NEXTGEN_RELEVANCE;

	public static final int FILTER_FREE_DELIVERY = R.string.NEXTGEN_FREE_DELIVERY;
	public static final int FILTER_ONLINE_PAYMENT = R.string.NEXTGEN_ONLINE_PAYMENT_AVAILABLE;

	private int mCurrentSort = DEFAULT_SORTING; //default = by relevance
	/**
	 * Distinct cuisine names from the last vendor list, sorted alphabetically; null until
	 * updateFiltersList runs or a parcel supplies it.
	 */
	private ArrayList<String> mCuisines;
	/**
	 * Quick filters on offer: vendor food characteristics allowed by the configuration, plus
	 * online-payment and free-delivery entries when at least one vendor qualifies.
	 */
	private ArrayList<FoodCharacteristic> mQuickFilters;

	/**
	 * The user's current cuisine and quick-filter selections, as opposed to the offered lists
	 * above.
	 */
	private ArrayList<String> mCurrentCuisines = new ArrayList<String>();
	private ArrayList<FoodCharacteristic> mCurrentQuickFilters = new ArrayList<FoodCharacteristic>();
    private String mCurrentGlobalDeal;
    
	/**
	 * The shared instance, created lazily by getInstance or replaced through setInstance.
	 */
	private static VendorFilterHandler sInstance;

	private VendorFilterHandler() {
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one side without
	 * the other assigns values to the wrong fields.
	 */
	public VendorFilterHandler(Parcel in) {
		mCurrentSort = in.readInt();
		mCuisines = in.readArrayList(String.class.getClassLoader());
		mQuickFilters = in.readArrayList(FoodCharacteristic.class.getClassLoader());
		mCurrentCuisines = in.readArrayList(String.class.getClassLoader());
		mCurrentQuickFilters = in.readArrayList(FoodCharacteristic.class.getClassLoader());
		mCurrentGlobalDeal = in.readString();
	}
	
	/**
	 * Creates the shared instance on the first call and returns that same one afterwards, until
	 * setInstance replaces it.
	 */
	public static VendorFilterHandler getInstance() {
		if(sInstance == null){
			sInstance = new VendorFilterHandler();
		}
		return sInstance;
	}
	

	/**
	 * Reports whether no instance exists yet, without creating one as getInstance would.
	 */
	public static boolean isInstanceNull() {
		return (sInstance == null);
	}
	
	public static void setInstance(VendorFilterHandler filterHandler) {
		sInstance = filterHandler;
	}
	
	/**
	 * Clears every selection and the global deal, then posts FiltersClearedEvent(0) even if
	 * nothing was selected; the offered lists and the sort stay as they are.
	 */
	public void clearAllFilters() {
		mCurrentCuisines.clear();
		mCurrentQuickFilters.clear();
		mCurrentGlobalDeal = null;
		EventBus.getDefault().post(
				new FiltersClearedEvent(0));
	}

	/**
	 * Clears only the cuisine selections, tagged 1 in the event to distinguish this from a full
	 * clear.
	 */
	public void clearCuisineFilters() {
		mCurrentCuisines.clear();
		EventBus.getDefault().post(
				new FiltersClearedEvent(1));
	}

	/**
	 * Posts CuisineChangedEvent only when the selection really changed: checking a cuisine that is
	 * already selected, or unchecking one that is not, posts nothing.
	 */
	public void setCuisineFilterChecked(String cuisine, boolean checked) {
		boolean changed = false;
		if (checked) {
			if (!mCurrentCuisines.contains(cuisine)) {
				changed = mCurrentCuisines.add(cuisine);
			}
		} else {
			changed = mCurrentCuisines.remove(cuisine);
		}
		if(changed){
			EventBus.getDefault().post(new CuisineChangedEvent(cuisine, checked));
		}
	}

	/**
	 * Prefers the instance that is already selected, otherwise the offered one with that id. An id
	 * matching neither is never added, and unchecking it removes nothing, so no event follows.
	 */
	public void setQuickFilterChecked(Integer id, boolean checked, Context context) {
		boolean changed = false;
		if(mCurrentQuickFilters == null){
			mCurrentQuickFilters = new ArrayList<FoodCharacteristic>();
		}
		FoodCharacteristic currentElement = getFoodCharacteristicsById(id, mCurrentQuickFilters);
		if(currentElement == null){
			currentElement = getFoodCharacteristicsById(id, mQuickFilters);
		}
		if (checked == true) {
			if(currentElement != null) {
				changed = mCurrentQuickFilters.add(currentElement);
			}
		} else {
			changed = mCurrentQuickFilters.remove(currentElement);
		}
		if(changed){
			EventBus.getDefault().post(new QuickFilterChangedEvent(id, checked));
		}
	}
	

	/**
	 * Scans the vendors once, collecting distinct cuisine names, distinct food characteristics,
	 * and counts of vendors with online payment and with a zero minimum delivery fee. A null
	 * vendor list yields empty lists. For example, two vendors where one has online payment and a
	 * fee of 0 produce one of each synthetic quick filter.
	 */
	public void updateFiltersList(Context context, ArrayList<Vendor> vendors, ArrayList<String> pushFilters,boolean onlinePaymentFilter, boolean freeDeliveryFilter) {
		ArrayList<String> cuisines = new ArrayList<String>();
		ArrayList<FoodCharacteristic> foodCharacterisitics = new ArrayList<FoodCharacteristic>();
		int amountOnlinePaymentVendors = 0;
		int amountFreeDeliveryVendors = 0;
		if (vendors != null) {
			for (Vendor vendor : vendors) {
				ArrayList<Cuisine> vendorCuisines = vendor.getCuisines();
				if (vendorCuisines != null) {
					for (Cuisine cuisine: vendorCuisines) {
						if(cuisines.contains(cuisine.getName()) == false) {
							cuisines.add(cuisine.getName());
						}
					}
				}
				
				ArrayList<FoodCharacteristic> vendorFoodCharacteristics = vendor.getFoodCharacteristics();
				if (vendorFoodCharacteristics != null) {
					for (FoodCharacteristic filter : vendorFoodCharacteristics) {
						if (foodCharacterisitics.contains(filter) == false) {
							foodCharacterisitics.add(filter);
						}
					}
				}
				
				if(vendor.hasOnlinePayment()){
					amountOnlinePaymentVendors++;
				}
				
				if(vendor.getMinDeliveryFee() == 0){
					amountFreeDeliveryVendors++;
				}
			}
		}
		// Selections are cleared before the lists are replaced, so old selections do not carry
		// over onto the new lists.
		clearAllFilters();
		Collections.sort(cuisines);
		mCuisines = cuisines;
		updateQuickFilters(foodCharacterisitics, amountOnlinePaymentVendors, amountFreeDeliveryVendors);
		// The list change is announced before the push and quick-filter selections are applied, so
		// listeners receive it ahead of the CuisineChangedEvent and QuickFilterChangedEvent posts.
		EventBus.getDefault().post(new FiltersListChanged());
		addPushFilters(pushFilters);
		addSelectedQuickFilters(context, onlinePaymentFilter, freeDeliveryFilter);
		// SortChangedEvent is posted only if the sort was not already the default.
		setCurrentSort(DEFAULT_SORTING);
	}
    
	/**
	 * Each requested name is resolved through Utils.getElementIgnoreCase against the offered
	 * cuisines. A null result skips that name; otherwise the returned offered element is selected.
	 */
	private void addPushFilters(ArrayList<String> pushFilters) {
		if(pushFilters != null){
			for (String filter : pushFilters){
				String element = Utils.getElementIgnoreCase(mCuisines, filter);
				
				if(element != null) {
					setCuisineFilterChecked(element, true);
				}
			}
		}
	}
	

	/**
	 * Must run after updateQuickFilters, because setQuickFilterChecked finds these ids only in the
	 * freshly built mQuickFilters; with no qualifying vendor the entry is absent and nothing gets
	 * selected.
	 */
	private void addSelectedQuickFilters(Context context, boolean onlinePaymentFilter, boolean freeDeliveryFilter) {
		if(onlinePaymentFilter == true){
			setQuickFilterChecked(FILTER_ONLINE_PAYMENT, true, context);
		}
		
		if(freeDeliveryFilter == true){
			setQuickFilterChecked(FILTER_FREE_DELIVERY, true, context);	
		}
	}

	/**
	 * Keeps a vendor characteristic only if the configuration's available list contains it. If the
	 * configuration, its API configuration or that list is missing, all vendor characteristics are
	 * dropped and only the synthetic entries remain.
	 */
	private void updateQuickFilters(ArrayList<FoodCharacteristic> filters, int amountOnlinePaymentVendors, int amountFreeDeliveryVendors) {
		ArrayList<FoodCharacteristic> results = new ArrayList<FoodCharacteristic>();
		CountryLocalData conf = ConfigurationStore.getConfiguration();
		if (conf != null) {
			if (conf.getApiConfiguration() != null) {
				ArrayList<FoodCharacteristic> avalibleFilters = conf
						.getApiConfiguration()
						.getAvalibleFoodCharacteristics();
				if (avalibleFilters != null) {
					for (FoodCharacteristic filter : filters) {
						if (avalibleFilters.contains(filter)) {
							results.add(filter);
						}
					}
				}
			}
		}
		if(amountOnlinePaymentVendors > 0) {
			FoodCharacteristic onlinePayment = new FoodCharacteristic(FILTER_ONLINE_PAYMENT);
			results.add(onlinePayment);
		}
		if(amountFreeDeliveryVendors > 0) {
			FoodCharacteristic freeDeliveryFilter = new FoodCharacteristic(FILTER_FREE_DELIVERY);
			results.add(freeDeliveryFilter);
		}
		mQuickFilters = results;
	}

	public ArrayList<String> getCuisines() {
		return mCuisines;
	}

	public ArrayList<String> getCurrentCuisines() {
		return mCurrentCuisines;
	}

	public ArrayList<FoodCharacteristic> getAllQuickFilters() {
		return mQuickFilters;
	}

	public ArrayList<FoodCharacteristic> getCurrentQuickFilters() {
		return mCurrentQuickFilters;
	}
	
	/**
	 * Returns the first element whose id matches, or null for a null list or no match.
	 */
	public FoodCharacteristic getFoodCharacteristicsById(int id, ArrayList<FoodCharacteristic> foodCharacteristics){
		if(foodCharacteristics != null){
			for(FoodCharacteristic characteristic: foodCharacteristics){
				if(characteristic.getId() == id){
					return characteristic;
				}
			}
		}
		return null;
	}

	public String getCurrentGlobalDealFilter() {
		return mCurrentGlobalDeal;
	}

	public void setCurrentGlobalDeal(String currentGlobalDeal) {
		mCurrentGlobalDeal = currentGlobalDeal;
	}

	/**
	 * Setting the sort it already has does nothing and posts no event.
	 */
	public void setCurrentSort(int newSort) {
		if (newSort != mCurrentSort) {
			mCurrentSort = newSort;
			EventBus.getDefault().post(new SortChangedEvent(newSort));
		}
	}
	
	public int getCurrentSort() {
		return mCurrentSort;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match the Parcel constructor.
		dest.writeInt(mCurrentSort);
		dest.writeList(mCuisines);
		dest.writeList(mQuickFilters);
		dest.writeList(mCurrentCuisines);
		dest.writeList(mCurrentQuickFilters);
		dest.writeString(mCurrentGlobalDeal);

	}

	public static final Parcelable.Creator<VendorFilterHandler> CREATOR = new Parcelable.Creator<VendorFilterHandler>() {
		@Override
		public VendorFilterHandler createFromParcel(Parcel source) {
			// Rebuilds the handler through the Parcel constructor; the caller must still pass it
			// to setInstance for it to become the shared one.
			return new VendorFilterHandler(source);
		}

		@Override
		public VendorFilterHandler[] newArray(int size) {
			return new VendorFilterHandler[size];
		}
	};
}
