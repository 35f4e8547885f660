/*
 * Shows a vendor's reviews in a dialog list that starts with the reviews passed to getInstance and
 * fetches more pages as the user scrolls to the bottom. The arguments bundle carries the first
 * reviews, the total number of reviews available and the vendor id. onCreate reads them, and
 * onCreateView wires up the list, its loading footer and the back button. onScroll decides when to
 * call loadMore, which sends a GetReviewsRequest, and VendorsResponseListener appends the results
 * through the adapter. mRequestInProgress is set in loadMore and cleared by the listener, and it
 * stops onScroll from starting a second page request while one is open.
 */
package wl.mx.chilis.android.fragments.restaurant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.VolleyError;

import java.text.NumberFormat;
import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.adapters.ReviewsAdapter;
import wl.mx.chilis.android.custom.fragments.FPDialogFragment;
import wl.mx.chilis.android.custom.views.FoodPandaButton;
import wl.mx.chilis.android.data.models.Review;
import wl.mx.chilis.android.data.models.ServerAnswer;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.GetReviewsRequest;

/**
 * Dialog listing the reviews of a vendor, loading more pages while scrolling.
 *
 */
public class ReviewsDialogFragment extends FPDialogFragment implements View.OnClickListener, AbsListView.OnScrollListener {
	private static final String ARGUMENT_REVIEWS_KEY = "reveiws";
	private static final String ARGUMENT_VENDOR_KEY = "vendor_id";
	private static final String ARGUMENT_AVALIBLE_KEY = "avalible_reviews";

	/**
	 * Page size sent with each reviews request, next to the number of reviews already held.
	 */
	public static final int LIMIT = 10;

	public static final String TAG = "ReviewsDialogFragment";

	private ListView mListView;
	private ArrayList<Review> mReviews;
	private ReviewsAdapter mAdapter;
	private View mFooter;
	/**
	 * Total reviews available for this vendor. onScroll compares it with mReviews.size() to choose
	 * between requesting another page and dropping the footer.
	 */
	private int mAvalibleCount;
	/**
	 * Raised by loadMore and lowered by VendorsResponseListener. It is the only guard against
	 * repeated requests, since onScroll keeps firing while the list end is visible.
	 */
	boolean mRequestInProgress = false;
	private int mVendorId;

	public static ReviewsDialogFragment getInstance(ArrayList<Review> reviews, int availableReviewsCount, int vendorId) {
		ReviewsDialogFragment fragment = new ReviewsDialogFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList(ARGUMENT_REVIEWS_KEY, reviews);
		args.putInt(ARGUMENT_AVALIBLE_KEY, availableReviewsCount);
		args.putInt(ARGUMENT_VENDOR_KEY, vendorId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, getTheme());
		// This list is handed to ReviewsAdapter in onCreateView, and its size is both the count
		// loadMore sends and the value onScroll compares with mAvalibleCount.
		mReviews = getArguments().getParcelableArrayList(ARGUMENT_REVIEWS_KEY);
		mAvalibleCount = getArguments().getInt(ARGUMENT_AVALIBLE_KEY);
		mVendorId = getArguments().getInt(ARGUMENT_VENDOR_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_reviews, null);

		mListView = (ListView) view.findViewById(R.id.listViewReviews);
		FoodPandaButton buttonBack = (FoodPandaButton) view.findViewById(R.id.buttonBack);
		// The button label shows the total count formatted for the default locale, e.g. 1234
		// becomes "1,234" in an English locale.
		buttonBack.setCustomText(R.string.NEXTGEN_X_REVIEWS, NumberFormat.getNumberInstance().format(mAvalibleCount));
		buttonBack.setOnClickListener(this);
		mAdapter = new ReviewsAdapter(getActivity(), mReviews);
		mFooter = inflater.inflate(R.layout.restaurant_list_loader, mListView, false);
		// The footer is added before setAdapter and is not selectable. It shows while more reviews
		// can be loaded, and onScroll removes it once the list holds every available review.
		mListView.addFooterView(mFooter, null, false);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonBack:
			dismiss();
			break;
		default:
			break;
		}
	}

	public void loadMore() {
		mRequestInProgress = true;
		// Sends LIMIT together with the current list size, e.g. 10 and 10 after the first full
		// page has been shown.
		GetReviewsRequest request = new GetReviewsRequest(mVendorId, LIMIT, mReviews.size(), null,
				new VendorsResponseListener());
		request.start();

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True once the last visible row reaches the total count, which includes the footer, e.g.
		// first 5 plus 6 visible against 11 total gives 11 >= 11.
		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
		if (loadMore) {
			if (mAvalibleCount > mReviews.size()) {
				if (!mRequestInProgress) {
					loadMore();
				}
			}
			else {
				// Every available review is already in the list, so the loading footer is taken
				// away.
				mListView.removeFooterView(mFooter);
			}
		}
	}

	/**
	 * Handles page responses: a non-empty list is appended and the list view refreshed before the
	 * in-progress flag is cleared. An error only clears the flag, so the next scroll to the end
	 * tries again.
	 */
	private class VendorsResponseListener implements VolleyListener<ServerAnswer<Review>> {

		@Override
		public void onResponse(ServerAnswer<Review> data) {
			if (data != null && data.getDataList() != null && data.getDataList().size() > 0) {
				mAdapter.addItems(data.getDataList());
				mAdapter.notifyDataSetChanged();
				mRequestInProgress = false;
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			mRequestInProgress = false;
		}

	}

	@Override
	protected String getScreenName() {
		return "Restaurant Reviews Screen";
	}

}
