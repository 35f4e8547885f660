/*
 * Collects a rating, a title and a comment in a dialog and posts them with PostReviewRequest for
 * the vendor id given to getInstance. sendReview checks the input and the stored customer data and
 * builds the author name. It sets mIsSending until onResponse or onErrorResponse clears it, so
 * taps during a request send nothing more. A successful response closes the dialog; an error
 * leaves it open with the input kept.
 */
package wl.mx.chilis.android.fragments.restaurant;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.android.volley.VolleyError;

import java.util.TreeMap;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.FPDialogFragment;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.custom.views.FoodPandaButton;
import wl.mx.chilis.android.custom.views.FoodPandaEditText;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.PostReviewRequest;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.Utils;

/**
 * Form for a logged-in customer's review of a vendor: a rating, a title and a comment, posted with
 * the customer's name and id.
 */
public class AddReviewDialogFragment extends FPDialogFragment implements View.OnClickListener, VolleyListener<Void> {

    public static final String TAG = "AddReviewDialogFragment";
    private static final String BUNDLE_VENDOR_ID = "vendor_id";

    /**
     * Read from the arguments, so it survives recreation.
     */
    private int mVendorId;
    private RatingBar mRatingBar;
    private FoodPandaEditText mTitle;
    private FoodPandaEditText mComment;
    /**
     * Not saved in instance state, so it starts false again after recreation.
     */
    private boolean mIsSending;

    public static AddReviewDialogFragment getInstance(int vendorId) {
        AddReviewDialogFragment fragment = new AddReviewDialogFragment();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_VENDOR_ID, vendorId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
        if (getArguments() != null) {
            mVendorId = getArguments().getInt(BUNDLE_VENDOR_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_add_review, container, false);
        ((FoodPandaTextView) view.findViewById(R.id.reviewDialogTitle)).setCustomText(R.string.NEXTGEN_ADD_REVIEW);
        mRatingBar = (RatingBar) view.findViewById(R.id.reviewRating);
        mTitle = (FoodPandaEditText) view.findViewById(R.id.reviewTitle);
        mComment = (FoodPandaEditText) view.findViewById(R.id.reviewComment);
        mTitle.setCustomHint(R.string.NEXTGEN_REVIEW_TITLE);
        mComment.setCustomHint(R.string.NEXTGEN_REVIEW_COMMENT);
        FoodPandaButton cancelButton = (FoodPandaButton) view.findViewById(R.id.buttonCancel);
        cancelButton.setCustomText(R.string.NEXTGEN_CANCEL);
        cancelButton.setOnClickListener(this);
        FoodPandaButton sendButton = (FoodPandaButton) view.findViewById(R.id.buttonOk);
        sendButton.setCustomText(R.string.NEXTGEN_SEND);
        sendButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonCancel:
                dismissAllowingStateLoss();
                break;
            case R.id.buttonOk:
                sendReview();
                break;
            default:
                break;
        }
    }

    /**
     * A rating and a comment are required; the title may stay empty.
     */
    private void sendReview() {
        // Rounds to the nearest whole star: 0.5 becomes 1 and passes, while 0.4 becomes 0 and is
        // rejected.
        int rating = Math.round(mRatingBar.getRating());
        TreeMap<String, String> customer = ConfigurationStore.getCustomerData();
        // A comment of only spaces counts as empty after trim.
        if (rating < 1 || mComment.getText().toString().trim().length() == 0) {
            Utils.showToast(getActivity(), R.string.NEXTGEN_ERROR_REQUIRED_DATA_MISSING);
        } else if (!mIsSending && customer != null) {
            mIsSending = true;
            String name = customer.get("first_name");
            if (customer.get("last_name") != null) {
                // First name A and last name B give "A B"; only a last name gives "B"; only a
                // first name gives "A"; neither gives null.
                name = (name != null ? name + " " : "") + customer.get("last_name");
            }
            // The cast requires the host activity to implement FPLoadingListener. The title and
            // comment are sent untrimmed, and the title may be empty.
            new PostReviewRequest(this, (Listeners.FPLoadingListener) getActivity(), name, customer.get("id"), mVendorId,
                    mTitle.getText().toString(), mComment.getText().toString(), rating).withLoadingForced().start();
        }
    }

    @Override
    public void onResponse(Void response) {
        // Cleared first so a later send is possible. The isAdded check covers a response that
        // arrives after the dialog is gone.
        mIsSending = false;
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The dialog stays open, so the user can press send again.
        mIsSending = false;
    }
}
