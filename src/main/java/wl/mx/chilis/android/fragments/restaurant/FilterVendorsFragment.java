package wl.mx.chilis.android.fragments.restaurant;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.adapters.SortAdapter;
import wl.mx.chilis.android.callbacks.filters.CuisineChangedEvent;
import wl.mx.chilis.android.callbacks.filters.FiltersClearedEvent;
import wl.mx.chilis.android.callbacks.filters.FiltersListChanged;
import wl.mx.chilis.android.callbacks.filters.QuickFilterChangedEvent;
import wl.mx.chilis.android.callbacks.filters.SortChangedEvent;
import wl.mx.chilis.android.custom.fragments.FoodpandaFragment;
import wl.mx.chilis.android.custom.views.FPCheckbox;
import wl.mx.chilis.android.custom.views.FPRadioButton;
import wl.mx.chilis.android.data.models.vendors.FoodCharacteristic;
import wl.mx.chilis.android.utils.TypefaceFactory;
import wl.mx.chilis.android.utils.VendorFilterHandler;

/**
 * This fragment represents the layout for the sort, cuisines and quick filters.
 * In this fragment these event will be consumed: {@link wl.mx.chilis.android.callbacks.filters.FiltersClearedEvent},
 * {@link wl.mx.chilis.android.callbacks.filters.CuisineChangedEvent}, {@link wl.mx.chilis.android.callbacks.filters.QuickFilterChangedEvent}, {@link wl.mx.chilis.android.callbacks.filters.FiltersListChanged},
 * {@link wl.mx.chilis.android.callbacks.filters.SortChangedEvent}.
 */
public class FilterVendorsFragment extends FoodpandaFragment implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    public static final String BUNDLE_FILTER_HANDLER = "handler";

    private Spinner mSortSpinner;
    private ViewGroup mCuisinesHolder;
    private ViewGroup mQuickFiltersHolder;
    private FPRadioButton mAllCuisinesView;
    private View mQuickFiltersLayout;

    private boolean mPreventChangeOnCuisineFilters = false;

    //  ********************************** Instance ********************************** \\

    public static FilterVendorsFragment getInstance() {
        FilterVendorsFragment fragment = new FilterVendorsFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //restore the handler from the saved state when the shared instance is gone
        if (savedInstanceState != null && VendorFilterHandler.isInstanceNull()) {
            VendorFilterHandler handler = savedInstanceState.getParcelable(BUNDLE_FILTER_HANDLER);
            VendorFilterHandler.setInstance(handler);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.filter_vendors_layout, container, false);

        mSortSpinner = view.findViewById(R.id.sortSpinner);
        mSortSpinner.setOnItemSelectedListener(this);
        mCuisinesHolder = view.findViewById(R.id.cuisinesLayout);
        mQuickFiltersHolder = view.findViewById(R.id.quickFilters);
        mAllCuisinesView = view.findViewById(R.id.allCuisinesButton);
        mAllCuisinesView.setOnCheckedChangeListener(this);
        mQuickFiltersLayout = view.findViewById(R.id.quickFiltersView);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These views read the shared handler directly, so it must be set by this point; onCreate
        // restores it for the recreated case.
        setCuisines(VendorFilterHandler.getInstance().getCuisines());
        setQuickFilters(VendorFilterHandler.getInstance().getAllQuickFilters());
        createSortAdapter();
        updateAllCuisinesView();

        // Registration is tied to the view lifetime because the event handlers touch views; the
        // check avoids a double register, which the bus rejects.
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
    public void onSaveInstanceState(Bundle outState) {
        // The whole handler is saved so onCreate can restore the filters if the shared instance is
        // gone when the process comes back.
        outState.putParcelable(BUNDLE_FILTER_HANDLER, VendorFilterHandler.getInstance());
        super.onSaveInstanceState(outState);
    }

    private void updateAllCuisinesView() {
        if (mAllCuisinesView != null) {
            // The listener is detached while setting the state, otherwise a programmatic check
            // would run onCheckedChanged and clear every cuisine filter.
            mAllCuisinesView.setOnCheckedChangeListener(null);
            if (VendorFilterHandler.getInstance().getCurrentCuisines().size() > 0) {
                mAllCuisinesView.setChecked(false);
            } else {
                mAllCuisinesView.setChecked(true);
            }
            mAllCuisinesView.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Restoring view state can overwrite this label, so it is set again afterwards.
        super.onViewStateRestored(savedInstanceState);
        //set the label again after the view state has been restored
        mAllCuisinesView.setCustomText(R.string.NEXTGEN_ALL);
    }

    /**
     * Removes the checked status from all the selected cuisines.
     */
    private void clearSelectedCuisines() {
        // Unchecking each box fires onCheckedChanged for it, which also unchecks that cuisine in
        // the handler one at a time.
        if (mCuisinesHolder != null) {
            int widgetCount = mCuisinesHolder.getChildCount();
            for (int i = 0; i < widgetCount; i++) {
                View widget = mCuisinesHolder.getChildAt(i);
                // Separator views share the holder with the boxes, hence the type check.
                if (widget instanceof Checkable) {
                    ((Checkable) widget).setChecked(false);
                }
            }
        }

        updateAllCuisinesView();
    }

    /**
     * Removes the checked status from all the selected quick filters.
     */
    private void clearQuickFilters() {
        if (mQuickFiltersHolder != null) {
            int widgetCount = mQuickFiltersHolder.getChildCount();
            for (int i = 0; i < widgetCount; i++) {
                View widget = mQuickFiltersHolder.getChildAt(i);
                if (widget instanceof Checkable) {
                    ((Checkable) widget).setChecked(false);
                }
            }
        }
    }

    /**
     * Creates a cuisine view ready to be added to the cuisines holder.
     *
     * @param cuisine Cusine to be added
     * @return Ready to be shown cuisine view
     */
    private CompoundButton getCuisineView(String cuisine) {
        FPCheckbox cuisineView = new FPCheckbox(getActivity());
        setButtonProperties(cuisineView);

        cuisineView.setClickable(true);
        cuisineView.setFocusable(true);
        cuisineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_default_size));
        cuisineView.setText(cuisine);
        // The tag is the cuisine string; onCheckedChanged casts it back to String and
        // CuisineChangedEvent finds the view by it.
        cuisineView.setTag(cuisine);
        cuisineView.setButtonDrawable(R.drawable.custom_checkbox);
        cuisineView.setChecked(VendorFilterHandler.getInstance().getCurrentCuisines().contains(cuisine));

        return cuisineView;
    }

    /**
     * Creates a quick filter view ready to be added to the quick filters holder.
     *
     * @param filter Filter to be added
     * @return Ready to be shown filter view
     */
    private CompoundButton getQuickFilterView(FoodCharacteristic filter) {
        FPCheckbox filterView = new FPCheckbox(getActivity());
        setButtonProperties(filterView);

        filterView.setClickable(true);
        filterView.setFocusable(true);
        filterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_default_size));
        if (filter.getName() != null) {
            filterView.setText(filter.getName());
        } else {
            filterView.setCustomText(filter.getId());
        }
        // The tag is the filter id; mQuickFiltersListener casts it to Integer, and
        // QuickFilterChangedEvent finds the view by it.
        filterView.setTag(filter.getId());
        filterView.setButtonDrawable(R.drawable.custom_checkbox);
        // Membership is tested with the characteristic object itself, so this depends on how
        // FoodCharacteristic defines equality.
        filterView.setChecked(VendorFilterHandler.getInstance().getCurrentQuickFilters().contains(filter));

        return filterView;
    }

    /**
     * Sets the default properties for each cuisine and quick filter.
     *
     * @param view View to be edited
     */
    private void setButtonProperties(TextView view) {
        LinearLayout.LayoutParams layoutParams;
        // A radio button gets RadioGroup params, since it may sit in a RadioGroup; any other view
        // gets LinearLayout params.
        if (view instanceof RadioButton) {
            layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        int padding = (int) getResources().getDimension(R.dimen.padding_small);
        layoutParams.setMargins(padding, padding, 0, padding);
        view.setLayoutParams(layoutParams);
        view.setTypeface(TypefaceFactory.getInstance().getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_default_size));
        view.setTextColor(getResources().getColor(R.color.grey_text_color));
    }

    /**
     * Creates a view separator ready to be added in {@link #mCuisinesHolder}, {@link #mQuickFiltersHolder}.
     * @return Ready to be shown separator view.
     */
    private View getSeparatorView() {
        View separatorView = new View(getActivity());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.separator_height));

        separatorView.setLayoutParams(layoutParams);
        separatorView.setBackgroundColor(getResources().getColor(R.color.grey_separator_color));

        return separatorView;
    }

    /**
     * Gets the sort position in {@link wl.mx.chilis.android.utils.VendorFilterHandler#SORT_PARAMETERS}.
     *
     * @param sort Sort constant
     * @return Position of the sort candidate, or -1 if not found
     */
    private int getSortPosition(int sort) {
        // Example: if SORT_PARAMETERS were {3, 1, 7}, a sort of 7 gives 2 and a sort of 5 gives
        // -1.
        int sortPosition = 0;
        for (int currentSort : VendorFilterHandler.SORT_PARAMETERS) {
            if (currentSort == sort) {
                return sortPosition;
            }

            sortPosition++;
        }

        return -1;
    }

    /**
     * Creates the sort adapter for the sort spinner.
     */
    private void createSortAdapter() {
        if (mSortSpinner != null) {
            SortAdapter adapter;
            adapter = new SortAdapter(getActivity(), VendorFilterHandler.SORT_PARAMETERS);

            mSortSpinner.setAdapter(adapter);
            // A sort missing from SORT_PARAMETERS gives -1, which the spinner is then asked to
            // select.
            mSortSpinner.setSelection(getSortPosition(VendorFilterHandler.getInstance().getCurrentSort()));
        }
    }

    /**
     * Sets the cuisines and their click listeners
     *
     * @param cuisines Cuisines to be added to view
     */
    private void setCuisines(ArrayList<String> cuisines) {
        if (mCuisinesHolder != null) {
            // Clearing first makes the call idempotent, so a FiltersListChanged event rebuilds
            // instead of appending.
            mCuisinesHolder.removeAllViews();

            if (cuisines != null) {
                for (String cuisine : cuisines) {
                    // Each entry is a separator followed by its box, so the holder has twice as
                    // many children as cuisines.
                    mCuisinesHolder.addView(getSeparatorView());
                    CompoundButton cuisineView = getCuisineView(cuisine);
                    // Listeners are attached after getCuisineView sets the initial checked state,
                    // so building the list does not write back to the handler.
                    cuisineView.setOnCheckedChangeListener(this);
                    mCuisinesHolder.addView(cuisineView);
                }
            }
        }
    }

    /**
     * Sets quick filters and they click listeners
     *
     * @param filters Filters to be added to view
     */
    public void setQuickFilters(ArrayList<FoodCharacteristic> filters) {
        // A null list leaves the current views untouched; only an empty list hides the section.
        if (mQuickFiltersHolder != null && filters != null) {
            mQuickFiltersHolder.removeAllViews();
            if (filters.isEmpty()) {
                mQuickFiltersLayout.setVisibility(View.GONE);
            } else {
                mQuickFiltersLayout.setVisibility(View.VISIBLE);
                for (FoodCharacteristic filter : filters) {
                    mQuickFiltersHolder.addView(getSeparatorView());
                    CompoundButton filterView = getQuickFilterView(filter);
                    filterView.setOnCheckedChangeListener(mQuickFiltersListener);
                    mQuickFiltersHolder.addView(filterView);
                }
            }
        }
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    /**
     * When a cuisine button is checked we update the filter handler and refresh
     * the "all cuisines" view.
     *
     * @param cuisine Cuisine to be altered
     * @param checked New checked state
     */
    private void onCuisineChecked(String cuisine, boolean checked) {
        VendorFilterHandler.getInstance().setCuisineFilterChecked(cuisine, checked);
        updateAllCuisinesView();
    }

    //  ********************************** Events ********************************** \\

    public void onEvent(FiltersClearedEvent event) {
        boolean clearCuisineFilters = false;
        boolean clearQuickFilters = false;

        // Type 0 clears both groups, 1 only cuisines, 2 only quick filters; any other value does
        // nothing.
        if (event.type == 0) {
            clearCuisineFilters = true;
            clearQuickFilters = true;
        } else if (event.type == 1) {
            //skip if the cuisines were already cleared in 'onCheckedChanged()'
            if (!mPreventChangeOnCuisineFilters) {
                clearCuisineFilters = true;
            }
            //reset this flag for further usage
            mPreventChangeOnCuisineFilters = false;
        } else if (event.type == 2) {
            clearQuickFilters = true;
        }

        if (clearCuisineFilters) {
            clearSelectedCuisines();
        }

        if (clearQuickFilters) {
            clearQuickFilters();
        }
    }

    public void onEvent(CuisineChangedEvent event) {
        if (getView() != null) {
            FPCheckbox cuisineView = (FPCheckbox) getView().findViewWithTag(event.cuisine);
            // Only a real state change is applied, and the listener is detached meanwhile so this
            // echo does not write back to the handler.
            if (cuisineView != null && event.isChecked != cuisineView.isChecked()) {
                cuisineView.setOnCheckedChangeListener(null);
                cuisineView.setChecked(event.isChecked);
                cuisineView.setOnCheckedChangeListener(this);
            }
            updateAllCuisinesView();
        }
    }

    public void onEvent(QuickFilterChangedEvent event) {
        if (getView() != null) {
            FPCheckbox filterView = (FPCheckbox) getView().findViewWithTag(event.filter);
            if (filterView != null && event.isChecked != filterView.isChecked()) {
                filterView.setOnCheckedChangeListener(null);
                filterView.setChecked(event.isChecked);
                filterView.setOnCheckedChangeListener(mQuickFiltersListener);
            }
        }
    }

    public void onEvent(FiltersListChanged event) {
        setCuisines(VendorFilterHandler.getInstance().getCuisines());
        setQuickFilters(VendorFilterHandler.getInstance().getAllQuickFilters());
    }

    public void onEvent(SortChangedEvent event) {
        if (mSortSpinner != null) {
            int sort = event.newSort;
            int sortPosition = getSortPosition(sort);

            // Comparing first avoids setSelection firing onItemSelected again for the sort that
            // was just chosen.
            if (sortPosition != mSortSpinner.getSelectedItemPosition()) {
                mSortSpinner.setSelection(sortPosition);
            }
        }
    }

    //  ********************************** Event Consumers ********************************** \\

    /**
     * Consumes the checked changes for the cuisine filters.
     *
     * @param buttonView View which status has changed
     * @param isChecked  New checked status
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any change to the "all" button, checked or not, clears every cuisine; the flag set next
        // tells the following cleared event to skip redoing it.
        if (buttonView.getId() == R.id.allCuisinesButton) {
            clearSelectedCuisines();
            mPreventChangeOnCuisineFilters = true;
            VendorFilterHandler.getInstance().clearCuisineFilters();
        } else {
            // Every other box sharing this listener is a cuisine view whose tag is its cuisine
            // string.
            onCuisineChecked((String) buttonView.getTag(), isChecked);
        }
    }

    /**
     * Consumes the checked changes for the quick filter filters.
     */
    private CompoundButton.OnCheckedChangeListener mQuickFiltersListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Called once per box during clearQuickFilters, since each uncheck fires this
            // listener.
            VendorFilterHandler.getInstance().setQuickFilterChecked((Integer) buttonView.getTag(), isChecked, getActivity());
        }
    };

    /**
     * Consumes the changes in the sort spinner selected index.
     *
     * @param parent   Spinner
     * @param view     Item view
     * @param position Position in the adapter
     * @param id       Id of view in adapter
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position is assumed to index SORT_PARAMETERS directly, the same array given to the
        // adapter.
        int newSort = VendorFilterHandler.SORT_PARAMETERS[position];
        // Only a real change is stored, which avoids feedback when setSelection echoes a sort the
        // handler already has.
        if (newSort != VendorFilterHandler.getInstance().getCurrentSort()) {
            VendorFilterHandler.getInstance().setCurrentSort(newSort);
        }
    }

    /**
     * Consumes the changes in the sort spinner when nothing is selected.
     *
     * @param parent Spinner
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
