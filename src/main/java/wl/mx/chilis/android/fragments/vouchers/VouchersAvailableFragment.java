/*
 * Lists the vouchers from VoucherUtils.getVouchers in a dialog, one inflated row each with code,
 * description and expiry. A caller preselects either a voucher object or just a code, and onCreate
 * resolves a code to the matching voucher in the loaded list. In checkout mode each row shows a
 * radio button for the selection and reacts to taps. A tap makes that voucher current and passes
 * it to a VoucherListener found on the parent fragment or host activity. With no listener it
 * copies the code and description to the clipboard, then closes. Outside checkout the radio
 * buttons are hidden and rows get no click handler.
 */
package wl.mx.chilis.android.fragments.vouchers;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.DateFormat;
import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.FPDialogFragment;
import wl.mx.chilis.android.custom.views.FPRadioButton;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.data.models.PushVoucher;
import wl.mx.chilis.android.utils.vouchers.VoucherUtils;

public class VouchersAvailableFragment extends FPDialogFragment implements View.OnClickListener {

    private static final String BUNDLE_IS_IN_CHECKOUT = "is_in_checkout";
    private static final String BUNDLE_SELECTED_VOUCHER = "selected_voucher";
    private static final String BUNDLE_SELECTED_VOUCHER_CODE = "selected_voucher_code";

    /**
     * Filled on first use by getItems and reused afterwards, so onCreate and addVouchers work on
     * the same list.
     */
    private ArrayList<PushVoucher> mVouchers;

    private boolean mIsInCheckout;

    /**
     * Stays null when neither the parent fragment nor the activity implements VoucherListener,
     * which switches notifyListener to the clipboard path.
     */
    private VoucherListener mListener;

    /**
     * The selected voucher: passed in directly, looked up by code in onCreate, or replaced by a
     * row tap.
     */
    private PushVoucher mCurrentItem;

    public static VouchersAvailableFragment getInstance(PushVoucher selectedVoucher, boolean isInCheckout) {
        VouchersAvailableFragment instance = new VouchersAvailableFragment();
        Bundle bundle = new Bundle();

        bundle.putParcelable(BUNDLE_SELECTED_VOUCHER, selectedVoucher);
        bundle.putBoolean(BUNDLE_IS_IN_CHECKOUT, isInCheckout);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Only the code key is written here, so the parcelable read in onCreate yields null and the
     * code lookup runs.
     */
    public static VouchersAvailableFragment getInstance(String selectedVoucher, boolean isInCheckout) {
        VouchersAvailableFragment instance = new VouchersAvailableFragment();
        Bundle bundle = new Bundle();

        bundle.putString(BUNDLE_SELECTED_VOUCHER_CODE, selectedVoucher);
        bundle.putBoolean(BUNDLE_IS_IN_CHECKOUT, isInCheckout);

        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment is checked first, so a dialog nested in a listening fragment reports
        // there even if the activity also listens.
        if (getParentFragment() instanceof VoucherListener) {
            mListener = (VoucherListener) this.getParentFragment();
        } else if (activity instanceof VoucherListener) {
            mListener = (VoucherListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());

        if (getArguments() != null) {
            // Called only to load mVouchers; the returned list is not used on this line.
            getItems();
            mIsInCheckout = getArguments().getBoolean(BUNDLE_IS_IN_CHECKOUT);
            mCurrentItem = getArguments().getParcelable(BUNDLE_SELECTED_VOUCHER);

            // The code lookup runs only when no voucher object was passed. The first voucher with
            // an equal code wins; if none matches, mCurrentItem stays null and no row starts
            // checked.
            if (mCurrentItem == null) {
                String voucherCode = getArguments().getString(BUNDLE_SELECTED_VOUCHER_CODE);
                if (voucherCode != null) {
                    for (PushVoucher voucher : getItems()) {
                        if (TextUtils.equals(voucherCode, voucher.code)) {
                            mCurrentItem = voucher;
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.vouchers_list, container, false);
        ViewGroup voucherLayout = (ViewGroup) v.findViewById(R.id.voucherLayout);
        addVouchers(inflater, voucherLayout);

        return v;
    }

    private void setTextView(String text, int id, View parent) {
        FoodPandaTextView foodPandaTextView = (FoodPandaTextView) parent.findViewById(id);

        // TextUtils.isEmpty treats null and "" alike, so a voucher without that field hides the
        // view instead of showing a blank line.
        if (TextUtils.isEmpty(text)) {
            foodPandaTextView.setVisibility(View.GONE);
        } else {
            foodPandaTextView.setText(text);
            foodPandaTextView.setVisibility(View.VISIBLE);
        }
    }

    private void setVoucherTexts(View container, PushVoucher voucher, DateFormat format) {
        setTextView(voucher.code, R.id.voucherCode, container);
        setTextView(voucher.description, R.id.voucherText, container);

        FoodPandaTextView voucherDateTV = (FoodPandaTextView) container.findViewById(R.id.voucherDate);
        // A voucher with no expiration date hides the date view; otherwise the date is put into
        // the NEXTGEN_EXPIRATION_DATE string.
        if (voucher.getExpirationAsDate() != null) {
            String voucherDateString = format.format(voucher.getExpirationAsDate());
            voucherDateTV.setCustomText(R.string.NEXTGEN_EXPIRATION_DATE, voucherDateString);
        } else {
            voucherDateTV.setVisibility(View.GONE);
        }
    }


    private void setupVoucherLineCheckout(View container, PushVoucher voucher) {
        FPRadioButton radioButton = (FPRadioButton) container.findViewById(R.id.voucherRadio);

        // Matching is by code rather than by object identity, so a voucher passed in from
        // elsewhere still checks the row with the same code.
        if (mCurrentItem != null && TextUtils.equals(voucher.code, mCurrentItem.code)) {
            radioButton.setChecked(true);
        } else {
            radioButton.setChecked(false);
        }

        // The tag carries the row's voucher so onClick can recover it; onClick only acts on views
        // whose id is R.id.voucher.
        container.setOnClickListener(this);
        container.setTag(voucher);
    }

    private void setupVoucherLineNormal(View container, PushVoucher voucher, int count) {
        FPRadioButton radioButton = (FPRadioButton) container.findViewById(R.id.voucherRadio);
        // Rows outside checkout are display-only: the radio is hidden and no click listener is
        // set.
        radioButton.setVisibility(View.GONE);
    }

    private void addVouchers(LayoutInflater inflater, ViewGroup voucherLayout) {
        // One formatter, using the default locale's date-and-time style, is shared by every row.
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        int count = 0;

        for (PushVoucher voucher : getItems()) {
            View container = inflater.inflate(R.layout.voucher_list_item, voucherLayout, false);

            setVoucherTexts(container, voucher, dateFormat);

            if (mIsInCheckout) {
                setupVoucherLineCheckout(container, voucher);
            } else {
                setupVoucherLineNormal(container, voucher, count++);
            }

            voucherLayout.addView(container);
        }
    }

    /**
     * With a listener present the selection always goes to it and the clipboard is untouched;
     * without one, the copy happens only for a non-null selection.
     */
    private void notifyListener() {
        if (mListener != null) {
            mListener.onItemSelected(mCurrentItem);
        } else if (mCurrentItem != null) {
            VoucherUtils.saveToClipboard(mCurrentItem.code, mCurrentItem.description);
        }
    }

    private ArrayList<PushVoucher> getItems() {
        if (mVouchers == null) {
            mVouchers = VoucherUtils.getVouchers();
        }

        return mVouchers;
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voucher:
                // The selection is stored before notifying, so the listener or clipboard receives
                // the tapped voucher, and the dialog closes only afterwards.
                mCurrentItem = (PushVoucher) v.getTag();
                notifyListener();
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    /**
     * Implemented by the parent fragment or host activity to receive the voucher tapped in
     * checkout mode.
     */
    public interface VoucherListener {
        void onItemSelected(PushVoucher voucher);
    }
}
