/*
 * Binds review rows: customer name, date, star rating, title and comment. Paging works through
 * addItems, which grows the shared list and refreshes the list view; the list passed in stays
 * owned by the caller.
 */
package wl.mx.chilis.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.data.models.Review;

/**
 * Rows of vendor reviews. New pages are appended to the very list given to the constructor, so its
 * owner can use the list size as the next offset; a null list shows nothing.
 */
public class ReviewsAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * Same instance as the caller's list, never copied or replaced here.
     */
    private final ArrayList<Review> mReviews;

    public ReviewsAdapter(Context context, ArrayList<Review> reviews) {
        mInflater = LayoutInflater.from(context);
        mReviews = reviews;
    }

    /**
     * A null page or a null backing list adds nothing, yet the refresh still happens.
     */
    public void addItems(ArrayList<Review> reviews) {
        if (mReviews != null && reviews != null) {
            mReviews.addAll(reviews);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With a null list getCount is 0, so getItem and getView are not reached for any row.
        return mReviews != null ? mReviews.size() : 0;
    }

    @Override
    public Review getItem(int position) {
        return mReviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.review_list_line, parent, false);
        }
        // The date uses the device locale's default date format, and a review without a date shows
        // empty text.
        Review review = getItem(position);
        ((TextView) convertView.findViewById(R.id.reviewName)).setText(review.getCustomerName());
        ((TextView) convertView.findViewById(R.id.reviewDate)).setText(
                review.getDate() != null ? DateFormat.getDateInstance().format(review.getDate()) : "");
        ((RatingBar) convertView.findViewById(R.id.reviewRating)).setRating(review.getRating());
        ((TextView) convertView.findViewById(R.id.reviewTitle)).setText(review.getTitle());
        ((TextView) convertView.findViewById(R.id.reviewComment)).setText(review.getComment());
        return convertView;
    }
}
