/*
 * Shows a dimmed dialog that pages through an optional variation page and then one page per
 * topping group of a product, collecting the selections in a ProductChoicesHandler. Arguments (or
 * saved state) provide the handler, the variations, the chosen variation, the start page and a
 * screen name, and onCreate builds the working handler and the pager adapter around them. Each
 * page change copies the edits of the page being left into the handler. The next button moves
 * forward or, on the last page, checks every page. The result goes to the parent fragment or
 * activity listener either when that check passes or when the dialog is dismissed, depending on
 * the screen name.
 */
package wl.mx.chilis.android.fragments.pickers.restaurant;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.adapters.ProductToppingsPagerAdapter;
import wl.mx.chilis.android.analytics.TrackingMaster;
import wl.mx.chilis.android.custom.fragments.FPDialogFragment;
import wl.mx.chilis.android.custom.views.FoodPandaButton;
import wl.mx.chilis.android.data.models.checkout.CartChoice;
import wl.mx.chilis.android.data.models.vendors.ProductVariation;
import wl.mx.chilis.android.utils.ProductChoicesHandler;

/**
 * A toppings picker Dialog paging through the
 * choices to select from for a product.
 */

public class ToppingPagerPickerFragment extends FPDialogFragment implements ToppingPickerFragment.PickerArrowListener, View.OnClickListener,
        VariationPickerFragment.ProductVariationListener, ViewPager.OnPageChangeListener {
    /**
     * These keys are shared by the arguments and the saved state; BUNDLE_INITIAL_POSITION holds
     * the start page in the arguments but the last visible page in the saved state.
     */
    private static final String BUNDLE_PRODUCT_VARIATIONS = "product_variations";
    private static final String BUNDLE_INITIAL_POSITION = "initial_position";
    private static final String BUNDLE_CHOICE_HANDLER = "choice_handler";
    private static final String BUNDLE_CURRENT_VARIATION = "current_variation";
    private static final String BUNDLE_SCREEN_NAME = "screen_name";
    private FoodPandaButton mNextButton;
    private ProductToppingsPagerAdapter mAdapter;
    private ViewPager mPager;
    /**
     * Pager position of the last selected page, used to know which page's edits still need copying
     * into mResult.
     */
    private int mCurrentPosition;
    /**
     * Working set of choices that the adapter also holds; it is replaced when another variation is
     * picked.
     */
    private ProductChoicesHandler mResult;
    /**
     * Stays null when neither the parent fragment nor the activity implements the interface, and
     * then no result is delivered.
     */
    private ChoicesPickerListener mListener;
    private String mScreenName;
    private ProductVariation mCurrentVariation;

    public ToppingPagerPickerFragment() {
    }

    /**
     * Create a new instance of the dialog fragment
     *
     * @return the instance of the Dialog fragment
     */
    public static ToppingPagerPickerFragment getInstance(ProductChoicesHandler providedHandler, ArrayList<ProductVariation> variations, ProductVariation currentVariation,
                                                         int initialPosition, String screenName) {
        ToppingPagerPickerFragment fragment = new ToppingPagerPickerFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_CHOICE_HANDLER, providedHandler);
        bundle.putParcelableArrayList(BUNDLE_PRODUCT_VARIATIONS, variations);
        bundle.putParcelable(BUNDLE_CURRENT_VARIATION, currentVariation);
        // The position counts the variation page; onCreate shifts it down when that page is not
        // shown.
        bundle.putInt(BUNDLE_INITIAL_POSITION, initialPosition);
        bundle.putString(BUNDLE_SCREEN_NAME, screenName);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A parent fragment listener takes precedence over the activity.
        if (getParentFragment() instanceof ChoicesPickerListener) {
            mListener = (ChoicesPickerListener) getParentFragment();
        } else if (activity instanceof ChoicesPickerListener) {
            mListener = (ChoicesPickerListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());

        ProductChoicesHandler choiceHandler = null;
        ArrayList<ProductVariation> variations = null;
        if (getArguments() != null) {
            choiceHandler = getArguments().getParcelable(BUNDLE_CHOICE_HANDLER);
            variations = getArguments().getParcelableArrayList(BUNDLE_PRODUCT_VARIATIONS);
            mCurrentVariation = getArguments().getParcelable(BUNDLE_CURRENT_VARIATION);
            mCurrentPosition = getArguments().getInt(BUNDLE_INITIAL_POSITION);
            mScreenName = getArguments().getString(BUNDLE_SCREEN_NAME);
        }

        // The variation page is shown only when there are at least two variations.
        boolean hasVariationPicker = variations != null && variations.size() > 1;
        if (!hasVariationPicker) {
            // without a variation page, positions shift down by one
            if (mCurrentPosition > 0) {
                // For example, an initial position of 2 becomes page 1, while 0 stays 0.
                mCurrentPosition--;
            }
        }

        // restore saved instance state
        if (savedInstanceState != null) {
            // Saved values replace the argument values, so a restored position, which was already
            // shifted, is not shifted again.
            mCurrentPosition = savedInstanceState.getInt(BUNDLE_INITIAL_POSITION);
            mResult = savedInstanceState.getParcelable(BUNDLE_CHOICE_HANDLER);
            mScreenName = savedInstanceState.getString(BUNDLE_SCREEN_NAME);
            mCurrentVariation = savedInstanceState.getParcelable(BUNDLE_CURRENT_VARIATION);
        }
        // Built from the argument handler only on first creation; after a restore the saved
        // handler is used as is.
        if (mResult == null) {
            mResult = new ProductChoicesHandler(choiceHandler);
        }

        mAdapter = new ProductToppingsPagerAdapter(getChildFragmentManager(), mResult, variations, mCurrentVariation, hasVariationPicker);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // A transparent window background lets the layout draw its own dialog shape.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.topping_picker_pager_fragment, container, false);

        mNextButton = (FoodPandaButton) view.findViewById(R.id.nextButton);
        mNextButton.setOnClickListener(this);

        mPager = (ViewPager) view.findViewById(R.id.viewPager);

        PageIndicator indicator = (PageIndicator) view.findViewById(R.id.pagerIndicator);

        mPager.setAdapter(mAdapter);
        indicator.setViewPager(mPager);
        // The page-change listener is registered after this jump, and mCurrentPosition already
        // matches the page shown.
        mPager.setCurrentItem(mCurrentPosition);
        indicator.setOnPageChangeListener(this);
        //Set next button text
        setNextButtonTitle(mCurrentPosition);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Dims the screen behind the dialog to 80 percent.
        windowParams.dimAmount = 0.80f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);

        TrackingMaster.pickersToppingsDisplay();
    }

    @Override
    public void onArrowPressed(boolean pressedLeft) {
        if (mPager != null) {
            if (pressedLeft) {
                // ViewPager clamps out-of-range items, so arrows at either end leave the page
                // unchanged.
                mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
            } else {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nextButton && mPager != null) {
            int currentPosition = mPager.getCurrentItem();

            // Only the last page validates; earlier pages just advance.
            if (currentPosition < mAdapter.getCount() - 1) {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
            } else {
                checkAllFragmentsAndFinish();
            }
        }
    }

    /**
     * Maps a pager position to a topping index: with a variation page, page 0 gives -1 and page 3
     * gives 2. Without an adapter it returns -1.
     */
    private int getPositionInToppingsListForPosition(int position) {
        int toppingPosition = -1;
        if (mAdapter != null) {
            if (mAdapter.isHasVariationsPicker()) {
                toppingPosition = position - 1;
            } else {
                toppingPosition = position;
            }
        }
        return toppingPosition;
    }

    private void checkAllFragmentsAndFinish() {
        if (mPager != null) {

            // update last visible page
            updateDataForPosition(mCurrentPosition);

            int realPosition = getPositionInToppingsListForPosition(mCurrentPosition);
            // If the visible page still needs items, nothing happens and the user stays on that
            // page.
            boolean mustAddForCurrentPosition = ProductChoicesHandler.mustAddMoreItems(mResult.getHandledChoiceForPosition(realPosition));
            if (!mustAddForCurrentPosition) {
                // Returns the index of the first topping group still needing items, or a negative
                // value when all are complete.
                int position = ProductChoicesHandler.mustAddMoreItems(mResult);
                if (position < 0) {
                    // nothing left to add: notify listener
                    if (mListener != null && mScreenName.equalsIgnoreCase("Restaurant Products Screen")) {
                        mListener.onChoicesSelected(mResult, mCurrentVariation);
                    }
                    dismissAllowingStateLoss();
                    TrackingMaster.pickersToppingsSuccess();

                } else {
                    if (mAdapter.isHasVariationsPicker()) {
                        // Converts the topping index back to a pager position, so topping 1
                        // becomes page 2.
                        position++;
                    }
                    mPager.setCurrentItem(position, true);
                    TrackingMaster.pickersToppingsError();
                }
            }
        }
    }

    @Override
    public void onItemSelected(ProductVariation variation) {
        // A new handler is built only for a different variation, from that variation's optionals,
        // keeping the left/right flag and merging in the choices made so far.
        if (!variation.equals(mCurrentVariation) && mAdapter != null) {
            mCurrentVariation = variation;
            mResult = new ProductChoicesHandler(mCurrentVariation.getMenuOptionals(),
                    mAdapter.getChoiceHandler().isHasLeftRight(), ProductChoicesHandler.mergeCartChoices(mResult));
            mAdapter.setCurrentVariation(variation);
            mAdapter.setChoiceHandler(mResult);
            mAdapter.notifyDataSetChanged();
        }
        if (mPager != null) {
            // Advances past the variation page even when the same variation is picked again.
            mPager.setCurrentItem((mPager.getCurrentItem() + 1));
        }
        //Set title on done button
        setNextButtonTitle(mCurrentPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The visible page is saved under the start-position key and read back in onCreate.
        outState.putInt(BUNDLE_INITIAL_POSITION, mCurrentPosition);
        outState.putParcelable(BUNDLE_CHOICE_HANDLER, mResult);
        outState.putString(BUNDLE_SCREEN_NAME, mScreenName);
        outState.putParcelable(BUNDLE_CURRENT_VARIATION, mCurrentVariation);
        super.onSaveInstanceState(outState);
    }



    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    private void setNextButtonTitle(int currentPosition) {
        //Set next button text
        CharSequence titleString = null;
        // On the last page the title stays null, so the button shows the apply text; otherwise it
        // names the next page.
        if (currentPosition < mAdapter.getCount() - 1) {
            titleString = mAdapter.getPageTitle(currentPosition + 1);
        }

        if (titleString == null) {
            mNextButton.setCustomText(R.string.NEXTGEN_APPLY);
        } else {
            mNextButton.setCustomText(R.string.NEXTGEN_GO_TO_PARAM, titleString);
        }
    }

    /**
     * Update data for a position from the page's fragment.
     *
     * @param currentPosition the current visible position
     */
    private void updateDataForPosition(int currentPosition) {
        // get current fragment
        Object object = mAdapter.instantiateItem(mPager, currentPosition);
        int toppingPosition = getPositionInToppingsListForPosition(currentPosition);

        // Only topping pages carry choices; the variation page is skipped.
        if (object instanceof ToppingPickerFragment) {
            ArrayList<CartChoice> cartChoices = mResult.getSelectectedChoicesForPosition(toppingPosition);
            ArrayList<CartChoice> fragmentAddedChoices = ((ToppingPickerFragment) object).getAddedChoices();

            // This is a reference check: when the fragment already edits the same list, clearing
            // it would also empty the source, so the copy is skipped.
            if (cartChoices != fragmentAddedChoices) {
                cartChoices.clear();
                cartChoices.addAll(fragmentAddedChoices);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Topping index of the page being left; -1 for the variation page, which has no choices to
        // copy.
        int toppingPosition = getPositionInToppingsListForPosition(mCurrentPosition);

        //Update Data;
        // check to have real topping
        if (mCurrentPosition != position && toppingPosition >= 0) {
            // update Data for last position

            if (mPager != null) {
                updateDataForPosition(mCurrentPosition);
            }
        }
        // This updates after the copy, so the page that was left is the one saved.
        mCurrentPosition = position;
        setNextButtonTitle(position);
    }

    /**
     * Implemented by the parent fragment or the activity to receive the final choices and
     * variation.
     */
    public interface ChoicesPickerListener {
        public void onChoicesSelected(ProductChoicesHandler result, ProductVariation variation);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // For this screen any dismissal, including the one after a passing check, first saves the
        // visible page and then delivers the result.
        if (mListener != null && mScreenName.equalsIgnoreCase("Variations and Toppings Screen")) {
            updateDataForPosition(mCurrentPosition);
            mListener.onChoicesSelected(mResult, mCurrentVariation);
        }
        super.onDismiss(dialog);
    }
}
