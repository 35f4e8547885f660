/*
 * Shows one pop-up for a pushed voucher, with its text taken from the voucher's pop-up fields or
 * else from its description. The static entry point keeps the current dialog in a static field. It
 * creates and shows a new dialog only when that field is empty or its dialog is not both added and
 * visible. onDismiss clears the field so a later call can show again. The voucher reaches the
 * fragment through its arguments bundle, which onCreate reads before onCreateView fills the
 * layout.
 */
package wl.mx.chilis.android.fragments.vouchers;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.activities.FoodPandaActivity;
import wl.mx.chilis.android.custom.fragments.FPDialogFragment;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.data.models.PushVoucher;

public class NewVoucherDialogFragment extends FPDialogFragment implements View.OnClickListener {

    private static final String BUNDLE_VOUCHER = "voucher";

    /**
     * Set each time showNewVoucherDialog shows a dialog and reset to null in onDismiss, so it
     * refers to the pop-up that may still be on screen.
     */
    private static NewVoucherDialogFragment mInstance;

    private PushVoucher mVoucher;

    public static void showNewVoucherDialog(PushVoucher voucher, FoodPandaActivity activity, String tag) {
        // If the held dialog is both added and visible, this voucher is not shown at all; it is
        // neither queued nor swapped into the open dialog.
        if (mInstance == null || !mInstance.isVisible() || !mInstance.isAdded()) {
            mInstance = getInstance(voucher);
            activity.showDialogFragment(mInstance, tag);
        }
    }

    /**
     * The voucher travels in the arguments bundle so it is still available if the system recreates
     * the fragment.
     */
    private static NewVoucherDialogFragment getInstance(PushVoucher voucher) {
        NewVoucherDialogFragment instance = new NewVoucherDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_VOUCHER, voucher);
        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());

        // Without arguments there is no voucher to display, so the dialog closes itself; the
        // state-loss variant lets this run even after state has been saved.
        if (getArguments() != null) {
            mVoucher = getArguments().getParcelable(BUNDLE_VOUCHER);
        } else {
            dismissAllowingStateLoss();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_voucher_dialog, container, false);
        view.findViewById(R.id.close).setOnClickListener(this);

        if (mVoucher != null) {
            FoodPandaTextView voucherTV = (FoodPandaTextView) view.findViewById(R.id.voucherText);
            // A null popUpText falls back to the description, while an empty popUpText is still
            // shown as is.
            if (mVoucher.popUpText == null) {
                voucherTV.setText(mVoucher.description);
            } else {
                voucherTV.setText(mVoucher.popUpText);
            }

            // The layout's default title stays when popUpTitle is null.
            if (mVoucher.popUpTitle != null) {
                FoodPandaTextView title = (FoodPandaTextView) view.findViewById(R.id.title);
                title.setText(mVoucher.popUpTitle);
            }
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the shared reference here is what lets the next showNewVoucherDialog call
        // create a fresh dialog.
        super.onDismiss(dialog);
        mInstance = null;
    }
}
