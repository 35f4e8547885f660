/*
 * Builds the product rows of a menu list. Each row shows the title, description and image, and
 * either the cart quantity and total or the cheapest variation's price. Cart state is read from
 * the ShoppingCart singleton each time a row is bound, so refreshing the list picks up quantity
 * changes. Each row's root is a SwipeableView whose open or closed state is kept per product id in
 * mOpenedProducts, because recycled rows would otherwise carry another product's swipe state. The
 * owner records state changes through setItemOpened.
 */
package wl.mx.chilis.android.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.util.SparseArrayCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.List;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.images.FPImageView;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.custom.views.SwipeableView;
import wl.mx.chilis.android.data.models.checkout.ShoppingCart;
import wl.mx.chilis.android.data.models.vendors.Product;
import wl.mx.chilis.android.data.models.vendors.ProductVariation;
import wl.mx.chilis.android.utils.Utils;

/**
 * Products list adapter
 */

public class ProductsListAdapter extends ArrayAdapter<Product> {

    private LayoutInflater mInflater;
    private SwipeableView.SwipeListenerInterface mSwipeListener;
    private View.OnClickListener mAddToBasketListener;


    /**
     * Keyed by product id, not by row position, so the state follows the product when rows are
     * recycled or reordered.
     */
    private SparseArrayCompat<Boolean> mOpenedProducts = new SparseArrayCompat<>();

    public ProductsListAdapter(Context context, List<Product> objects, SwipeableView.SwipeListenerInterface swipeListener, View.OnClickListener addToBasketListener) {
        super(context, android.R.id.text1, objects);
        mSwipeListener = swipeListener;
        mAddToBasketListener = addToBasketListener;
    }

    @Override
    public void addAll(Collection<? extends Product> collection) {
        // A null collection is ignored; each item goes through add, so it is appended to the
        // adapter's own list.
        if (collection != null) {
            for (Product item : collection) {
                add(item);
            }
        }
    }

    private void updateQuantityRelatedFields(View version, Product product) {

        int quantityBought = 0;
        // With no cart instance the product counts as not bought.
        if (ShoppingCart.getInstance() != null) {
            quantityBought = ShoppingCart.getInstance().getQuantityForProduct(product);
        }

        TextView fromLabel = (TextView) version.findViewById(R.id.fromLabel);
        FoodPandaTextView oldPriceView = (FoodPandaTextView) version.findViewById(R.id.oldPriceTextView);
        FoodPandaTextView newPriceView = (FoodPandaTextView) version.findViewById(R.id.reducedPriceTextView);


        View boughtProductImage = version.findViewById(R.id.boughtProductImage);
        FoodPandaTextView boughtProductCount = (FoodPandaTextView) version.findViewById(R.id.boughtProductsCount);
        View productImageHolder = version.findViewById(R.id.productImageHolder);

        NumberFormat decimalFormat = NumberFormat.getNumberInstance();

        // Bought products show the quantity and the cart's price for this product in green, plus a
        // count badge; the "from" label and the struck-through old price are hidden.
        if (quantityBought > 0) {
            productImageHolder.setVisibility(View.VISIBLE);
            fromLabel.setVisibility(View.GONE);
            oldPriceView.setVisibility(View.GONE);
            double price = ShoppingCart.getInstance() != null ? ShoppingCart.getInstance().getPriceForProduct(product) : 0;
            newPriceView.setCustomText(R.string.NEXTGEN_PRICE_QUANTITY_PARAMETERS, decimalFormat.format(quantityBought) , Utils.formatCurrency(price));

            newPriceView.setVisibility(View.VISIBLE);
            int greenColor = getContext().getResources().getColor(R.color.normal_green);
            newPriceView.setTextColor(greenColor);
            boughtProductImage.setVisibility(View.VISIBLE);
            boughtProductCount.setVisibility(View.VISIBLE);
            boughtProductCount.setCustomText(R.string.NEXTGEN_quantity_number_parameter, decimalFormat.format(quantityBought));

        } else {
            boughtProductImage.setVisibility(View.GONE);
            boughtProductCount.setVisibility(View.GONE);
            productImageHolder.setVisibility(View.GONE);

            // Not bought: the badge and image holder are hidden here, and getView shows the holder
            // again if the product has an image.
            int newPriceColor = getContext().getResources().getColor(R.color.grey_products_price);
            newPriceView.setTextColor(newPriceColor);

            ProductVariation defaultVariation = null;

            // "From" is shown only when there is more than one variation, because the price below
            // is then a minimum.
            if (product.getProductVariations() != null && product.getProductVariations().size() > 1) {
                fromLabel.setVisibility(View.VISIBLE);
            } else {
                fromLabel.setVisibility(View.GONE);
            }

            if (product.getProductVariations() != null) {
                for (ProductVariation variation : product.getProductVariations()) {
                    // Keeps the cheapest variation; on equal prices the first one stays. Example:
                    // prices 120, 90, 90 pick the first 90.
                    if (defaultVariation == null || variation.getPrice() < defaultVariation.getPrice()) {
                        defaultVariation = variation;
                    }
                }
            }

            // Copies the "from" label's paint flags and adds strike-through, so the old price is
            // drawn crossed out.
            oldPriceView.setPaintFlags(fromLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            oldPriceView.setVisibility(View.GONE);

            if (defaultVariation != null) {
                // The old price appears only when the undiscounted price is nonzero and differs
                // from the current price, for example 100 against 80.
                if (defaultVariation.getPrice() != defaultVariation.getPriceWithoutDiscount() && defaultVariation.getPriceWithoutDiscount() != 0) {
                    oldPriceView.setVisibility(View.VISIBLE);
                    oldPriceView.setText(defaultVariation.getPriceFormatted());
                }
                newPriceView.setText(defaultVariation.getDiscountPriceFormatted());
               newPriceView.setVisibility(View.VISIBLE);
            } else {
               newPriceView.setVisibility(View.GONE);
            }
        }
    }

    private void updateAddToBasketButton(SwipeableView version, int position, Product product) {
        View rightView = version.findViewById(R.id.rightView);
        // The position tag tells the shared click listener which row's button was pressed.
        rightView.setTag(position);
        version.setSwipeListener(mSwipeListener);
        // 2: opened, 0: closed
        int state = mOpenedProducts.get(product.getId(), false) ? 2 : 0;
        version.setState(state, false);
        rightView.setOnClickListener(mAddToBasketListener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cast to SwipeableView further down requires this layout's root to be a
            // SwipeableView.
            convertView = getLayoutInflater(getContext()).inflate(R.layout.products_list_item_holder, parent, false);
        }
        Product product = getItem(position);

        TextView title = (TextView) convertView.findViewById(R.id.productTitle);
        title.setText(product.getTitle());
        TextView productDescription = (TextView) convertView.findViewById(R.id.productDescription);
        if (product.getDescription() != null && product.getDescription().length() > 0) {
            productDescription.setVisibility(View.VISIBLE);
            productDescription.setText(product.getDescription());
        } else {
            productDescription.setVisibility(View.GONE);
        }

        // Runs before the image code because it may hide the image holder, which is shown again
        // when an image URL exists.
        updateQuantityRelatedFields(convertView, product);

        // Set images
        FPImageView productImageView = (FPImageView) convertView.findViewById(R.id.productImage);
        String imageUrl = product.getFilePath();

        // A null path hides only the image view; the holder keeps the visibility set by the
        // quantity logic.
        if (imageUrl != null) {
            View productImageHolder = convertView.findViewById(R.id.productImageHolder);
            productImageHolder.setVisibility(View.VISIBLE);
            productImageView.setVisibility(View.VISIBLE);
            productImageView.loadUrl(imageUrl);
        } else {
            productImageView.setVisibility(View.GONE);
        }

        // Odd rows get the darker background, so the rows alternate.
        if (position % 2 == 1) {
            convertView.setBackgroundResource(R.drawable.selector_products_list_darken);
        } else {
            convertView.setBackgroundResource(R.drawable.selector_products_list_row);
        }
        // set the add to basket button state
        updateAddToBasketButton((SwipeableView) convertView, position, product);
        return convertView;
    }

    private LayoutInflater getLayoutInflater(Context context) {
        // The inflater is built from the first context passed in and then reused.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(context);
        }

        return mInflater;
    }

    public void setItemOpened(int productId, boolean opened) {
        // Only records the state; rows already on screen show it the next time they are bound.
        mOpenedProducts.put(productId, opened);
    }
}
