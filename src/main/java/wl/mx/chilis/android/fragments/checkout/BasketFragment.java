/*
 * Shows the basket for the current vendor and keeps its prices in step with the server. Every edit
 * first changes the ShoppingCart singleton: a typed quantity, a delete, a delivery-type switch or
 * a product edited in the details screen. The edit then calls updateCartCost, which cancels any
 * pending calculation and posts the cart as JSON. onResponse stores the result in mCartResponse
 * and updateCartFields redraws rows and price lines from it. Placing an order runs
 * checkIfValidCartAndCheckout, then goToCheckout, then a vendor metadata request whose
 * GetVendorListener opens CheckoutFragment. mIsCheckoutProcessStarted carries a pending checkout
 * across a recalculation so onResponse can resume it.
 */
package wl.mx.chilis.android.fragments.checkout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.analytics.AdXTrackingManager;
import wl.mx.chilis.android.analytics.GTMUtils;
import wl.mx.chilis.android.analytics.TrackingMaster;
import wl.mx.chilis.android.custom.views.CheckableLinearLayout;
import wl.mx.chilis.android.custom.views.FPCheckbox;
import wl.mx.chilis.android.custom.views.FoodPandaEditText;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.custom.views.RadioLinearLayout;
import wl.mx.chilis.android.custom.views.SwipeableView;
import wl.mx.chilis.android.data.models.checkout.LocalShoppingCartProduct;
import wl.mx.chilis.android.data.models.checkout.ShoppingCart;
import wl.mx.chilis.android.data.models.checkout.ShoppingCartResponse3;
import wl.mx.chilis.android.data.models.checkout.VendorCartProductResult;
import wl.mx.chilis.android.data.models.checkout.VendorCartResult;
import wl.mx.chilis.android.data.models.checkout.Voucher;
import wl.mx.chilis.android.data.models.configuration.ApiConfiguration;
import wl.mx.chilis.android.data.models.reorder.ProductReorder;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.fragments.restaurant.ProductDetailsFragment;
import wl.mx.chilis.android.fragments.restaurant.RestaurantFragment;
import wl.mx.chilis.android.fragments.restaurant.RestaurantHeaderFragment;
import wl.mx.chilis.android.net.base.ApiError;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.CartCalculateRequest;
import wl.mx.chilis.android.net.requests.GetVendorMetaData;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.NavigationUtils;
import wl.mx.chilis.android.utils.TranslationUtils;
import wl.mx.chilis.android.utils.Utils;

/**
 * Acts as click listener for rows, delete buttons and the footer buttons, as the Volley listener
 * for cart calculations, as the delivery/pickup group listener and as the swipe listener for
 * product rows.
 */
public class BasketFragment extends RestaurantFragment implements View.OnClickListener,
        VolleyListener<ShoppingCartResponse3>, RadioLinearLayout.OnCheckedChangeListener,
        SwipeableView.SwipeListenerInterface {
    public static final String TAG = "BasketFragment";
    /**
     * Request codes told apart in onActivityResult; PRODUCT_DETAILS_CHECKOUT_CODE marks a details
     * screen opened by checkout itself, so checkout resumes once the edited product is back in the
     * cart.
     */
    private static final int LOGIN_REQUEST_CODE = 1;
    private static final int PRODUCT_DETAILS_CODE = 2;
    private static final int PRODUCT_DETAILS_CHECKOUT_CODE = 3;
    /**
     * Compared case-insensitively with the configuration's minimum order value; when they match, a
     * cart below the vendor minimum blocks checkout and the shortfall shows in mBelowMin rather
     * than as a price line.
     */
    private static final String MINIMUM_ORDER_DENY_BELOW_MINIMIM = "deny_bellow_minimum";


    /**
     * Holds one inflated row per cart product, each tagged with its product identifier so updates
     * can reuse rows instead of rebuilding the list.
     */
    private ViewGroup mProductsList;
    private ViewGroup mUnavailableProductsList;
    /**
     * Latest calculation request, kept so later edits can cancel it and checkout can tell that a
     * result is still on its way.
     */
    private JsonRequest<ShoppingCartResponse3> mCartRequest;
    /**
     * Last successful calculation; its first result is this vendor's cart. It is set to null after
     * an error or a failed response, which makes a checkout attempt start a new calculation.
     */
    private ShoppingCartResponse3 mCartResponse;
    private FoodPandaTextView mBelowMin;
    private BasketFragmentListener mRestaurantListener;
    private View mPlaceOrderButton;

    /**
     * Set when a checkout was asked for but must wait for a request; the next onResponse reads and
     * clears it, and only a set flag makes it call checkIfValidCartAndCheckout again.
     */
    private boolean mIsCheckoutProcessStarted;

    /**
     * The host activity must implement this interface, because onAttach casts the activity to it.
     */
    public interface BasketFragmentListener
            extends RestaurantFragmentListener {
        void addMoreProducts();
    }

    /**
     * Copies the replacement checkbox into the cart singleton; with no cart the change is not
     * stored anywhere.
     */
    private CompoundButton.OnCheckedChangeListener mReplaceDishCheckedChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView,
                final boolean isChecked) {
            ShoppingCart sc = null;
            if (ShoppingCart.getInstance() != null) {
                sc = ShoppingCart
                        .getInstance();
            }
            if (sc != null) {
                if (isChecked) {
                    sc.setReplacementSelected(true);
                } else {
                    sc.setReplacementSelected(false);
                }
            }
        }
    };

    /**
     * Commits a typed quantity when the field loses focus, so leaving the field counts the same as
     * pressing Done.
     */
    private View.OnFocusChangeListener mProductQuantityFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View v, final boolean hasFocus) {
            if (!hasFocus) {
                updateShoppingCartProduct(v);
            }
        }
    };

    /**
     * Returns false so the Done action is not consumed and the framework's default handling still
     * runs after the quantity is committed.
     */
    private TextView.OnEditorActionListener mProductQuantityListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                updateShoppingCartProduct(v);
            }
            return false;
        }
    };

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException when the host activity does not implement
        // BasketFragmentListener.
        mRestaurantListener = (BasketFragmentListener) activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.shopping_cart_fragment_layout, container, false);

        mProductsList = (ViewGroup) view.findViewById(R.id.basketProductsLayout);
        mUnavailableProductsList =
                (ViewGroup) view.findViewById(R.id.basketUnavailableProductsLayout);
        mBelowMin = (FoodPandaTextView) view.findViewById(R.id.underMinOrderTextView);

        mPlaceOrderButton = view.findViewById(R.id.placeOrder);
        mPlaceOrderButton.setOnClickListener(this);

        // updateCartCost runs before the view is attached, so its empty-cart branch only builds
        // the placeholder response (getView() is still null). updateCartFields on the next line
        // then draws that placeholder, or a response kept from an earlier view, into the new
        // layout.
        updateCartCost();
        updateCartFields(view);

        updateReplaceDishView(view);

        view.findViewById(R.id.addProducts).setOnClickListener(this);

        updateDeliveryTypesView(view);

        // Products that could not be added to the cart are listed once, when the view is built;
        // later recalculations never touch this list.
        if (ShoppingCart.getInstance() != null) {
            addUnavailableProduct(mUnavailableProductsList, ShoppingCart.getInstance()
                    .getInvalidShoppingCartProducts());
        }
        ((RadioLinearLayout) view.findViewById(R.id.deliveryTypesLayout)).setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks the host to hide its default menu options while the basket is visible.
        mRestaurantListener.displayDefaultMenuOptions(false);
        Utils.hideKeyboard(getActivity(), getView());
    }

    @Override
    protected String getScreenName() {
        return "Cart Screen";
    }

    /**
     * Shows the replacement option only for vendors that enable it. The listener is attached
     * before the stored flag is restored, so setChecked may write the same value back into the
     * cart.
     */
    private void updateReplaceDishView(final View view) {
        Vendor vendor = null;
        if (ShoppingCart.getInstance() != null) {
            vendor = ShoppingCart.getInstance().getCurrentVendor();
        }

        if (vendor != null) {

            final View replacementLayout = view.findViewById(R.id.replaceLayout);
            final FPCheckbox checkBoxReplacement =
                    (FPCheckbox) view.findViewById(R.id.checkBoxReplaceLayout);
            checkBoxReplacement.setOnCheckedChangeListener(mReplaceDishCheckedChangedListener);
            // The cart is not null here, because vendor could only be set from it.
            if (ShoppingCart.getInstance().isReplacementSelected()) {
                checkBoxReplacement.setChecked(true);
            } else {
                checkBoxReplacement.setChecked(false);
            }
            if (vendor.isReplacementEnabled()) {
                replacementLayout.setVisibility(View.VISIBLE);
            } else {
                replacementLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the delivery and pickup choices the vendor's metadata allows, with their minimum
     * times, and checks the one stored in the cart.
     */
    private void updateDeliveryTypesView(final View view) {
        Vendor vendor = null;
        if (ShoppingCart.getInstance() != null) {
            vendor = ShoppingCart.getInstance().getCurrentVendor();
        }
        if(vendor != null) {
            CheckableLinearLayout deliverView = (CheckableLinearLayout)view.findViewById(R.id.deliverView);
            deliverView.setHasRadioBehaviour(true);
            CheckableLinearLayout pickupView = (CheckableLinearLayout)view.findViewById(R.id.pickupView);
            pickupView.setHasRadioBehaviour(true);
            // Locale-aware number formatting for the minutes; for example 45 is inserted as "45"
            // into the translated text.
            NumberFormat format = NumberFormat.getNumberInstance();
            if(vendor.getMetaData().isDeliveryAvailable()) {
                deliverView.setVisibility(View.VISIBLE);
                FoodPandaTextView deliverText = (FoodPandaTextView)view.findViewById(R.id.deliverText);
                deliverText.setCustomText(R.string.NEXTGEN_IN_X_MINUTES, format.format(vendor.getMinDeliveryTime()));
            } else {
                deliverView.setVisibility(View.GONE);
            }
            if(vendor.getMetaData().isPickupAvailable()) {
                pickupView.setVisibility(View.VISIBLE);
                FoodPandaTextView pickupText = (FoodPandaTextView)view.findViewById(R.id.pickupText);
                pickupText.setCustomText(R.string.NEXTGEN_READY_IN_X_MINUTES,
                        format.format(vendor.getMinPickupTime()));
            } else {
                pickupView.setVisibility(View.GONE);
            }
            // Any delivery type other than "pickup", null included, checks the delivery view.
            // onCreateView calls this before the group's listener is attached, so restoring the
            // choice cannot reach onCheckedChanged.
            if("pickup".equals(ShoppingCart.getInstance().getDeliveryType())) {
                pickupView.setChecked(true);
            } else {
                deliverView.setChecked(true);
            }
        }
    }

    /**
     * Joins the toString values with ", " and skips empty ones; for example ["Cheese", "",
     * "Bacon"] gives "Cheese, Bacon". A null list gives an empty string.
     */
    private String getToppingsText(final List<?> optionals) {
        final StringBuilder builder = new StringBuilder();
        if (optionals != null) {
            boolean first = true;
            for (final Object optional : optionals) {
                if (!TextUtils.isEmpty(optional.toString())) {
                    if (!first) {
                        builder.append(", ");
                    }
                    builder.append(optional.toString());
                    first = false;
                }
            }
        }
        return builder.toString();
    }

    /**
     * Writes the text only when it differs, so a field the user is typing in is not reset to the
     * same value. The product is stored as the field's tag so both quantity listeners know which
     * cart line to change.
     */
    private void formatProductQuantityField(final View view,
            final VendorCartProductResult product) {
        final FoodPandaEditText quantity =
                (FoodPandaEditText) view.findViewById(R.id.quantityEditText);
        final String currentText = quantity.getText().toString();
        final String newText = NumberFormat.getNumberInstance().format(product.getQuantity());
        if (!newText.equals(currentText)) {
            quantity.setText(newText);
        }
        quantity.setTag(product);
        quantity.setOnEditorActionListener(mProductQuantityListener);
        quantity.setOnFocusChangeListener(mProductQuantityFocusListener);
    }

    /**
     * Builds the row title as name plus variation in brackets, for example "Burger (Large)", and
     * fills the optional-toppings and unavailable-toppings lines, hiding each one that has no
     * text.
     */
    private void formatProductTitleField(final View view,
            final VendorCartProductResult product) {
        final TextView textView = (TextView) view.findViewById(R.id.productTitle);
        String title = product.getName();
        if (!TextUtils.isEmpty(product.getVariationName())) {
            title = title + " (" + product.getVariationName() + ")";
        }
        textView.setText(title);

        TextView textView1 = (TextView) view.findViewById(R.id.productToppings);
        String text = getToppingsText(product.getOptionals());
        if (!TextUtils.isEmpty(text)) {
            textView1.setVisibility(View.VISIBLE);
            textView1.setText(text);
        } else {
            textView1.setVisibility(View.GONE);
        }

        // Unavailable options live on the local cart product, not on the server result, so it is
        // looked up by the same identifier.
        final String identifier = product.getProductIdentifier();
        LocalShoppingCartProduct localProduct = null;
        if (ShoppingCart.getInstance() != null) {
            localProduct = ShoppingCart.getInstance().getCartProductWithIdentifier(identifier);
        }

        textView1 = (TextView) view.findViewById(R.id.productUnavailableToppings);
        if (localProduct != null && localProduct.getUnavailableOptions().size() > 0) {
            text = getToppingsText(localProduct.getUnavailableOptions());
            if (!TextUtils.isEmpty(text)) {
                textView1.setVisibility(View.VISIBLE);
                textView1.setText(text);
            } else {
                textView1.setVisibility(View.GONE);
            }
        } else {
            textView1.setVisibility(View.GONE);
        }
    }

    /**
     * Reconciles the row list with the server products. It reuses a row found by identifier tag,
     * inflates one otherwise, refreshes its fields, then removes rows whose tag is no longer among
     * the products. It returns early when the fragment is not attached, because the inflater comes
     * from getActivity().
     */
    private void addProductsToBasketView(final ViewGroup group,
            final List<VendorCartProductResult> products) {
        if (!isAdded() || isDetached() || isRemoving()) {
            return;
        }
        // Collects every identifier in this result; afterwards any tagged row missing from the
        // list is stale.
        final List<String> keys = new ArrayList<String>();
        if (group != null && products != null) {
            final LayoutInflater inflater = getActivity().getLayoutInflater();
            for (final VendorCartProductResult product : products) {
                final String productIdentifier = product.getProductIdentifier();
                keys.add(productIdentifier);
                View view = group.findViewWithTag(productIdentifier);
                if (view == null) {
                    view = inflater.inflate(R.layout.shopping_cart_product_item, group, false);
                    view.setTag(productIdentifier);
                }
                ((SwipeableView) view).setSwipeListener(this);
                formatProductQuantityField(view, product);
                formatProductTitleField(view, product);

                final TextView textView = (TextView) view.findViewById(R.id.productPrice);

                // Each row shows the line total as given by the server, for example 2 items at 50
                // appear as one price of 100.
                textView.setText(Utils.formatCurrency(Double.valueOf(product.getTotalPrice())));

                view.setOnClickListener(this);
                final View removeItem = view.findViewById(R.id.rightView);
                // The delete button carries the product identifier, which onDeleteProductClicked
                // reads to find the row and the cart line.
                removeItem.setTag(productIdentifier);
                removeItem.setOnClickListener(this);

                // Newly inflated rows have no parent yet; reused rows are already in the group and
                // must not be added again.
                if (view.getParent() == null) {
                    group.addView(view);
                }
            }
        }
        // Stale rows are first collected and then removed, so removing them does not shift the
        // indices of the loop over the children.
        if (group != null) {
            final int count = group.getChildCount();
            final ArrayList<View> removeViews = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                final View view = group.getChildAt(i);
                final String tag = (String) view.getTag();
                if (view != null && tag != null && !keys.contains(tag)) {
                    removeViews.add(view);
                }
            }
            if (removeViews.size() > 0) {
                for (final View view : removeViews) {
                    final ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent != null) {
                        try {
                            parent.removeView(view);
                        } catch (final Exception e) {
                            // a failed removal of a stale row is ignored
                        }
                    }
                }
            }
        }
    }

    /**
     * Inflates one struck-through row per product, with the variation title in brackets when there
     * is one. Rows are appended, so each call adds to what is already there.
     */
    private void addUnavailableProduct(final ViewGroup group,
            final ArrayList<ProductReorder> products) {
        if (products != null && products.size() > 0 && group != null) {
            final LayoutInflater inflater = getActivity().getLayoutInflater();
            for (final ProductReorder product : products) {

                final View view =
                        inflater.inflate(R.layout.basket_item_unavailable, group, false);

                final FoodPandaTextView title =
                        (FoodPandaTextView) view.findViewById(R.id.productTitle);
                if (product.getProductVariation() != null
                        && product.getProductVariation().getTitle() != null) {
                    title.setText(product.getTitle() + " ("
                            + product.getProductVariation().getTitle() + ")");
                } else {
                    title.setText(product.getTitle());
                }
                title.setPaintFlags(title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                group.addView(view);

            }
        }
    }

    /**
     * Starts a new price calculation. Any pending request is cancelled first, even when the method
     * then returns early, so an old result cannot overwrite newer cart state. An empty cart gets
     * no request: a local response uses the vendor minimum as both the shortfall and the total,
     * plus the vendor's minimum delivery fee; for a minimum of 100, both the shortfall and the
     * total are 100.
     */
    private void updateCartCost() {

        final ShoppingCart cart = ShoppingCart.getInstance();

        if (mCartRequest != null && !mCartRequest.hasHadResponseDelivered()
                && !mCartRequest.isCanceled()) {
            mCartRequest.hideLoading();
            mCartRequest.cancel();
        }

        if (cart == null || !isAdded() || isDetached() || isRemoving()) {
            return;
        }

        if (cart.getShoppingCartProducts() == null || cart.getShoppingCartProducts().size() == 0) {
            mCartResponse = new ShoppingCartResponse3();
            final VendorCartResult vendorCartResult = new VendorCartResult();
            // This branch expects the cart to have a current vendor; it calls the vendor without a
            // null check.
            final Vendor vendor = cart.getCurrentVendor();
            vendorCartResult.setMinOrderAmountDifference(vendor.getMinOrderAmount());
            mCartResponse.getResults().add(vendorCartResult);
            mCartResponse.setDeliveryFee(vendor.getMinDeliveryFee());
            mCartResponse.setTotal(vendor.getMinOrderAmount());
            updateCartFields(getView());
            return;
        }

        // This fragment handles both the success and the error callbacks.
        mCartRequest = new CartCalculateRequest(cart.toJson(), this, this);

        startLocalRequest(mCartRequest);
    }

    /**
     * Parses the field and, only when the number differs from the tagged product's quantity,
     * updates the cart line, records the new quantity on the tag and recalculates. For example
     * typing 3 over 2 triggers one recalculation; Done followed by focus loss does not send a
     * second one, because the tag already says 3. Text that is not an integer is replaced with the
     * previous quantity.
     */
    private synchronized void updateShoppingCartProduct(final View v) {
        if (v != null) {
            final VendorCartProductResult product = (VendorCartProductResult) v.getTag();
            if (product != null && ShoppingCart.getInstance() != null) {
                try {
                    final int newQuantity = Integer.parseInt(((EditText) v).getText().toString());
                    if (newQuantity != product.getQuantity()) {
                        ShoppingCart.getInstance().updateCartProduct(
                                product.getProductIdentifier(), newQuantity);
                        product.setQuantity(newQuantity);
                        updateCartCost();
                    }
                } catch (final NumberFormatException e) {
                    ((EditText) v).setText(NumberFormat.getNumberInstance().format(
                            product.getQuantity()));
                }

            }
        }
    }

    /**
     * Shows or hides one price line. Visible lines get a translated title with optional
     * parameters, and the value as currency, with a "-" prefix on the discount line; zero or
     * negative values show the translated free text. For example a discount of 30 shows as "-"
     * followed by 30 formatted as currency.
     */
    private void updatePriceField(final View group, final int lineId, final int lineTitleResource,
            final double value, final boolean visible, final Object... titleParams) {
        if (group != null) {
            final View view = group.findViewById(lineId);
            if (!visible) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                final FoodPandaTextView titleTextView =
                        (FoodPandaTextView) view.findViewById(R.id.priceItemTitle);

                titleTextView.setCustomText(lineTitleResource, titleParams);
                final FoodPandaTextView priceTextView =
                        (FoodPandaTextView) view.findViewById(R.id.priceItemPriceText);

                if (value > 0.00) {

                    String valueFormatted = "";
                    if (lineId == R.id.discountLine) {
                        valueFormatted += "-";
                    }
                    valueFormatted += Utils.formatCurrency(value);
                    priceTextView.setText(valueFormatted);
                } else {
                    priceTextView.setCustomText(R.string.NEXTGEN_FREE);
                }
            }
        }
    }

    /**
     * A vendor with vouchers disabled hides both the voucher line and the instruction. Otherwise,
     * with no voucher only the instruction shows, and with a voucher only the line shows, with the
     * voucher's toString as its value.
     */
    private void updateVoucherField(final View group, final int lineId,
            final int lineTitleResource, final Voucher voucher) {
        if (group != null) {
            final View view = group.findViewById(lineId);
            final View voucherInstruction = group.findViewById(R.id.textViewVoucherInstruction);
            final ShoppingCart cart = ShoppingCart.getInstance();
            if (cart != null && cart.getCurrentVendor() != null
                    && !cart.getCurrentVendor().isVoucherEnabled()) {
                view.setVisibility(View.GONE);
                voucherInstruction.setVisibility(View.GONE);
            } else if (voucher == null) {
                voucherInstruction.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
            } else {
                voucherInstruction.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                final FoodPandaTextView titleTextView =
                        (FoodPandaTextView) view.findViewById(R.id.priceItemTitle);
                titleTextView.setCustomText(lineTitleResource);
                final FoodPandaTextView priceTextView =
                        (FoodPandaTextView) view.findViewById(R.id.priceItemPriceText);
                priceTextView.setText(voucher.toString());
            }
        }
    }

    private void updatePriceField(final View group, final int lineId, final int lineTitleResource,
            final double value, final boolean visible) {
        // Passes a null parameter array, so the title is set without format arguments.
        updatePriceField(group, lineId, lineTitleResource, value, visible, (Object[]) null);
    }

    /**
     * Redraws rows, price lines, the minimum-order warning and the total from mCartResponse. It
     * returns silently when there is no response, view, results, configuration or cart. A missing
     * API configuration or vendor finishes the host activity.
     */
    private void updateCartFields(final View view) {
        final ShoppingCart cart = ShoppingCart.getInstance();
        if (mCartResponse == null || view == null || mCartResponse.getResults() == null
                || mCartResponse.getResults().size() <= 0
                || ConfigurationStore.getConfiguration() == null || cart == null) {

            return;
        }
        final Vendor vendor = cart.getCurrentVendor();
        // Only the first vendor result is used; each calculation is for the cart's single current
        // vendor.
        final VendorCartResult vendorCartResult = mCartResponse.getResults().get(0);
        final ApiConfiguration conf =
                ConfigurationStore.getConfiguration().getApiConfiguration();

        if (conf == null || vendor == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        double difToMin = 0;

        if (vendorCartResult != null) {
            addProductsToBasketView(mProductsList, vendorCartResult.getProducts());
            difToMin = vendorCartResult.getMinOrderAmountDifference();
        }

        // The before-discount and discount lines appear together, only when the two subtotals
        // differ and the discount is positive. For example 200 before, 170 after and 30 off shows
        // both lines; with no discount both stay hidden.
        updatePriceField(view, R.id.subtotalLineBeforeDiscount,
                R.string.NEXTGEN_SUBTOTAL_BEFORE_DISCOUNT,
                mCartResponse.getSubtotalBeforeDiscount(),
                mCartResponse.getSubtotalBeforeDiscount() != mCartResponse
                        .getSubtotalAfterDiscount() && mCartResponse.getDiscountTotal() > 0.00);
        updatePriceField(view, R.id.discountLine, R.string.NEXTGEN_DISCOUNT,
                mCartResponse.getDiscountTotal(), mCartResponse.getSubtotalBeforeDiscount() != mCartResponse
                .getSubtotalAfterDiscount() && mCartResponse.getDiscountTotal() > 0.00);
        updatePriceField(view, R.id.subtotalLine, R.string.NEXTGEN_SUBTOTAL,
                mCartResponse.getSubtotalAfterDiscount(), true);

        // The shortfall is shown as a price line only when below-minimum orders are not denied; in
        // deny mode the same amount appears in the warning text further down instead.
        updatePriceField(view, R.id.diffToMinLine, R.string.NEXTGEN_DIFF_TO_MIN, difToMin,
                !MINIMUM_ORDER_DENY_BELOW_MINIMIM.equalsIgnoreCase(conf
                        .getMinimumOrderValue()) && difToMin > 0.00);

        final NumberFormat format = NumberFormat.getNumberInstance();
        // The service fee line follows a non-zero amount, while the service tax line below follows
        // the vendor flag, so a shown tax of zero reads as free.
        updatePriceField(view, R.id.serviceFeeLine, R.string.NEXTGEN_SERVICE_FEE_PARAMETER,
                mCartResponse.getServiceFeeTotal(), mCartResponse.getServiceFeeTotal() != 0,
                format.format(vendor.getServiceFeePercent()));
        updatePriceField(view, R.id.serviceTaxLine, R.string.NEXTGEN_SERVICE_TAX_PARAMETER,
                mCartResponse.getServiceTaxTotal(), vendor.isShowServiceTax(),
                format.format(vendor.getServiceTaxPercent()));
        updatePriceField(view, R.id.deliveryFeeLine, R.string.NEXTGEN_DELIVERY_FEE,
                mCartResponse.getDeliveryFee(), true);

        updatePriceField(view, R.id.containerChargesLine, R.string.NEXTGEN_CONTAINER_CHARGES,
                mCartResponse.getContainerCharge(), mCartResponse.getContainerCharge() > 0.00);

        // VAT shows only when the vendor makes it visible and has not disabled it.
        final boolean isVatVisible = vendor.isVatVisible() && !vendor.isVatDisabled();
        updatePriceField(view, R.id.vatLine, R.string.NEXTGEN_VAT_PARAMETER,
                mCartResponse.getVatTotal(), isVatVisible, format.format(vendor
                .getVatPercent()));

        updateVoucherField(view, R.id.voucherLine, R.string.NEXTGEN_VOUCHER, cart.getVoucher());

        // Reports the vendor minimum on every redraw. cartMinValueReached is sent whenever the
        // warning stays hidden, including a positive shortfall when below-minimum orders are
        // allowed.
        GTMUtils.cartMinValueCalled("" + vendor.getId(), vendor.getMinOrderAmount());
        if (difToMin > 0.00
                && MINIMUM_ORDER_DENY_BELOW_MINIMIM.equalsIgnoreCase(conf
                .getMinimumOrderValue())) {
            mBelowMin.setCustomText(R.string.NEXTGEN_UNDER_MIN_AMOUNT_NEW,
                    Utils.formatCurrency(Double.valueOf(difToMin)));
            mBelowMin.setVisibility(View.VISIBLE);
        } else {
            mBelowMin.setVisibility(View.GONE);
            GTMUtils.cartMinValueReached("" + vendor.getId(), vendor.getMinOrderAmount());
        }

        final TextView textview = (TextView) view.findViewById(R.id.priceTextView);
        textview.setText(Utils.formatCurrency(Double.valueOf(mCartResponse.getTotal())));
    }

    /**
     * Marks checkout as in progress and asks for fresh vendor metadata with forced loading;
     * GetVendorListener decides whether CheckoutFragment opens.
     */
    private void goToCheckout() {
        if (ShoppingCart.getInstance() != null) {
            mIsCheckoutProcessStarted = true;
            final JsonRequest<?> request = new GetVendorMetaData(
                    ShoppingCart.getInstance().getCurrentVendor(), this, new GetVendorListener())
                    .withLoadingForced();
            startLocalRequest(request);
        }
    }

    /**
     * The checkout flag is cleared first and set again only for a details screen opened by
     * checkout. For an edited product, the old cart line is removed by its initial identifier
     * before the edited one is added, because editing options can change the identifier.
     * Unavailable options are cleared because the user has just chosen them again. The
     * recalculation then resumes checkout through onResponse.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        mIsCheckoutProcessStarted = false;
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            goToCheckout();
        } else if ((requestCode == PRODUCT_DETAILS_CODE || requestCode == PRODUCT_DETAILS_CHECKOUT_CODE)) {
            if (Activity.RESULT_OK == resultCode && data != null && data.getExtras() != null) {
                final LocalShoppingCartProduct shoppingCartProduct =
                        data.getExtras().getParcelable("result");
                final String initialIdentifier = data.getExtras().getString(
                        "initial_identifier");
                if (initialIdentifier != null && shoppingCartProduct != null
                        && ShoppingCart.getInstance() != null) {
                    if (requestCode == PRODUCT_DETAILS_CHECKOUT_CODE) {
                        mIsCheckoutProcessStarted = true;
                    }
                    ShoppingCart.getInstance().removeProductWithIdentifier(initialIdentifier);
                    shoppingCartProduct.getUnavailableOptions().clear();
                    ShoppingCart.getInstance().addToCart(shoppingCartProduct);
                    updateCartCost();
                }
            }
        }
    }

    /**
     * Opens product details for result with the given request code; onActivityResult uses the code
     * to decide whether checkout resumes.
     */
    private void goToCartProductDetails(final LocalShoppingCartProduct product, final int code) {
        final Intent intent = NavigationUtils.goToProductDetailsActivity(getActivity());
        intent.putExtras(ProductDetailsFragment.getBundle(product));
        startActivityForResult(intent, code);
    }

    @Override
    public void onClick(final View v) {

        // Rows are recognised by their root id and carry the product identifier as tag; the delete
        // button's tag is also the identifier.
        switch (v.getId()) {
            case R.id.rightView:
                onDeleteProductClicked(v);
                break;

            case R.id.addProducts:
                mRestaurantListener.addMoreProducts();
                break;

            case R.id.placeOrder:
                checkIfValidCartAndCheckout(true);
                break;
            case R.id.shoppingCartItem:
                final String identifier = (String) v.getTag();
                if (ShoppingCart.getInstance() != null) {
                    final LocalShoppingCartProduct product = ShoppingCart.getInstance()
                            .getCartProductWithIdentifier(identifier);
                    goToCartProductDetails(product, PRODUCT_DETAILS_CODE);
                }
                break;
        }

    }

    /**
     * userRequest is true for a tap and false when onResponse resumes checkout. A pending request
     * only shows a wait message. With a response, typed quantities are flushed first; a change or
     * an incomplete product sets the flag so checkout resumes later. Because of the && order,
     * product validity is only checked when no quantities changed. Otherwise the minimum-order and
     * empty-basket rules are applied before goToCheckout; with no configuration nothing happens.
     * Without a response, only a tap starts a recalculation, so a resumed attempt cannot loop.
     */
    private void checkIfValidCartAndCheckout(final boolean userRequest) {
        if (mCartRequest != null && !mCartRequest.hasHadResponseDelivered()
                && !mCartRequest.isCanceled()) {
            Utils.showToast(getActivity(), R.string.NEXTGEN_PLEASE_WAIT);
        } else if (mCartResponse != null && mCartResponse.getResults() != null
                && mCartResponse.getResults().size() != 0
                && mCartResponse.getResults().get(0) != null) {
            final boolean productQuantitiesChanged = checkProducts();
            if (!productQuantitiesChanged && areAllCartProductsValid()) {
                final VendorCartResult vendorCartResult = mCartResponse.getResults().get(0);
                final double difToMin = vendorCartResult.getMinOrderAmountDifference();
                if (ConfigurationStore.getConfiguration() != null
                        && ConfigurationStore.getConfiguration().getApiConfiguration() != null) {
                    final ApiConfiguration conf =
                            ConfigurationStore.getConfiguration().getApiConfiguration();
                    if (difToMin > 0.00
                            && MINIMUM_ORDER_DENY_BELOW_MINIMIM.equalsIgnoreCase(conf
                            .getMinimumOrderValue())) {
                        Utils.showToast(getActivity(), R.string.NEXTGEN_UNDER_MIN_AMOUNT_NEW,
                                Utils.formatCurrency(Double.valueOf(difToMin)));
                    } else if (vendorCartResult != null
                            && (vendorCartResult.getProducts() == null || vendorCartResult
                            .getProducts() != null && vendorCartResult.getProducts().isEmpty())) {
                        Utils.showToast(getActivity(),
                                R.string.NEXTGEN_AT_LEAST_1_PRODUCT_IS_REQUIRED_IN_BASKET);
                    } else {
                        goToCheckout();
                    }
                }
            } else {
                // Reached after checkProducts started a recalculation or areAllCartProductsValid
                // opened a details screen; either path later brings checkout back.
                mIsCheckoutProcessStarted = true;
            }
        } else if (userRequest) {
            Utils.showToast(getActivity(), R.string.NEXTGEN_PLEASE_WAIT);
            mIsCheckoutProcessStarted = true;
            updateCartCost();
        }
    }

    /**
     * Resets the row's swipe state, then sets the cart line to quantity 0. It recalculates only
     * when the cart reports that something changed.
     */
    private void onDeleteProductClicked(final View view) {
        final String identifier = (String) view.getTag();
        final SwipeableView swipeView = (SwipeableView) mProductsList.findViewWithTag(identifier);
        if (swipeView != null) {
            swipeView.setState(0, true);
        }
        if (ShoppingCart.getInstance() != null
                && ShoppingCart.getInstance().updateCartProduct(identifier, 0)) {
            updateCartCost();
        }
    }

    @Override
    public String getTitle(final Context context) {
        // The translated title is loaded through mTitleListener, which can receive it later.
        return TranslationUtils.getInstance().loadString(context, null, mTitleListener,
                R.string.NEXTGEN_BASKET);
    }

    /**
     * Pushes every typed quantity into the cart and returns whether any changed; when something
     * changed and the fragment is not being removed, it starts one recalculation. The keyboard is
     * hidden once, for the first row. Text that is not an integer is reset to the product's
     * quantity and counts as no change. The tagged product's quantity is not updated here.
     */
    private boolean checkProducts() {
        final ViewGroup productsList =
                (ViewGroup) getView().findViewById(R.id.basketProductsLayout);
        final int count = productsList.getChildCount();
        boolean updateCart = false;
        for (int i = 0; i < count; i++) {
            final View child = productsList.getChildAt(i);
            final View v = child.findViewById(R.id.quantityEditText);
            final VendorCartProductResult product = (VendorCartProductResult) v.getTag();
            try {
                final int newQuantity = Integer.parseInt(((EditText) v).getText().toString());

                if (i == 0) {
                    Utils.hideKeyboard(getActivity(), v);
                }
                if (ShoppingCart.getInstance() != null && newQuantity != product.getQuantity()) {
                    ShoppingCart.getInstance().updateCartProduct(product.getProductIdentifier(),
                            newQuantity);
                    updateCart = true;
                }
            } catch (final NumberFormatException e) {
                ((EditText) v).setText(NumberFormat.getNumberInstance()
                        .format(product.getQuantity()));
            }

        }

        if (updateCart && !isRemoving()) {
            updateCartCost();
        }
        return updateCart;
    }

    /**
     * Stops at the first cart product that still needs required options, opens its details with
     * the checkout code and returns false, so at most one details screen opens.
     */
    private boolean areAllCartProductsValid() {
        boolean areProductsOk = true;
        if (ShoppingCart.getInstance() != null
                && ShoppingCart.getInstance().getShoppingCartProducts() != null) {
            for (final LocalShoppingCartProduct product : ShoppingCart.getInstance()
                    .getShoppingCartProducts()) {
                if (product.mustAddMoreItems()) {
                    areProductsOk = false;
                    goToCartProductDetails(product, PRODUCT_DETAILS_CHECKOUT_CODE);
                    Utils.showToast(getActivity(),
                            R.string.NEXTGEN_CART_PRODUCT_MISSING_REQUIRED_OPTIONS);
                    break;
                }
            }
        }
        return areProductsOk;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Flushes typed but uncommitted quantities into the cart so they are kept when the screen
        // goes away.
        checkProducts();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The flag is copied and cleared before anything else, so a resumed checkout that has to wait
     * again can set it afresh. A usable response replaces mCartResponse, keeps the first returned
     * voucher or clears it, redraws, and then resumes checkout if it was pending. An empty
     * response clears the stored state and shows an error. A response that arrives after detaching
     * is dropped.
     */
    @Override
    public void onResponse(final ShoppingCartResponse3 response) {
        final ShoppingCart cart = ShoppingCart.getInstance();
        final boolean isCheckoutStarted = mIsCheckoutProcessStarted;
        mIsCheckoutProcessStarted = false;
        if (!isDetached() && isAdded() && cart != null) {
            if (response != null && response.getResults() != null
                    && response.getResults().size() > 0
                    ) {
                mCartResponse = response;
                if (response.getVouchers() != null && response.getVouchers().size() > 0) {
                    cart.setVoucher(response.getVouchers().get(0));
                } else if (ShoppingCart.getInstance() != null) {
                    cart.setVoucher(null);
                }
                updateCartFields(getView());
                if (isCheckoutStarted) {
                    checkIfValidCartAndCheckout(false);
                }
            } else {
                mCartResponse = null;
                cart.setVoucher(null);
                Utils.showToast(getActivity(), R.string.NEXTGEN_STRING_ERROR_OCCURRED);
            }
        } else {
            mCartResponse = null;
        }
        // Marks the request as delivered, so the hasHadResponseDelivered checks in updateCartCost
        // and checkIfValidCartAndCheckout no longer treat it as pending.
        if (mCartRequest != null) {
            mCartRequest.markDelivered();
        }
    }

    /**
     * Any error cancels a pending checkout and clears the stored request and response. Only errors
     * whose exception type starts with "ApiVoucher" get more handling: the rejection is tracked
     * with the server message or a translated fallback, the voucher is dropped from the cart and
     * the cart is recalculated without it.
     */
    @Override
    public void onErrorResponse(final VolleyError error) {
        mIsCheckoutProcessStarted = false;
        if (!isDetached() && isAdded() && error instanceof ApiError) {
            final String exceptionType = ((ApiError) error).getExceptionType();
            if (exceptionType != null && exceptionType.startsWith("ApiVoucher")) {
                AdXTrackingManager.voucherRejected(exceptionType);
                final String msg;
                if (((ApiError) error).getMessage() != null) {
                    msg = ((ApiError) error).getMessage();
                } else {
                    msg = getString(R.string.NEXTGEN_INVALID_VOUCHER_CHECKOUT);
                }
                if (ShoppingCart.getInstance() != null) {
                    if (ShoppingCart.getInstance().getVoucher() != null) {
                        GTMUtils.xOVoucherError(ShoppingCart.getInstance().getVoucher().getCode(),
                                msg);
                    }

                    ShoppingCart.getInstance().setVoucher(null);
                    updateCartCost();
                }
            }
        }
        mCartRequest = null;
        mCartResponse = null;

    }

    /**
     * Stores the chosen delivery type and always recalculates, because fees depend on it;
     * updateCartCost returns early when there is no cart.
     */
    @Override
    public void onCheckedChanged(RadioLinearLayout group, int checkedId){
        if(checkedId == R.id.deliverView && ShoppingCart.getInstance() != null) {
            ShoppingCart.getInstance().setDeliveryDelivering();
        } else if(checkedId == R.id.pickupView && ShoppingCart.getInstance() != null) {
            ShoppingCart.getInstance().setDeliveryPickup();
        }
        updateCartCost();
    }

    @Override
    public void onViewTranslated(final View view, final boolean isOpened) {

    }

    /**
     * Asks the vendor header on this screen to show the delivery time.
     */
    @Override
    protected void onHeaderFragmentAdded(final RestaurantHeaderFragment fragment) {
        fragment.setDisplayDeliveryTime(true);
    }

    @Override
    public void performClick(final View view) {
        onClick(view);
    }

    @Override
    protected int getVendorHeaderFrameId() {
        return R.id.headerFrame;
    }

    /**
     * Handles the vendor metadata fetched for checkout and clears the checkout flag on success or
     * error. CheckoutFragment opens only when the vendor is open and the cart's delivery type,
     * "delivery" or "pickup", is still offered. For example a pickup cart at a vendor that no
     * longer offers pickup gets the no-longer-available message, and any other delivery type does
     * as well.
     */
    private class GetVendorListener implements VolleyListener<Vendor> {

        @Override
        public void onResponse(final Vendor data) {
            mIsCheckoutProcessStarted = false;
            if (isAdded() && !isDetached() && getActivity() != null) {
                if (data != null && data.getMetaData() != null && data.getMetaData().isOpened()
                        && ShoppingCart.getInstance() != null) {

                    final String deliveryType = ShoppingCart.getInstance().getDeliveryType();
                    if ("delivery".equals(deliveryType) && data.getMetaData().isDeliveryAvailable()
                            || "pickup".equals(deliveryType) && data.getMetaData().isPickupAvailable()) {

                        final CheckoutFragment fragment = new CheckoutFragment();

                        replaceFragment(fragment, true);

                        // Logged-in users skip the login step, which is reported with this
                        // screen's name.
                        if (ConfigurationStore.isUserLoggedIn()) {
                            TrackingMaster.xOAlreadyLoggedIn(getScreenName());
                        }

                    } else {
                        Utils.showToast(getActivity(),
                                R.string.NEXTGEN_DELIVERY_NO_LONGER_AVAILABLE);
                    }
                } else {
                    Utils.showToast(getActivity(), R.string.NEXTGEN_RESTAURANT_IS_CLOSED_NOW);
                }

            }
        }

        @Override
        public void onErrorResponse(final VolleyError error) {
            mIsCheckoutProcessStarted = false;
        }

    }

}
