/*
 * Shows a list of deals, one row each with title, description and image, bound through a view
 * holder cached in each row's tag. setDeals stores the list reference as given and does not notify
 * observers itself, so the caller must trigger a refresh.
 */
package wl.mx.chilis.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.images.FPImageView;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.data.models.vendors.Deal;

public class DealsAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Null until setDeals is called, which getCount treats as zero rows.
     */
    private ArrayList<Deal> mDiscounts;

    public DealsAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDiscounts != null ? mDiscounts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDiscounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow order rather than the deal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a row is first inflated; recycled rows reuse the holder
        // from the tag.
        if(convertView ==  null){
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_deals, parent, false);
            holder.mTextViewDescription = (FoodPandaTextView)convertView.findViewById(R.id.textViewDescription);
            holder.mTextViewTitle = (FoodPandaTextView)convertView.findViewById(R.id.textViewTitle);
            holder.mImageView = (FPImageView)convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        Deal discount = mDiscounts.get(position);
        // A null description or name hides its view; visibility is set on every bind because
        // recycled rows may carry state from another deal.
        if (discount.getDescription() != null) {
            holder.mTextViewDescription.setText(discount.getDescription());
            holder.mTextViewDescription.setVisibility(View.VISIBLE);
        } else {
            holder.mTextViewDescription.setVisibility(View.GONE);
        }

        if (discount.getName() != null) {
            holder.mTextViewTitle.setText(discount.getName());
            holder.mTextViewTitle.setVisibility(View.VISIBLE);
        } else {
            holder.mTextViewTitle.setVisibility(View.GONE);
        }

        String imagePath = discount.getFileName();
        // The image is requested on every bind, so a recycled row loads the new deal's file rather
        // than keeping the old picture.
        holder.mImageView.loadUrl(imagePath, R.drawable.normal_logo_home);

        return convertView;
    }

    public void setDeals(ArrayList<Deal> discounts) {
        mDiscounts = discounts;
    }

    /**
     * Caches the row's child views so getView skips repeated findViewById calls.
     */
    private class ViewHolder {
        FoodPandaTextView mTextViewTitle;
        FoodPandaTextView mTextViewDescription;
        FPImageView mImageView;
    }


}
