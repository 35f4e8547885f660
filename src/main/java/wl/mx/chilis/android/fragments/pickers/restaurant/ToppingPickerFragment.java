/*
 * Shows a dialog list of topping options for one product variation and records the user's picks as
 * CartChoice entries, each option tagged with this picker's type string. onCreate seeds the
 * selection into mChoices from saved state when the variation id is unchanged, and otherwise from
 * the arguments. Taps reach onItemClick, which calls addOption, removeOptions or removeChoice;
 * these edit mChoices, the list's checked rows and the running price together. mCurrentPrice
 * starts from ProductCostUtils and then moves by option prices, and the price bar shows only while
 * it is above zero. Arrow taps and finished single-choice picks go to a PickerArrowListener found
 * in onAttach.
 */
package wl.mx.chilis.android.fragments.pickers.restaurant;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.adapters.ToppingsAdapter;
import wl.mx.chilis.android.custom.fragments.FPDialogFragment;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.data.models.checkout.CartChoice;
import wl.mx.chilis.android.data.models.checkout.CartOption;
import wl.mx.chilis.android.data.models.vendors.Choice;
import wl.mx.chilis.android.data.models.vendors.Option;
import wl.mx.chilis.android.utils.ProductCostUtils;
import wl.mx.chilis.android.utils.TranslationUtils;
import wl.mx.chilis.android.utils.Utils;

public class ToppingPickerFragment extends FPDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	protected static final String BUNDLE_ITEMS = "items";
	protected static final String BUNDLE_CHOICES = "choices";

	private static final String BUNDLE_HAS_LEFT_ARROW = "has_left_arrow";
	private static final String BUNDLE_HAS_RIGHT_ARROW = "has_right_arrow";
	protected static final String BUNDLE_TITLE_STRING = "title";
	protected static final String BUNDLE_TITLE_RESOURCE = "title_resource";
	protected static final String BUNDLE_TYPE = "type";
	protected static final String BUNDLE_VARIATION_ID = "variation_id";

	/**
	 * Puts every input into the argument bundle. A null choices list is left out, so onCreate
	 * starts with no preselected toppings. variationId is stored so that saved selections can be
	 * dropped when the variation changes.
	 */
	public static ToppingPickerFragment getInstance(ArrayList<Choice> optionals,
	                                                ArrayList<CartChoice> choices,
	                                                String type,
	                                                boolean hasLeftArrow, boolean hasRightArrow,
	                                                String titleString,
													int variationId) {
		ToppingPickerFragment fragment = new ToppingPickerFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ToppingPickerFragment.BUNDLE_TITLE_STRING, titleString);
		bundle.putParcelableArrayList(ToppingPickerFragment.BUNDLE_ITEMS, optionals);
		bundle.putBoolean(ToppingPickerFragment.BUNDLE_HAS_LEFT_ARROW, hasLeftArrow);
		bundle.putBoolean(ToppingPickerFragment.BUNDLE_HAS_RIGHT_ARROW, hasRightArrow);

		if (choices != null) {
			bundle.putParcelableArrayList(ToppingPickerFragment.BUNDLE_CHOICES, choices);
		}

		bundle.putString(ToppingPickerFragment.BUNDLE_TYPE, type);
		bundle.putInt(BUNDLE_VARIATION_ID, variationId);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * isLeftArrow is true for the left arrow. false is sent both for the right arrow and after a
	 * single-choice pick, which moves on to the next picker.
	 */
	public interface PickerArrowListener {
		public void onArrowPressed(boolean isLeftArrow);
	}

	private ToppingsAdapter mAdapter;
	private ArrayList<Choice> mProductChoices;
	private ArrayList<CartChoice> mChoices = new ArrayList<CartChoice>();
	private PickerArrowListener mListener;
	private TextView mPriceTextView;
	private View mPriceLayout;
	/**
	 * Running toppings total. It is -1 until onCreate computes it, and any value of zero or less
	 * hides the price bar.
	 */
	private double mCurrentPrice = -1;
	private ListView mListView;
	private String mType;
	private int mCurrentVariationId;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The parent fragment takes precedence over the activity. If neither implements the
		// listener, mListener keeps its current value, and arrow taps do nothing while it is null.
		if (getParentFragment() instanceof PickerArrowListener) {
			mListener = (PickerArrowListener) getParentFragment();
		} else if (getActivity() instanceof PickerArrowListener) {
			mListener = (PickerArrowListener) getActivity();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, getTheme());

		ArrayList<CartChoice> choices = null;
		if (getArguments() != null) {
			mProductChoices = getArguments().getParcelableArrayList(ToppingPickerFragment.BUNDLE_ITEMS);
			mCurrentVariationId = getArguments().getInt(BUNDLE_VARIATION_ID);
		}

		// Saved choices are reused only when the saved variation id equals the argument's. For
		// example, a saved id of 7 and an argument id of 9 leave choices null, so the argument's
		// choices are used instead.
		if (savedInstanceState != null) {
			int variationId = savedInstanceState.getInt(BUNDLE_VARIATION_ID);
			//check if variation changed
			if (variationId == mCurrentVariationId){
				choices = savedInstanceState.getParcelableArrayList(BUNDLE_CHOICES);
				//keep chosen toppings only for real populated toppings
				choices = removeOtherChoices(mProductChoices, choices);
			}
		}

		if (getArguments() != null) {
			// mType has to be read before the loop below, because removeUselessOtherOptions
			// filters by it.
			mType = getArguments().getString(ToppingPickerFragment.BUNDLE_TYPE);

			if (choices == null) {
				choices = getArguments().getParcelableArrayList(ToppingPickerFragment.BUNDLE_CHOICES);

				if (choices != null) {
					// Keeps only argument choices that match a product choice. Each one is cloned,
					// then stripped of options whose position is not mType.
					ArrayList<CartChoice> duplicatedChoices = new ArrayList<CartChoice>();
					for (CartChoice choice : choices) {
						if (isValidCartChoice(choice)) {
							duplicatedChoices.add(removeUselessOtherOptions(choice.clone()));
						}
					}

					choices = duplicatedChoices;
				}
			}
		}

		setAddedChoices(choices);

		mCurrentPrice = ProductCostUtils.getToppingsPrice(mChoices, null);

		// The adapter holds only the product choices. Checked rows are applied later, in
		// setInitialCheckedPositions.
		mAdapter = new ToppingsAdapter(mProductChoices);
	}

	/**
	 * Keeps only the saved choices that match one of the new possible choices.
	 * @param newPossibleChoices choices available for the product
	 * @param savedChoices previously selected choices
	 * @return new valid choices only.
	 */
	public static ArrayList<CartChoice> removeOtherChoices(ArrayList<Choice> newPossibleChoices,
	                                                       ArrayList<CartChoice> savedChoices) {
		// Returns a new list, which is empty when either input is null. Each saved choice is added
		// at most once, on its first match, in saved order.
		ArrayList<CartChoice> realChoices = new ArrayList<>();
		if (savedChoices != null) {
			for (CartChoice choice : savedChoices) {
				if (newPossibleChoices != null) {
					for (Choice realChoice : newPossibleChoices) {
						if (choice.equalsChoice(realChoice)) {
							realChoices.add(choice);
							break;
						}
					}
				}
			}
		}
		return realChoices;
	}

	/**
	 * True when at least one product choice matches. False for a null cart choice or a null
	 * product list.
	 */
	private boolean isValidCartChoice(CartChoice cartChoice) {
		boolean isValid = false;
		if (mProductChoices != null && cartChoice != null) {
			for (Choice newChoice : mProductChoices) {
				if (cartChoice.equalsChoice(newChoice)) {
					isValid = true;
				}
			}
		}
		return isValid;
	}

	/**
	 * Edits the choice in place and returns the same object; null passes through. For example,
	 * options at positions "a" and "b" with mType "a" leave only the "a" option.
	 */
	private CartChoice removeUselessOtherOptions(CartChoice cartChoice) {
		if (cartChoice != null) {
			ArrayList<CartOption> removeOptions = new ArrayList<>();

			for (CartOption cartOption : cartChoice.getCartOptions()) {
				if (!cartOption.getPosition().equals(mType)) {
					removeOptions.add(cartOption);
				}
			}

			cartChoice.getCartOptions().removeAll(removeOptions);
		}

		return cartChoice;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.topping_picker_layout, container, false);

		mListView = (ListView) view.findViewById(R.id.toppingsList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		mPriceLayout = view.findViewById(R.id.priceLayout);
		mPriceTextView = (TextView) view.findViewById(R.id.priceTextView);

		FoodPandaTextView textView = (FoodPandaTextView) view.findViewById(R.id.pickerTitle);
		// A title string takes precedence. Without one, a resource id from the arguments is used,
		// defaulting to R.string.NEXTGEN_TOPPINGS.
		String titleString = getArguments().getString(ToppingPickerFragment.BUNDLE_TITLE_STRING);

		if (titleString == null) {
			int title = getArguments().getInt(ToppingPickerFragment.BUNDLE_TITLE_RESOURCE, R.string.NEXTGEN_TOPPINGS);
			textView.setCustomText(title);
		} else {
			textView.setText(titleString);
		}

		View leftArrow = view.findViewById(R.id.leftArrow);
		View rightArrow = view.findViewById(R.id.rightArrow);

		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);

		// Both arrows always get the click listener, but each is enabled only when its argument
		// flag is true; a missing flag counts as false.
		if (getArguments() != null) {
			boolean leftVisible = getArguments().getBoolean(ToppingPickerFragment.BUNDLE_HAS_LEFT_ARROW, false);
			leftArrow.setEnabled(leftVisible);

			boolean rightVisible = getArguments().getBoolean(ToppingPickerFragment.BUNDLE_HAS_RIGHT_ARROW, false);
			rightArrow.setEnabled(rightVisible);
		}

		// The total can already be above zero here, from choices restored in onCreate.
		updatePriceView();

		return view;
	}

	/**
	 * Runs after the list restores its own state, so the checked rows rebuilt from mChoices
	 * replace whatever the list restored.
	 */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		//check selected toppings
		setInitialCheckedPositions();
	}

	private void setInitialCheckedPositions(){
		if (mListView != null){
			//set all items unchecked
			mListView.clearChoices();

			//check needed items
			boolean isFirstItem = true;
			ArrayList<CartChoice> choices = getAddedChoices();
			for (CartChoice cartChoice : choices) {
				for (CartOption option : cartChoice.getCartOptions()) {
					// Only options of this picker's type are checked. The first one found in the
					// adapter is scrolled into view.
					if (TextUtils.equals(mType, option.getPosition())) {
						int position = mAdapter.getItemPosition(option.toOption(), true);
						if (position >= 0) {
							mListView.setItemChecked(position, true);
							if (isFirstItem) {
								scrollList(mListView, position);
								isFirstItem = false;
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The variation id is saved with the choices so that onCreate can discard them if the
		// fragment returns for a different variation.
		outState.putParcelableArrayList(BUNDLE_CHOICES, mChoices);
		outState.putInt(BUNDLE_VARIATION_ID, mCurrentVariationId);
		super.onSaveInstanceState(outState);
	}

	private void updatePriceView() {
		if (mPriceLayout != null && mPriceTextView != null) {
			// For example, the initial -1, or a total of 0, hides the bar.
			if (mCurrentPrice > 0) {
				mPriceTextView.setText(Utils.formatCurrency(mCurrentPrice));
				mPriceLayout.setVisibility(View.VISIBLE);
			} else {
				mPriceLayout.setVisibility(View.GONE);
			}
		}
	}

	private void costAdded(double addedCost) {
		mCurrentPrice += addedCost;
	}

	/**
	 * Counts every option already added for this choice, whatever its position. It allows one more
	 * only while that count is below getMaxQuantity: max 3 with 3 added returns false, max 3 with
	 * 2 added returns true. A null choice returns false.
	 */
	public boolean canAddMoreItems(Choice choice) {
		boolean canAdd = false;

		if (choice != null) {
			CartChoice choices = CartChoice.getCartChoice(choice, getAddedChoices());
			int optionsCount = 0;

			if (choices != null) {
				optionsCount = choices.getCartOptions().size();
			}

			if (choice.getMaxQuantity() > optionsCount) {
				canAdd = true;
			} else {
				canAdd = false;
			}
		}

		return canAdd;
	}

	/**
	 * Unlike canAddMoreItems, this counts only options of the given type. For example, min 2 with
	 * one option of that type returns true, and min 0 always returns false. choice must not be
	 * null.
	 */
	public static boolean mustAddMoreItems(Choice choice, ArrayList<CartChoice> cartChoices, String type) {
		boolean mustAddMoreItems = false;

		int minQuantity = choice.getMinQuantity();

		if (minQuantity > 0) {
			CartChoice cartChoice = CartChoice.getCartChoice(choice, cartChoices);
			int addedOptionsCount = 0;

			if (cartChoice != null) {
				ArrayList<CartOption> options = cartChoice.getOptions(type);
				addedOptionsCount = options.size();
			}

			if (addedOptionsCount < minQuantity) {
				mustAddMoreItems = true;
			}
		}

		return mustAddMoreItems;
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

	/**
	 * Finds or creates the choice's CartChoice in mChoices, then appends a CartOption tagged with
	 * mType unless an equal one is already there. A positive option price is added to the total
	 * and the bar is refreshed.
	 */
	private void addOption(Choice choice, Option option) {
		ArrayList<CartChoice> choices = getAddedChoices();
		CartChoice cartChoice = CartChoice.getCartChoice(choice, getAddedChoices());

		if (cartChoice == null) {
			cartChoice = new CartChoice(choice);
			choices.add(cartChoice);
		}

		CartOption cartOption = new CartOption(option, mType);

		if (!cartChoice.getCartOptions().contains(cartOption)) {
			cartChoice.getCartOptions().add(cartOption);
		}

		if (option.getPrice() > 0) {
			costAdded(option.getPrice());
			updatePriceView();
		}
	}

	/**
	 * Subtracts from the total but does not refresh the price view; in single-choice mode the
	 * caller refreshes it after adding the new option.
	 */
	private void removeOptions(Choice choice){
		CartChoice cartChoice = CartChoice.getCartChoice(choice, getAddedChoices());

		if (cartChoice != null){
			ArrayList<CartOption> optionsToRemove = new ArrayList<CartOption>();
			// Matches are collected first and removed after the loop, because removing from a list
			// while iterating over it breaks the iteration.
			for (CartOption option : cartChoice.getCartOptions()){
				if (TextUtils.equals(mType, option.getPosition())){

					optionsToRemove.add(option);

					int pos = mAdapter.getItemPosition(option.toOption(), true);

					if (pos > 0){
						mListView.setItemChecked(pos, false);

						if (option.getPrice() > 0) {
							costAdded(-1 * option.getPrice());
						}
					}
				}
			}

			cartChoice.getCartOptions().removeAll(optionsToRemove);
		}
	}

	/**
	 * Removes the one option of this type, unchecks its row and subtracts its price. Once the
	 * CartChoice has no options left it is dropped from mChoices, so getCartChoice no longer finds
	 * an empty entry.
	 */
	private void removeChoice(Choice choice, Option option) {
		CartChoice cartChoice = CartChoice.getCartChoice(choice, getAddedChoices());

		if (cartChoice != null) {
			CartOption cartOption = cartChoice.getCartOption(option, mType);

			if (cartOption != null) {
				cartChoice.getCartOptions().remove(cartOption);

				int pos = mAdapter.getItemPosition(option, true);

				if (pos > 0) {
					mListView.setItemChecked(pos, false);

					if (option.getPrice() > 0) {
						costAdded(-1 * option.getPrice());
						updatePriceView();
					}
				}

				if (cartChoice.getCartOptions().size() == 0) {
					getAddedChoices().remove(cartChoice);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A row yields both its Option and the Choice it belongs to. Rows that are not an Option,
		// or that have no choice, are ignored.
		Object object = mAdapter.getItem(position);
		Choice menuOptional = mAdapter.getChoiceForPosition(position);

		if (object instanceof Option && menuOptional != null) {
			String errorMessage = null;
			Option option = (Option) object;

			if (menuOptional.isSingleChoice()) {
				// The list has already toggled the row by the time this runs, so its checked state
				// shows whether the tap selected or deselected it.
				if (mListView.isItemChecked(position)) {
					//remove previously selected item or items for this category (or these categories)
					removeOptions(menuOptional);
					//add new item
					addOption(menuOptional, option);
					updatePriceView();
				} else {
					// A tap on the row that is already selected has just unchecked it, so it is
					// checked again and the selection stays.
					mListView.setItemChecked(position, true);
				}

				// After every single-choice tap the listener is told the right arrow was pressed,
				// which moves on to the next picker.
				if (mListener != null) {
					mListener.onArrowPressed(false);
				}
			} else {
				// In multi-choice mode, a selection past the choice's maximum is undone, and a
				// message with the maximum, formatted for the locale, is prepared.
				if (mListView.isItemChecked(position)) {
					// Item got selected
					if (canAddMoreItems(menuOptional)) {
						addOption(menuOptional, option);
					} else {
						//cannot add any more items, show toast with a max added items warning
						errorMessage = TranslationUtils.getInstance()
								                .loadString(getActivity(),
										                null,
										                null,
										                R.string.NEXTGEN_SELECT_MAX_ITEMS,
										                NumberFormat.getNumberInstance()
												                .format(menuOptional.getMaxQuantity()));

						//cancel the selection
						mListView.setItemChecked(position, false);
					}
				} else {
					// Item got deselected
					removeChoice(menuOptional, option);
				}
			}

			// Only the max-reached branch sets errorMessage, so a toast appears only there.
			if (!TextUtils.isEmpty(errorMessage)) {
				Utils.showTranslatedToast(getActivity(), errorMessage);
			}
		}
	}

	public PickerArrowListener getListener() {
		return mListener;
	}

	public void setListener(PickerArrowListener listener) {
		this.mListener = listener;
	}

	/**
	 * Returns the live list, not a copy; addOption and removeChoice change it through this getter.
	 */
	public ArrayList<CartChoice> getAddedChoices() {
		return mChoices;
	}

	/**
	 * A null argument clears the current list instead of replacing it, so mChoices is never null.
	 * The total is recomputed either way.
	 */
	private void setAddedChoices(ArrayList<CartChoice> choices){
		if (choices != null) {
			mChoices = choices;
		} else {
			mChoices.clear();
		}

		mCurrentPrice = ProductCostUtils.getToppingsPrice(mChoices, null);
	}

	public String getType() {
		return mType;
	}

	/**
	 * With the item on or below the first visible row, the target is pushed down by the visible
	 * span minus two. For example, first 3, last 8 and position 5 give a target of 5 + 8 - 3 - 2 =
	 * 8. Otherwise the list scrolls straight to position.
	 */
	private void scrollList(ListView listView, int position) {
		int firstVisible = listView.getFirstVisiblePosition();
		int lastVisible = listView.getLastVisiblePosition();

		if (position >= firstVisible && lastVisible > 0) {
			listView.smoothScrollToPosition(position + lastVisible - firstVisible - 2);
		} else {
			listView.smoothScrollToPosition(position);
		}
	}

	@Override
	protected String getScreenName() {
		return "Variations and Toppings Screen";
	}

	public int getCurrentVariationId() {
		return mCurrentVariationId;
	}
}
