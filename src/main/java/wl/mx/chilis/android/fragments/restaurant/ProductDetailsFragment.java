/*
 * Lets the user configure one product before it goes into the cart: pick a variation, pick
 * toppings for each section, set a quantity, then return the configured LocalShoppingCartProduct
 * as the activity result. onCreate builds the cart product and a ProductChoicesHandler, from the
 * arguments or from saved state. setProductFields and createChoicesAndVariations then build one
 * option line per handler section; each line's id is the section index and its tag is the section
 * type. Clicks open ToppingPagerPickerFragment as a child dialog, and onChoicesSelected takes the
 * returned handler, merges its choices into the cart product and recomputes the total.
 * mShoppingCartProduct, mChoicesHandler and the cached mToppingsPrice are shared by most methods,
 * and the scroll callbacks drive the header image.
 */
package wl.mx.chilis.android.fragments.restaurant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.ActionBarFragment;
import wl.mx.chilis.android.custom.views.FPCheckbox;
import wl.mx.chilis.android.custom.views.FPScrollView;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.custom.views.ProductScrollableView;
import wl.mx.chilis.android.data.models.HandledChoice;
import wl.mx.chilis.android.data.models.checkout.CartChoice;
import wl.mx.chilis.android.data.models.checkout.CartOption;
import wl.mx.chilis.android.data.models.checkout.LocalShoppingCartProduct;
import wl.mx.chilis.android.data.models.vendors.Choice;
import wl.mx.chilis.android.data.models.vendors.Product;
import wl.mx.chilis.android.data.models.vendors.ProductVariation;
import wl.mx.chilis.android.fragments.pickers.restaurant.ToppingPagerPickerFragment;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.ProductChoicesHandler;
import wl.mx.chilis.android.utils.ProductCostUtils;
import wl.mx.chilis.android.utils.Utils;

/**
 * Fragment displaying the details of a single product
 *
 * Fragment showing all the variations and choices for 1 single product.
 */
public class ProductDetailsFragment extends ActionBarFragment implements View.OnClickListener, ToppingPagerPickerFragment.ChoicesPickerListener, FPScrollView.OnScrollListener {

    /**
     * Bundle keys. BUNDLE_SHOPPING_CART_PRODUCT serves both as the argument key for editing an
     * existing cart item and as the saved-state key in onSaveInstanceState.
     */
    private static final String BUNDLE_CHOICES_HANDLER = "choices";
    private static final String BUNDLE_PRODUCT = "product";
    /**
     * Tag of the child picker dialog; both picker methods check it first, so a second tap never
     * stacks a second picker.
     */
    private static final String PICKER_TAG = "picker_tag";
    private static final String BUNDLE_SHOPPING_CART_PRODUCT = "shopping_cart_product";

    /**
     * Intent extra containing the result of the details fragment
     */
    public static final String BUNDLE_RESULT = "result";
    /**
     * Intent extra containing the initial identifier of the shopping cart product.
     * Used to restore a shopping cart product when the user edits it.
     */
    public static final String BUNDLE_INITIAL_IDENTIFIER = "initial_identifier";

    /**
     * Null until onCreateView finds a product; updateQuantityAndTotalPrice checks for null before
     * writing to it.
     */
    private FoodPandaTextView mQuantityTextView;
    private FoodPandaTextView mTotalPriceTextView;
    /**
     * Owns the topping sections of the current variation. It stays null until a variation is
     * known, and it is replaced on a variation change or when the picker returns.
     */
    private ProductChoicesHandler mChoicesHandler;
    /**
     * The item being configured: product, selected variation, choices and quantity. It is sent
     * back whole as BUNDLE_RESULT.
     */
    private LocalShoppingCartProduct mShoppingCartProduct;
    /**
     * Set only when the header image is shown; otherwise it stays null and the scroll callbacks do
     * nothing.
     */
    private ProductScrollableView mSwipeView;

    //instead of computing the toppings price every time, cache the value
    private double mToppingsPrice = -1;

    /**
     * Arguments for adding a new product; onCreate wraps it in a fresh LocalShoppingCartProduct.
     */
    public static Bundle getBundle(Product product) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_PRODUCT, product);

        return bundle;
    }

    /**
     * Arguments for editing an item already in the cart; onCreate stores its identifier so the
     * result can replace it.
     */
    public static Bundle getBundle(LocalShoppingCartProduct product) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_SHOPPING_CART_PRODUCT, product);

        return bundle;
    }

    /**
     * Returned by getScreenName and passed to every picker instance.
     */
    public static final String SCREEN_NAME = "Variations and Toppings Screen";

    /**
     * On first creation the cart product comes from the arguments; on recreation both it and the
     * handler come from saved state. The handler is built only when a variation is already set.
     * For a new product it stays null until createChoicesAndVariations selects the first
     * variation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocalShoppingCartProduct shoppingCartProduct = null;

        if (savedInstanceState == null) {
            if (getArguments() != null) {
                shoppingCartProduct = getArguments().getParcelable(BUNDLE_SHOPPING_CART_PRODUCT);

                if (shoppingCartProduct == null) {
                    Product product = getArguments().getParcelable(BUNDLE_PRODUCT);

                    shoppingCartProduct = new LocalShoppingCartProduct();
                    shoppingCartProduct.setProduct(product);
                }
                else {
                    //we need to know the initial identifier so we can find and replace the shopping cart product
                    getArguments().putString(BUNDLE_INITIAL_IDENTIFIER, shoppingCartProduct.getIdentifier());
                }
            }
        } else {
            // Restoring the handler makes the check below skip the rebuild, so the user's
            // selections survive recreation.
            shoppingCartProduct = savedInstanceState.getParcelable(BUNDLE_SHOPPING_CART_PRODUCT);
            mChoicesHandler = savedInstanceState.getParcelable(BUNDLE_CHOICES_HANDLER);
        }

        mShoppingCartProduct = shoppingCartProduct;

        if (mShoppingCartProduct != null && mShoppingCartProduct.getProduct() != null) {
            // Passing the existing choices makes an edited item open with its earlier selections
            // filled in.
            if (mShoppingCartProduct.getProductVariation() != null && mChoicesHandler == null) {
                mChoicesHandler = new ProductChoicesHandler(
                        mShoppingCartProduct.getProductVariation().getMenuOptionals(),
                        mShoppingCartProduct.getProduct().hasHalf(),
                        mShoppingCartProduct.getChoices());
            }
        }
        else {
            // Without a product there is nothing to show. Execution still continues, and
            // onCreateView copes by building no fields when the product is null.
            getActivity().finish();
        }

    }

    /**
     * The header image appears only when the product has a file path and the configuration allows
     * image downloads. Only then is the scroll listener registered, so mSwipeView is null
     * otherwise.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_details_view, container, false);

        Product product = null;
        if (mShoppingCartProduct != null) {
            product = mShoppingCartProduct.getProduct();
        }

        if (product != null) {
            if (product.getFilePath() != null && ConfigurationStore.shouldDownloadImagesConfiguration()) {
                mSwipeView = (ProductScrollableView) view.findViewById(R.id.topImage);
                mSwipeView.setImageUrl(product.getFilePath());

                FPScrollView scrollView = (FPScrollView) view.findViewById(R.id.rootView);
                scrollView.setListener(this);
            } else {
                view.findViewById(R.id.topImage).setVisibility(View.GONE);
            }

            // Option lines added later by addItemToGroup use this same listener, and onClick tells
            // them apart by id and tag.
            view.findViewById(R.id.addToCartButton).setOnClickListener(this);
            view.findViewById(R.id.minusButton).setOnClickListener(this);
            view.findViewById(R.id.plusButton).setOnClickListener(this);
            view.findViewById(R.id.productVariationsLine).setOnClickListener(this);

            mQuantityTextView = (FoodPandaTextView) view.findViewById(R.id.quantityTextView);
            mTotalPriceTextView = (FoodPandaTextView) view.findViewById(R.id.totalPriceTextView);

            setProductFields(view);
        }

        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the header view so this fragment does not hold it after its view hierarchy is
        // gone.
        mSwipeView = null;
    }

    /**
     * This runs after the saved view hierarchy state has been applied, so the option lines rebuilt
     * here reflect the restored handler rather than stale view state.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {

            //set up all the fields after we restored the choices handler
            //TODO see the way to call this from onCreateView
            setProductFields(getView());

        }
    }

    /**
     * Does nothing for null or for the variation already selected. Otherwise it drops the cached
     * toppings price and clears the choices before switching, because choices belong to the old
     * variation's optionals. The new handler starts with no selections.
     */
    private void updateProductVariation(ProductVariation variation) {
        if (variation != null && !variation.equals(mShoppingCartProduct.getProductVariation())) {
            mToppingsPrice = -1;
            mShoppingCartProduct.updateChoices(null);
            mShoppingCartProduct.setProductVariation(variation);

            mChoicesHandler = new ProductChoicesHandler(
                    variation.getMenuOptionals(),
                    mShoppingCartProduct.getProduct().hasHalf(),
                    null);
        }
    }

    /**
     * Variation count decides the price area. With none, the variations area is hidden. With
     * exactly one, it is auto-selected and its price is shown here. With more than one, the basic
     * price is hidden and updateProductVariations shows the price on the variations line.
     */
    private void setProductFields(View view) {
        Product product = mShoppingCartProduct.getProduct();

        if (view != null && product != null) {
            TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
            if (TextUtils.isEmpty(product.getDescription())) {
                descriptionTextView.setVisibility(View.GONE);
            } else {
                descriptionTextView.setText(product.getDescription());
                descriptionTextView.setVisibility(View.VISIBLE);
            }

            if (product.getProductVariations() == null || product.getProductVariations().size() == 0) {
                view.findViewById(R.id.productVariationsArea).setVisibility(View.GONE);
            } else if (product.getProductVariations().size() == 1) {
                ProductVariation variation = product.getProductVariations().get(0);

                if (mShoppingCartProduct.getProductVariation() == null) {
                    updateProductVariation(variation);
                }

                // The struck-through old price appears only when the two prices differ and the
                // undiscounted price is non-zero; a zero undiscounted price counts as no discount.
                if (variation.getPrice() != variation.getPriceWithoutDiscount() && variation.getPriceWithoutDiscount() != 0) {
                    TextView oldPriceTextView = (TextView) view.findViewById(R.id.oldPriceTextView);
                    oldPriceTextView.setVisibility(View.VISIBLE);
                    oldPriceTextView.setPaintFlags(oldPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    oldPriceTextView.setText(variation.getPriceFormatted());//TODO shouldn't be with VAT?
                }

                TextView currentPriceTextView = (TextView) view.findViewById(R.id.currentPriceTextView);
                currentPriceTextView.setText(variation.getDiscountPriceFormatted());//TODO shouldn't be with VAT?

            } else {
                //TODO test this!
                view.findViewById(R.id.basicPriceLayout).setVisibility(View.GONE);
            }

            createChoicesAndVariations(view);
        }

    }

    /**
     * Creates all the choices and variations, selecting the first variation if none is selected yet.
     */
    private void createChoicesAndVariations(View rootView) {
        Product product = mShoppingCartProduct.getProduct();

        if (rootView != null && product.getProductVariations() != null && product.getProductVariations().size() > 0) {
            if (mShoppingCartProduct.getProductVariation() == null) {
                updateProductVariation(product.getProductVariations().get(0));
            }

            updateProductVariations(rootView);
            createToppingsViews(rootView);
        }
    }

    /**
     * The variations line is shown only for more than one variation, with the selected variation's
     * title checked and its price. It relies on createChoicesAndVariations having ensured a
     * selected variation.
     */
    private void updateProductVariations(View rootView) {
        if (rootView != null) {
            View variationsArea = rootView.findViewById(R.id.productVariationsLine);
            int areaVisibility = View.GONE;
            Product product = mShoppingCartProduct.getProduct();

            if (product.getProductVariations().size() > 1) {
                // When a handler exists, createToppingsViews runs right after this and sets this
                // label's visibility again from the mandatory groups, so its decision is the one
                // that stays.
                rootView.findViewById(R.id.selectTextView).setVisibility(View.VISIBLE);

                areaVisibility = View.VISIBLE;
                CompoundButton titleTextView = (CompoundButton) variationsArea.findViewById(R.id.optionalTitleTextView);
                titleTextView.setText(mShoppingCartProduct.getProductVariation().getTitle());
                titleTextView.setChecked(true);

                //set the price
                TextView priceTextView = (TextView) variationsArea.findViewById(R.id.optionalPriceTextView);
                priceTextView.setVisibility(View.VISIBLE);
                priceTextView.setText(mShoppingCartProduct.getProductVariation().getDiscountPriceFormatted());//TODO shouldn't be with VAT?
            }

            variationsArea.setVisibility(areaVisibility);
        }
    }

    /**
     * Gets the title of the toppings selected
     */
    private String getToppingsTitle(ArrayList<CartChoice> cartChoices) {

        // Counts the titles already appended so a separator goes only between them. For example,
        // choices [A, B] and [C] give "A, B, C"; null or empty input gives "".
        int no = 0;
        String result = "";
        if(cartChoices != null) {
            for (CartChoice cartChoice : cartChoices) {
                ArrayList<CartOption> options = cartChoice.getCartOptions();
                if (options != null) {
                    for (CartOption cartOption : options) {
                        if (no > 0) {
                            result += ", ";
                        }

                        result = result + cartOption.getTitle();
                        no++;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Adds a new view for the specific group
     */
    private View addItemToGroup(ViewGroup parent, int id, Object tag) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_details_option_line, parent, false);
        view.setId(id);
        view.setTag(tag);

        parent.addView(view);
        view.setOnClickListener(this);

        return view;
    }

    /**
     * Sets the title and the price of an option line. If the item is selected, it fills the text with the selected item,
     * otherwise a hint.
     */
    private void setTitleAndPriceForOptionLine(View optionLine, int position) {
        if (mChoicesHandler != null && optionLine != null && mShoppingCartProduct.getProduct() != null) {
            FPCheckbox optionTitle = (FPCheckbox) optionLine.findViewById(R.id.optionalTitleTextView);
            TextView optionPrice = (TextView) optionLine.findViewById(R.id.optionalPriceTextView);

            int type = mChoicesHandler.getTypeForPosition(position);
            ArrayList<CartChoice> choices = mChoicesHandler.getSelectectedChoicesForPosition(position);

            if (choices != null && choices.size() != 0) {
                optionTitle.setText(getToppingsTitle(choices));
                optionTitle.setChecked(true);

                String halfType = mShoppingCartProduct.getProduct().getHalfType();
                boolean isForLeft = true;
                String optionType = ProductChoicesHandler.getOptionType(type);

                // "full" passes no half type, so the price is not split; "right" prices the right
                // half; any other type prices the left half.
                if (optionType.equals("full")) {
                    halfType = null;
                } else if (optionType.equals("right")) {
                    isForLeft = false;
                }

                double topping = ProductCostUtils.getToppingsPriceForHalf(choices, halfType, isForLeft);
                optionPrice.setText(Utils.formatCurrency(topping));
                optionPrice.setVisibility(View.VISIBLE);
            }
            else {
                ArrayList<Choice> realChoices = mChoicesHandler.getChoicesForPosition(position);
                optionTitle.setChecked(false);

                if (realChoices.size() == 1) {
                    optionTitle.setCustomText(ProductChoicesHandler.getHintResourceforType(type, true), realChoices.get(0).getTitle());
                } else {
                    optionTitle.setCustomText(ProductChoicesHandler.getHintResourceforType(type, false));
                }
                optionPrice.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each half shares one container with its own additions, and any unlisted type falls back to
     * the mandatory full choices container.
     */
    private ViewGroup getViewGroupForType(int type, View rootView) {
        ViewGroup parent;

        switch (type) {
            case R.string.NEXTGEN_VARIATION:
                //mandatory full choices
                parent = (ViewGroup) rootView.findViewById(R.id.mandatoryFullChoices);

                break;
            case R.string.NEXTGEN_FIRST_HALF:
                parent = (ViewGroup) rootView.findViewById(R.id.leftChoices);
                break;
            case R.string.NEXTGEN_FIRST_HALF_ADDITIONS:
                //left optional extras
                parent = (ViewGroup) rootView.findViewById(R.id.leftChoices);
                break;
            case R.string.NEXTGEN_SECOND_HALF:
                parent = (ViewGroup) rootView.findViewById(R.id.rightChoices);
                break;
            case R.string.NEXTGEN_SECOND_HALF_ADDITIONS:
                //right optional extras
                parent = (ViewGroup) rootView.findViewById(R.id.rightChoices);
                break;
            case R.string.NEXTGEN_ADDITIONS:
                //full optional extras
                parent = (ViewGroup) rootView.findViewById(R.id.fullOptions);
                break;
            default:
                parent = (ViewGroup) rootView.findViewById(R.id.mandatoryFullChoices);
                break;
        }

        return parent;
    }

    /**
     * Walks the whole view tree and refreshes every line whose tag is a choice type, using its id
     * as the position. It rewrites texts only and creates no lines, which is why onChoicesSelected
     * uses it when the variation is unchanged.
     */
    private void updateToppingsView(View rootView) {
        if (rootView != null) {
            Object tag = rootView.getTag();

            if (tag != null && ProductChoicesHandler.CHOICE_TYPES.contains(tag)) {
                int position = rootView.getId();
                setTitleAndPriceForOptionLine(rootView, position);
            }
            //we can recursively search for items with tags
            if (rootView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) rootView;
                int childCount = viewGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    updateToppingsView(viewGroup.getChildAt(i));
                }
            }
        }
    }

    /**
     * Checks if a view group has visible child views
     */
    private boolean hasVisibleChilds(ViewGroup parentView) {
        // True at the first child that is VISIBLE; GONE and INVISIBLE children do not count, and a
        // null or empty group gives false.
        boolean result = false;
        if (parentView != null) {
            int childCount = parentView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = parentView.getChildAt(i);
                if (childView.getVisibility() == View.VISIBLE) {
                    // One child view has status to be visible.
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * All containers are emptied first, so repeated calls after a variation change or a restore do
     * not duplicate lines. After that, one line is added per handler section, each wrapper is
     * shown or hidden by whether its container got any lines, texts are filled in and the total is
     * refreshed.
     */
    private void createToppingsViews(View rootView) {
        if (rootView != null && mChoicesHandler != null) {
            int index = 0;
            Iterator<HandledChoice> choices = mChoicesHandler.getSectionsIterator();

            for (final Integer key : ProductChoicesHandler.CHOICE_TYPES) {
                // Several types share a container, so some containers are cleared more than once,
                // which has no further effect.
                getViewGroupForType(key, rootView).removeAllViews();
            }

            while (choices.hasNext()) {
                HandledChoice currentChoice = choices.next();
                ViewGroup parentView = getViewGroupForType(currentChoice.type, rootView);

                // The index runs across all containers in iterator order, so each line's id
                // matches its handler position whichever group it lands in.
                addItemToGroup(parentView, index++, currentChoice.type);
            }

            boolean isAnyDisplayed = false;
            ViewGroup mandatoryFullChoicesView = (ViewGroup) rootView.findViewById(R.id.mandatoryFullChoices);
            if (hasVisibleChilds(mandatoryFullChoicesView)) {
                mandatoryFullChoicesView.setVisibility(View.VISIBLE);
                isAnyDisplayed = true;
            } else {
                mandatoryFullChoicesView.setVisibility(View.GONE);
            }

            ViewGroup mandatoryFullVariationsAndChoicesView = (ViewGroup) rootView.findViewById(R.id.mandatoryFullVariationAndChoices);
            // The select label is shown if there are mandatory choices or the wrapper holding the
            // variations line has something visible.
            if (isAnyDisplayed || hasVisibleChilds(mandatoryFullVariationsAndChoicesView)) {
                mandatoryFullVariationsAndChoicesView.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.selectTextView).setVisibility(View.VISIBLE);
            } else {
                mandatoryFullVariationsAndChoicesView.setVisibility(View.GONE);
                rootView.findViewById(R.id.selectTextView).setVisibility(View.GONE);
            }

            ViewGroup half1View = (ViewGroup) rootView.findViewById(R.id.leftChoices);
            if (hasVisibleChilds(half1View)) {
                half1View.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.leftHalfLayout).setVisibility(View.VISIBLE);
            } else {
                // Only the outer half layout is hidden here; the empty inner container keeps its
                // state.
                rootView.findViewById(R.id.leftHalfLayout).setVisibility(View.GONE);
            }

            ViewGroup half2View = (ViewGroup) rootView.findViewById(R.id.rightChoices);
            if (hasVisibleChilds(half2View)) {
                half2View.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.rightHalfLayout).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.rightHalfLayout).setVisibility(View.GONE);
            }

            ViewGroup fullOptionsView = (ViewGroup) rootView.findViewById(R.id.fullOptions);
            if (hasVisibleChilds(fullOptionsView)) {
                fullOptionsView.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.fullOptionsLayout).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.fullOptionsLayout).setVisibility(View.GONE);
            }

            updateToppingsView(rootView);

            // Reapplies the stored quantity so the label and total match the rebuilt sections.
            updateQuantityAndTotalPrice(mShoppingCartProduct.getQuantity());
        }
    }

    private void updateQuantityAndTotalPrice(int quantity) {
        // Quantities below 1 are ignored, but the total is still refreshed. For example, minus at
        // quantity 1 passes 0, so the quantity stays 1.
        if (quantity >= 1) {
            mShoppingCartProduct.setQuantity(quantity);
            if (mQuantityTextView != null) {
                mQuantityTextView.setCustomText(R.string.NEXTGEN_QUANTITY, NumberFormat.getNumberInstance().format(quantity));
            }
        }

        updateTotalPrice();
    }

    /**
     * Computes (toppings + variation price) * quantity. For example, toppings 15, price 100 and
     * quantity 2 give 230. Nothing is shown until a variation is selected.
     */
    private void updateTotalPrice() {
        ProductVariation variation = mShoppingCartProduct.getProductVariation();
        if (mTotalPriceTextView != null && variation != null && mShoppingCartProduct.getProduct() != null) {
            // -1 marks the cache as stale, and updateProductVariation and onChoicesSelected reset
            // it. A computed price of 0 stays cached because it is not negative.
            if (mToppingsPrice < 0) {
                mToppingsPrice = ProductCostUtils.getToppingsPrice(mShoppingCartProduct.getChoices(), mShoppingCartProduct.getProduct().getHalfType());
            }

            double totalPrice = mToppingsPrice + variation.getPrice();
            totalPrice *= mShoppingCartProduct.getQuantity();

            mTotalPriceTextView.setText(Utils.formatCurrency(totalPrice));
        }
    }

    @Override
    public String getTitle(Context context) {
        // Empty title when onCreate found no product.
        return (mShoppingCartProduct != null && mShoppingCartProduct.getProduct() != null) ? mShoppingCartProduct.getProduct().getTitle() : "";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Pairs with the restore branch of onCreate; saving the handler keeps selections made in
        // the picker.
        outState.putParcelable(BUNDLE_SHOPPING_CART_PRODUCT, mShoppingCartProduct);
        outState.putParcelable(BUNDLE_CHOICES_HANDLER, mChoicesHandler);
    }

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }

    private void showToppingPicker(int position) {
        // position is a handler section index; the picker is not shown if one is already open.
        if (getChildFragmentManager().findFragmentByTag(PICKER_TAG) == null) {
            //we add 1 because we can have the first position as variations type
            ToppingPagerPickerFragment toppingPagerPickerFragment =
                    ToppingPagerPickerFragment.getInstance(
                            mChoicesHandler,
                            mShoppingCartProduct.getProduct().getProductVariations(),
                            mShoppingCartProduct.getProductVariation(),
                            position + 1,
                            getScreenName());
            showDialogFragment(toppingPagerPickerFragment, PICKER_TAG, getChildFragmentManager());
        }
    }

    private void showVariationsPicker() {
        // The picker opens on page 0, the variations page, and only when there is more than one
        // variation to choose from.
        if (getChildFragmentManager().findFragmentByTag(PICKER_TAG) == null) {
            Product product = mShoppingCartProduct.getProduct();

            if (product != null && product.getProductVariations() != null && product.getProductVariations().size() > 1) {
                ToppingPagerPickerFragment toppingPagerPickerFragment =
                        ToppingPagerPickerFragment.getInstance(
                                mChoicesHandler,
                                mShoppingCartProduct.getProduct().getProductVariations(),
                                mShoppingCartProduct.getProductVariation(),
                                0,
                                getScreenName());
                showDialogFragment(toppingPagerPickerFragment, PICKER_TAG, getChildFragmentManager());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.productVariationsLine:
                showVariationsPicker();
                break;
            case R.id.minusButton:
                //remove 1 quantity
                updateQuantityAndTotalPrice(mShoppingCartProduct.getQuantity() - 1);
                break;
            case R.id.plusButton:
                //add 1 quantity, up to 20
                //TODO this shouldn't be hardcoded from here
                if (mShoppingCartProduct.getQuantity() < 20) {
                    updateQuantityAndTotalPrice(mShoppingCartProduct.getQuantity() + 1);
                }
                break;
            case R.id.addToCartButton:
                //check if we can add or not
                int position = ProductChoicesHandler.mustAddMoreItems(mChoicesHandler);
                if (position >= 0) {
                    showToppingPicker(position);
                    Utils.showToast(getActivity(), R.string.NEXTGEN_SELECT_MANDATORY_CHOICES);
                } else {
                    // Returns the whole configured cart product to the calling activity and closes
                    // it.
                    Intent intent = new Intent();
                    intent.putExtra(BUNDLE_RESULT, mShoppingCartProduct);

                    //put the initial identifier if we edited a product
                    if(getArguments() != null && getArguments().containsKey(BUNDLE_INITIAL_IDENTIFIER)) {
                        intent.putExtra(BUNDLE_INITIAL_IDENTIFIER, getArguments().getString(BUNDLE_INITIAL_IDENTIFIER));
                    }

                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
                break;
            default:
                // Only option lines built by addItemToGroup carry a choice-type tag, and their id
                // is the section position.
                if (v.getTag() != null && ProductChoicesHandler.CHOICE_TYPES.contains(v.getTag())) {
                    showToppingPicker(v.getId());
                }
                break;
        }
    }

    /**
     * The handler from the picker replaces the local one. For the same variation, only the line
     * texts are refreshed. For a new variation, it is set directly rather than through
     * updateProductVariation, so the picker's handler and selections are kept while the lines are
     * rebuilt.
     */
    @Override
    public void onChoicesSelected(ProductChoicesHandler choicesHandler, ProductVariation variation) {
        mChoicesHandler = choicesHandler;
        if (variation.equals(mShoppingCartProduct.getProductVariation())) {
            updateToppingsView(getView());
        } else {
            mShoppingCartProduct.setProductVariation(variation);
            createChoicesAndVariations(getView());
        }

        mShoppingCartProduct.updateChoices(ProductChoicesHandler.mergeCartChoices(mChoicesHandler));
        // Must be reset before the total is recomputed, or the old toppings price would be reused.
        mToppingsPrice = -1;
        updateQuantityAndTotalPrice(mShoppingCartProduct.getQuantity());
    }

    @Override
    public boolean onOverScroll(int deltaY, int translationY) {
        boolean result = false;

        if (mSwipeView != null) {
            result = mSwipeView.onTranslationY(deltaY, translationY);
        }

        return result;
    }

    @Override
    public void onTouchStopped() {
        if (mSwipeView != null) {
            mSwipeView.closeView();
        }
    }

    @Override
    public void onTouchStarted() {
        if (mSwipeView != null) {
            mSwipeView.onTouch();
        }
    }
}
