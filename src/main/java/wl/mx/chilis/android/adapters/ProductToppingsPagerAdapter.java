/*
 * Supplies the ViewPager pages for configuring a product: an optional variation picker as page 0,
 * followed by one topping page per choice section from the ProductChoicesHandler. Every page index
 * after the picker is shifted down by one before the handler is queried, so the handler always
 * sees section indexes from 0. Each fragment gets its pager index stored in its arguments so
 * getFragmentPosition can recover it. Changing the variation through setCurrentVariation, followed
 * by notifyDataSetChanged, makes getItemPosition drop topping pages built for another variation so
 * they are rebuilt.
 */
package wl.mx.chilis.android.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

import wl.mx.chilis.android.FoodpandaApplication;
import wl.mx.chilis.android.R;
import wl.mx.chilis.android.data.models.checkout.CartChoice;
import wl.mx.chilis.android.data.models.vendors.Choice;
import wl.mx.chilis.android.data.models.vendors.ProductVariation;
import wl.mx.chilis.android.fragments.pickers.restaurant.ToppingPickerFragment;
import wl.mx.chilis.android.fragments.pickers.restaurant.VariationPickerFragment;
import wl.mx.chilis.android.utils.ProductChoicesHandler;
import wl.mx.chilis.android.utils.TranslationUtils;

/**
 * Viewpager adapter to be used for
 * creating a variations / choices pager subclass
 */

public class ProductToppingsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Product choice handler
     */

    private ProductChoicesHandler mChoiceHandler;

    /**
     * The variations passed to the variation picker page.
     */
    private ArrayList<ProductVariation> mProductVariations;
    /**
     * Any current variation selected
     */
    private ProductVariation mCurrentVariation;

    /**
     * True if there is a variation picker
     */
    private boolean mHasVariationsPicker;

    /**
     * Argument key holding each fragment's pager index.
     */
    private static final String BUNDLE_POSITION = "position";

    public ProductToppingsPagerAdapter(FragmentManager fm, ProductChoicesHandler choiceHandler, ArrayList<ProductVariation> variations, ProductVariation currentVariation, boolean hasVariationsPicker) {
        super(fm);
        mChoiceHandler = choiceHandler;
        mProductVariations = variations;
        mCurrentVariation = currentVariation;
        mHasVariationsPicker = hasVariationsPicker;
    }

    @Override
    public Fragment getItem(int arg0) {

        Fragment fragment = null;

        int realPos = arg0;

        // Page 0 is the variation picker. Later pages map to handler section realPos = arg0 - 1,
        // so page 2 shows section 1.
        if (mHasVariationsPicker) {
            if (arg0 == 0) {
                // The two flags say whether a page exists before and after this one; for page 0
                // the first is always false.
                fragment = VariationPickerFragment.getInstance(mProductVariations, mCurrentVariation, arg0 > 0, arg0 < getCount() - 1);
            } else {
                realPos--;
            }
        }

        if (fragment == null) {
            ArrayList<Choice> choices = mChoiceHandler.getChoicesForPosition(realPos);
            ArrayList<CartChoice> selectedChoices = mChoiceHandler.getSelectectedChoicesForPosition(realPos);
            String type = ProductChoicesHandler.getOptionType(mChoiceHandler.getTypeForPosition(realPos));


            // -1 means no variation is selected. The id is stored in the topping fragment and
            // compared later in getItemPosition.
            int variationId = -1;
            if (mCurrentVariation != null) {
                variationId = mCurrentVariation.getId();
            }

            fragment = ToppingPickerFragment.getInstance(choices, selectedChoices, type, arg0 > 0, arg0 < getCount() - 1, getPageTitle(arg0).toString(), variationId);
        }

        // Reuses the fragment's own arguments when it has them, so the values its factory set are
        // kept and the position is added beside them.
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }

        args.putInt(BUNDLE_POSITION, arg0);

        return fragment;
    }

    @Override
    public int getCount() {
        // One page for the optional picker plus one per choice section; a null handler leaves only
        // the picker page, if any.
        int res = 0;
        if (mHasVariationsPicker) {

            res++;
        }

        if (mChoiceHandler != null) {
            res +=  mChoiceHandler.getSectionsCount();
        }
        return res;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        Context context = FoodpandaApplication.getAppContext();

        // Applies the same one-page shift as getItem before the handler is queried.
        if (mHasVariationsPicker) {
            if (position == 0) {
                return TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_VARIATION);
            }
            position--;
        }

        int choicesSize = mChoiceHandler.getChoicesForPosition(position).size();
        String optionsTitle = null;
        // Only a section with exactly one choice passes that choice's title into the hint text;
        // otherwise the title argument is null and the resource is picked for the no-title case.
        if (choicesSize == 1) {
            optionsTitle = mChoiceHandler.getChoicesForPosition(position).get(0).getTitle();
        }


        int resId = ProductChoicesHandler.getHintResourceforType(mChoiceHandler.getTypeForPosition(position), optionsTitle != null);

        return TranslationUtils.getInstance().loadString(context, null, null, resId, new Object[]{optionsTitle});
    }

    public void setCurrentVariation(ProductVariation currentVariation) {
        mCurrentVariation = currentVariation;
    }

    public boolean isHasVariationsPicker() {
        return mHasVariationsPicker;
    }

    public ProductChoicesHandler getChoiceHandler() {
        return mChoiceHandler;
    }

    public ArrayList<ProductVariation> getProductVariations() {
        return mProductVariations;
    }

    public void setChoiceHandler(ProductChoicesHandler choiceHandler) {
        mChoiceHandler = choiceHandler;
    }

    public void setProductVariations(ArrayList<ProductVariation> productVariations) {
        mProductVariations = productVariations;
    }

    public int getFragmentPosition(Fragment fragment) {
        int position = -1;
        if (fragment != null && fragment.getArguments() != null) {
            position = fragment.getArguments().getInt(BUNDLE_POSITION, -1);
        }
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
       super.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup arg0, int arg1) {
        return super.instantiateItem(arg0, arg1);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {

        // Topping pages built for a different variation return POSITION_NONE, so the pager
        // destroys and recreates them. Every other page falls back to the default, which leaves it
        // in place.
        if (object instanceof ToppingPickerFragment && mCurrentVariation != null) {
            int variationId = ((ToppingPickerFragment) object).getCurrentVariationId();
            if (mCurrentVariation.getId() != variationId) {
                return POSITION_NONE;
            }
        }
        return super.getItemPosition(object);
    }
}
