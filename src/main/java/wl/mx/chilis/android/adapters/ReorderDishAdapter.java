/*
 * Renders each reorder row: the order date, the first vendor's name with an availability warning
 * icon, up to two products as quantity-and-name lines, and one image. getView inflates a row or
 * reuses a recycled one through a ViewHolder kept in the view's tag. It takes vendor 0 from the
 * Reorder3 at that position and passes that vendor's products to loadProducts. loadProducts uses
 * the first non-empty product file path as the image and falls back to the vendor logo. The
 * availability check and image loading come from ReorderItemAdapter.
 */
package wl.mx.chilis.android.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.images.FPImageView;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.data.models.Reorder3;
import wl.mx.chilis.android.data.models.reorder.ProductReorder;
import wl.mx.chilis.android.data.models.reorder.VendorReorder;

/**
 * An adapter for showing a preview of the restaurant name and two dishes on the
 * reorder page
 * 
 */
public class ReorderDishAdapter extends ReorderItemAdapter
{

    /**
     * getQuantityFor returns this quantity when a product has no variation, so that product reads
     * as a single item.
     */
    private static final int NO_QUANTITY = 1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        ViewHolder holder;

        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_reorder_dish, null);

            holder.mTextViewDate = (FoodPandaTextView) convertView.findViewById(R.id.textViewDate);
            holder.mTextViewVendorTitle = (FoodPandaTextView) convertView.findViewById(R.id.textViewVendorTitle);
            holder.mImageViewDish = (FPImageView) convertView.findViewById(R.id.imageViewDish);

            holder.mTextViewDish0 = (FoodPandaTextView) convertView.findViewById(R.id.textViewDish0);
            holder.mTextViewDish1 = (FoodPandaTextView) convertView.findViewById(R.id.textViewDish1);

            // The else branch below reads the holder back from this tag, so every recycled row
            // must have been built by this branch.
            convertView.setTag(holder);

        }
        else
        {
            // view already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }

        // This stays null when the item is null or its vendor list is null or empty; the vendor
        // block below is then skipped, and the title, dish lines and image are not touched.
        VendorReorder vendorReorder = null;
        Reorder3 object = mReorders.get(position);
        if (object != null)
        {
            holder.mTextViewDate.setText(object.getDate());

            if (object.getVendors() == null || object.getVendors().isEmpty())
            {
                vendorReorder = null;
            }
            else
            {
                // Only the first vendor is shown, and the cast expects the vendor list to hold
                // VendorReorder entries.
                vendorReorder = (VendorReorder) object.getVendors().get(0);
            }
        }

        if (vendorReorder != null)
        {
            // The warning drawable is set when the vendor, any product, any product variation or
            // any non-null optional is unavailable, and cleared otherwise.
            checkAvailabilityAndToggleWarnings(vendorReorder, holder.mTextViewVendorTitle);
            holder.mTextViewVendorTitle.setText(vendorReorder.getName());

            loadProducts(vendorReorder.getProducts(), holder, vendorReorder);
        }

        return convertView;

    }

    /**
     * Loads the products for the vendor
     * 
     * @param products
     *            List of products to be displayed
     * @param holder
     *            View holder
     * @param vendorReorder
     *            Vendor whose logo is used when no product image is available
     */
    private static void loadProducts(ArrayList<ProductReorder> products, ViewHolder holder, VendorReorder vendorReorder)
    {

        ProductReorder product0 = null;
        ProductReorder product1 = null;
        String imageUrl = null;

        // A null list clears both dish lines. An empty list sets neither line, because product0
        // stays null.
        if (products != null)
        {
            if (products.size() > 0)
            {
                product0 = products.get(0);
            }

            if (products.size() > 1)
            {
                product1 = products.get(1);
            }

            if (product0 != null)
            {
                imageUrl = product0.getFilePath();
                holder.mTextViewDish0.setCustomText(R.string.NEXTGEN_REORDER_QUANTITY_AND_NAME,
                        getQuantityFor(product0), product0.getTitle());

                if (product1 != null)
                {
                    // The second product's image is used only when the first path is empty. For
                    // example, paths "" and "b.jpg" give "b.jpg".
                    imageUrl = TextUtils.isEmpty(imageUrl) ? product1.getFilePath() : imageUrl;
                    holder.mTextViewDish1.setCustomText(R.string.NEXTGEN_REORDER_QUANTITY_AND_NAME,
                            getQuantityFor(product1), product1.getTitle());
                }
                else
                {
                    holder.mTextViewDish1.setText("");
                }

            }
        }
        else
        {
            holder.mTextViewDish0.setText("");
            holder.mTextViewDish1.setText("");
        }

        // The vendor logo is the last fallback. If it is empty too, loadImage makes the view
        // INVISIBLE, so the image keeps its space in the row.
        imageUrl = TextUtils.isEmpty(imageUrl) ? vendorReorder.getLogo() : imageUrl;
        loadImage(holder.mImageViewDish, imageUrl);

    }

    private static int getQuantityFor(ProductReorder product)
    {
        // The quantity comes from the variation when one exists.
        return product.getProductVariation() != null ? product.getProductVariation().getQuantity() : NO_QUANTITY;
    }

    /**
     * View holder used when recycling views in {@link #getView(int, View, ViewGroup)}
     * method to decrease the number of calls to <code>findViewById()</code> method during
     * ListView scrolling
     * 
     */
    private class ViewHolder
    {
        private FoodPandaTextView mTextViewDate;
        private FoodPandaTextView mTextViewVendorTitle;
        private FPImageView mImageViewDish;

        private FoodPandaTextView mTextViewDish0;
        private FoodPandaTextView mTextViewDish1;
    }

}
