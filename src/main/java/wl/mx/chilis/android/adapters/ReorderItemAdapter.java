package wl.mx.chilis.android.adapters;

import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.images.FPImageView;
import wl.mx.chilis.android.data.models.Reorder3;
import wl.mx.chilis.android.data.models.checkout.CartOption;
import wl.mx.chilis.android.data.models.reorder.ProductReorder;
import wl.mx.chilis.android.data.models.reorder.ProductVariationReorder;
import wl.mx.chilis.android.data.models.reorder.VendorReorder;

/**
 * 
 * The parent class to all reorder adapters. Handles logic related to receipt availability checks.
 * 
 * 
 */
public abstract class ReorderItemAdapter extends BaseAdapter
{
	/**
	 * May be null until setReorders is called; getCount then reports zero, but getItem and
	 * subclass getView index into it directly.
	 */
	protected ArrayList<Reorder3> mReorders;

	@Override
	public int getCount()
	{
		return mReorders != null ? mReorders.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return mReorders.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Stores the given list itself, so callers must call notifyDataSetChanged after changing it.
	 */
	public void setReorders(ArrayList<Reorder3> reorders)
	{
		mReorders = reorders;
	}

	/**
	 * The parameter is true when a warning is needed; the exclamation mark is drawn at the left of
	 * the text, and 0 removes all compound drawables.
	 */
	protected void toggleExclamationMarkOn(boolean isAvailable, TextView textViewVendor)
	{
		if (isAvailable)
		{
			textViewVendor.setCompoundDrawablesWithIntrinsicBounds(R.drawable.exclamation_mark_reorder, 0, 0, 0);
		}
		else
		{
			textViewVendor.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	/**
	 * A vendor item is not available if at least one of the products is not available.
	 * 
	 * @param vendorReorder
	 *            A given vendor on a receipt
	 * @return True if the vendor or at least one item is not available.
	 */
	private boolean isWarningNeeded(VendorReorder vendorReorder)
	{
		// An unavailable vendor needs a warning even before any products are checked.
		if (!vendorReorder.isAvailable())
		{
			return true;
		}

		ArrayList<ProductReorder> products = vendorReorder.getProducts();
		if (products != null)
		{
			for (ProductReorder product : products)
			{
				if (!product.isAvailable())
				{
					return true; // At least one not available -> warning needed
				}

				ProductVariationReorder productVariationReorder = product.getProductVariation();
				if (productVariationReorder != null && !productVariationReorder.isAvailable())
				{
					return true; // At least one not available -> warning needed
				}

				// Null entries in the optional list are skipped rather than treated as
				// unavailable.
				if (productVariationReorder != null && productVariationReorder.getMenuOptionals() != null)
				{
					for (CartOption menuOptional : productVariationReorder.getMenuOptionals())
					{
						if (menuOptional != null && !menuOptional.isAvailable())
						{
							return true;
						}
					}
				}

			}
		}

		/**
		 * If we've reached this point than all items are available
		 * => Warnings are not needed.
		 */
		return false;
	}

	protected void checkAvailabilityAndToggleWarnings(VendorReorder vendorReorder, TextView textViewTitle)
	{
		// The value holds "warning needed", not availability, which is what
		// toggleExclamationMarkOn expects.
		boolean isAvailable = isWarningNeeded(vendorReorder);
		toggleExclamationMarkOn(isAvailable, textViewTitle);
	}

	/**
	 * An empty or null URL hides the view with INVISIBLE, keeping its space in the layout so the
	 * row height does not change.
	 */
	protected static void loadImage(FPImageView imageView, String imageUrl)
	{
		if (TextUtils.isEmpty(imageUrl))
		{
			imageView.setVisibility(View.INVISIBLE);
		}
		else
		{
			imageView.setVisibility(View.VISIBLE);
			imageView.loadUrl(imageUrl);
		}
	}
}
