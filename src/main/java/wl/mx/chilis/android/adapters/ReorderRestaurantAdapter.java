package wl.mx.chilis.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.images.FPImageView;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.data.models.Reorder3;
import wl.mx.chilis.android.data.models.reorder.VendorReorder;

/**
 * An adapter for showing a preview of the restaurant name on the reorder page.
 * 
 */
public class ReorderRestaurantAdapter extends ReorderItemAdapter
{
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		ViewHolder holder;

		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_reorder_restaurant, null);
			holder.mTextViewDate = (FoodPandaTextView) convertView.findViewById(R.id.textViewDate);
			holder.mTextViewVendorTitle = (FoodPandaTextView) convertView.findViewById(R.id.textViewTitle);
			holder.mImageViewVendor = (FPImageView) convertView.findViewById(R.id.imageViewVendor);
			convertView.setTag(holder);

		}
		else
		{
			// view already defined, retrieve view holder
			holder = (ViewHolder) convertView.getTag();
		}
		// Unlike getCount, this does not guard against a null reorder list.
		Reorder3 object = mReorders.get(position);
		VendorReorder vendorReorder = null;
		// A null reorder leaves the date text from the recycled view unchanged.
		if (object != null)
		{
			holder.mTextViewDate.setText(object.getDate());

			if (object.getVendors() == null || object.getVendors().isEmpty())
			{
				vendorReorder = null;
			}
			else
			{
				vendorReorder = (VendorReorder) object.getVendors().get(0);
			}
		}

		if (vendorReorder != null)
		{
			checkAvailabilityAndToggleWarnings(vendorReorder, holder.mTextViewVendorTitle);
			holder.mTextViewVendorTitle.setText(vendorReorder.getName());
			String url = vendorReorder.getLogo();
			loadImage(holder.mImageViewVendor, url);
		}
		else
		{
			// Title and image are reset so a recycled row does not show the previous vendor.
			holder.mTextViewVendorTitle.setText("");
			holder.mImageViewVendor.setVisibility(View.INVISIBLE);
		}

		return convertView;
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
		private FPImageView mImageViewVendor;
	}
}
