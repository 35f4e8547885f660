/*
 * Shows a dialog list of product variations in which exactly one row can be checked, above a
 * header row that cannot be selected and states that one must be picked. The current variation
 * comes from saved state if present, otherwise from the arguments. It is re-checked when the view
 * is built and after each filter run, shifted by one because the header holds list position 0.
 * Tapping a row makes it current, reports it through ProductVariationListener.onItemSelected and
 * shows its price when above zero. Arrow taps go to the same listener.
 */
package wl.mx.chilis.android.fragments.pickers.restaurant;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.adapters.ProductVariationsAdapter;
import wl.mx.chilis.android.custom.fragments.FPDialogFragment;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.data.models.vendors.ProductVariation;
import wl.mx.chilis.android.utils.Utils;

public class VariationPickerFragment extends FPDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, Filter.FilterListener {

	private static final String BUNDLE_HAS_LEFT_ARROW = "has_left_arrow";
	private static final String BUNDLE_HAS_RIGHT_ARROW = "has_right_arrow";
	protected static final String BUNDLE_TITLE = "title";
	protected static final String BUNDLE_ITEMS = "items";
	protected static final String BUNDLE_SELECTED_ITEM = "selected_item";

	public static VariationPickerFragment getInstance(ArrayList<ProductVariation> optionals,
	                                                  ProductVariation currentItem,
	                                                  boolean hasLeftArrow,
	                                                  boolean hasRightArrow) {
		VariationPickerFragment fragment = new VariationPickerFragment();
		fragment.setArguments(getBundleParams(optionals, currentItem, hasLeftArrow, hasRightArrow));
		return fragment;
	}

	/**
	 * A null list or current variation is left out of the bundle, so onCreate reads null for that
	 * key. The two arrow flags are always stored.
	 */
	protected static Bundle getBundleParams(ArrayList<ProductVariation> optionals,
	                                        ProductVariation currentItem,
	                                        boolean hasLeftArrow,
	                                        boolean hasRightArrow) {
		Bundle bundle = new Bundle();

		if (optionals != null) {
			bundle.putParcelableArrayList(BUNDLE_ITEMS, optionals);
		}

		if (currentItem != null) {
			bundle.putParcelable(BUNDLE_SELECTED_ITEM, currentItem);
		}

		bundle.putBoolean(BUNDLE_HAS_LEFT_ARROW, hasLeftArrow);
		bundle.putBoolean(BUNDLE_HAS_RIGHT_ARROW, hasRightArrow);
		return bundle;
	}

	/**
	 * One listener handles both the arrows and the chosen variation. onAttach looks for it on the
	 * parent fragment first, then on the activity.
	 */
	public interface ProductVariationListener extends ToppingPickerFragment.PickerArrowListener {
		public void onItemSelected(ProductVariation variation);
	}

	private ProductVariationsAdapter mAdapter;
	private ListView mListView;
	private TextView mPriceTextView;
	private ProductVariation mCurrentVariation;
	private View mPriceLayout;
	private ProductVariationListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (getParentFragment() instanceof ProductVariationListener) {
			mListener = (ProductVariationListener) getParentFragment();
		} else if (getActivity() instanceof ProductVariationListener) {
			mListener = (ProductVariationListener) getActivity();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, getTheme());
		ArrayList<ProductVariation> variations = null;
		if (getArguments() != null) {
			variations = getArguments().getParcelableArrayList(BUNDLE_ITEMS);
		}

		// Saved state comes first, so a variation tapped before recreation survives it instead of
		// reverting to the argument's.
		if (savedInstanceState != null) {
			mCurrentVariation = savedInstanceState.getParcelable(BUNDLE_SELECTED_ITEM);
		} else if (getArguments() != null) {
			mCurrentVariation = getArguments().getParcelable(BUNDLE_SELECTED_ITEM);
		}

		// The adapter is given this fragment, which implements Filter.FilterListener.
		mAdapter = new ProductVariationsAdapter(this);
		mAdapter.setList(variations);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.topping_picker_layout, container, false);

		mPriceLayout = view.findViewById(R.id.priceLayout);
		mPriceTextView = (TextView) view.findViewById(R.id.priceTextView);

		mListView = (ListView) view.findViewById(R.id.toppingsList);
		addMinValueHeader(mListView);
		mListView.setAdapter(mAdapter);
		// Single choice mode makes checking one row uncheck the previously checked one.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setOnItemClickListener(this);

		if (mCurrentVariation != null) {
			// list positions are shifted by one because of the header view
			int selected = mAdapter.getRealPosition(mCurrentVariation) + 1;
			mListView.setItemChecked(selected, true);
		}

		View leftArrow = view.findViewById(R.id.leftArrow);
		View rightArrow = view.findViewById(R.id.rightArrow);

		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);

		if (getArguments() != null) {
			boolean leftVisible = getArguments().getBoolean(BUNDLE_HAS_LEFT_ARROW, false);
			leftArrow.setEnabled(leftVisible);

			boolean rightVisible = getArguments().getBoolean(BUNDLE_HAS_RIGHT_ARROW, false);
			rightArrow.setEnabled(rightVisible);
		}

		FoodPandaTextView textView = (FoodPandaTextView) view.findViewById(R.id.pickerTitle);
		textView.setCustomText(R.string.NEXTGEN_VARIATION);
		updatePriceView();

		return view;
	}

	/**
	 * Builds a centred warning row that reads min 1 and max 1, with numbers formatted for the
	 * locale. It is added with isSelectable false, so it can't be clicked or checked. It is added
	 * before setAdapter, which older platform versions require.
	 */
	private void addMinValueHeader(ListView listView) {
		FoodPandaTextView textView = new FoodPandaTextView(getActivity());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(params);
		textView.setGravity(Gravity.CENTER);
		int padding = (int) getResources().getDimension(R.dimen.padding_medium);
		int compoundPadding = (int) getResources().getDimension(R.dimen.padding_small);
		textView.setPadding(padding, padding, padding, padding);
		textView.setCompoundDrawablePadding(compoundPadding);
		textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.exclamation_mark_reorder , 0, 0, 0);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small));
		textView.setTextColor(getResources().getColor(R.color.action_bar_bkg));
		NumberFormat format = NumberFormat.getNumberInstance();
		textView.setCustomText(R.string.NEXTGEN_SELECT_MIN_MAX_ITEMS, format.format(1), format.format(1));
		listView.addHeaderView(textView, null, false);
	}

	@Override
	protected String getScreenName() {
		return "Variation Selection Screen";
	}

	@Override
	public void onFilterComplete(int count) {
		// Filtering can move rows, so the current variation is checked again at its new adapter
		// position plus one for the header.
		if (mCurrentVariation != null) {
			int realPosition = mAdapter.getRealPosition(mCurrentVariation);
			if (mListView != null) {
				mListView.setItemChecked(realPosition + 1, true);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored so that onCreate restores the chosen variation after recreation.
		outState.putParcelable(BUNDLE_SELECTED_ITEM, mCurrentVariation);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition on the ListView allows for the header, so the click position is used
		// as given.
		ProductVariation productVariation = (ProductVariation) mListView.getItemAtPosition(position);

		if (productVariation != null) {
			mCurrentVariation = productVariation;

			if (mListener != null) {
				// The listener is told about the choice before the price bar refreshes.
				mListener.onItemSelected(mCurrentVariation);
			}

			updatePriceView();
		}
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			if (v.getId() == R.id.leftArrow) {
				mListener.onArrowPressed(true);
			} else if (v.getId() == R.id.rightArrow) {
				mListener.onArrowPressed(false);
			}
		}
	}

	private void updatePriceView() {
		if (mPriceLayout != null && mPriceTextView != null) {
			// The bar is hidden when no variation is chosen or its price is zero or less. For
			// example, a price of 0 hides it.
			if (mCurrentVariation != null && mCurrentVariation.getPrice() > 0) {
				mPriceTextView.setText(Utils.formatCurrency(mCurrentVariation.getPrice()));
				mPriceLayout.setVisibility(View.VISIBLE);
			} else {
				mPriceLayout.setVisibility(View.GONE);
			}
		}
	}
}
