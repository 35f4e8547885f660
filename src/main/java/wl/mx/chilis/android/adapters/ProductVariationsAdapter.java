/*
 * A picker adapter for product variations that reuses the sectioning and filtering of
 * ItemsPickerAdapter, changing only the item row so it shows the discounted price next to the
 * name.
 */
package wl.mx.chilis.android.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.data.models.vendors.ProductVariation;

public class ProductVariationsAdapter extends ItemsPickerAdapter<ProductVariation>{

    public ProductVariationsAdapter(Filter.FilterListener filterListener) {
        super(filterListener);
    }

    /**
     * Replaces the base row layout with one that has a price field. Header rows and the filtering
     * are unchanged, and header positions return no item, so the null check skips binding.
     */
    @Override
    protected View getNormalView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.product_variation_list_item, parent, false);
        }
        ProductVariation object = getItem(position);
        if (object != null) {
            ((TextView) convertView.findViewById(R.id.text)).setText(object.toString());
            ((TextView) convertView.findViewById(R.id.priceTextView)).setText(object.getDiscountPriceFormatted());
        }
        return convertView;
    }
}
