/*
 * Shows a full-screen prompt asking the user to update the app, built from a data map that says an
 * update is forced or only suggested. showUpdateDialogIfNeeded gets the update kind from
 * DeviceUtils and adds the dialog under TAG with that kind in its arguments. onCreate reads the
 * kind back, and onCreateView turns it into mIsForceUpdate and hides the skip row for a forced
 * update. When the dialog closes, onDismiss reports the flag to the listener picked in onAttach,
 * or finishes the host activity for a forced update when there is no listener.
 */
package wl.mx.chilis.android.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;

import wl.mx.chilis.android.FoodpandaApplication;
import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.activities.FoodPandaActivity;
import wl.mx.chilis.android.custom.fragments.FPDialogFragment;
import wl.mx.chilis.android.custom.views.FoodPandaButton;
import wl.mx.chilis.android.utils.DeviceUtils;
import wl.mx.chilis.android.utils.RateAppUtils;

public class UpdateDialog extends FPDialogFragment implements View.OnClickListener {

    public static final String TAG = "update_dialog_tag";
    public static final String BUNDLE_UPDATE = "update_param";

    /**
     * Raw update kind from the arguments; "force_update" and "should_update" (any case) are the
     * values onCreateView acts on.
     */
    private String mUpdate;
    /**
     * Set only in onCreateView, so it stays false until the view exists or when mUpdate is null or
     * unrecognised.
     */
    private boolean mIsForceUpdate;
    private UpdateDialogListener mListener;
    public interface UpdateDialogListener {
        public void updateDialogClosed(boolean isForceUpdate);
    }

    // PUBLIC STATICS -------------------------------------------------------------------------------------------------
    public static boolean showUpdateDialogIfNeeded(final HashMap<String, String> data, final FoodPandaActivity activity) {
        // Returns false for null inputs, for a null update kind, or when a dialog with TAG is
        // already in the fragment manager, so repeated calls never stack two prompts.
        if (data != null && activity != null) {
            // get update
            String update = DeviceUtils.getShouldForceUpdate(data);
            if (update != null) {
                Fragment updateDialog = activity.getSupportFragmentManager().findFragmentByTag(TAG);
                if (updateDialog == null) {
                    UpdateDialog dialog = new UpdateDialog();
                    dialog.setArguments(UpdateDialog.getBundle(update));
                    activity.showDialogFragment(dialog, TAG);
                    return true;
                }
            }
        }
        return false;
    }

    // FRAGMENT LIFECYCLE ---------------------------------------------------------------------------------------------

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // A parent fragment listener wins over the activity; if neither implements the interface,
        // mListener stays null and onDismiss falls back to finishing the activity.
        if (getParentFragment() instanceof UpdateDialogListener) {
            mListener = (UpdateDialogListener) getParentFragment();
        } else if (activity instanceof UpdateDialogListener) {
            mListener = (UpdateDialogListener) activity;
        }
    }

    public static Bundle getBundle(final String updateMap) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_UPDATE, updateMap);
        return bundle;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowsDialog(true);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        if (getArguments() != null) {
            mUpdate = getArguments().getString(BUNDLE_UPDATE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_foce_update, container, false);
        Button download = (FoodPandaButton) view.findViewById(R.id.buttonDownload);
        download.setOnClickListener(this);
        Button skip = (FoodPandaButton) view.findViewById(R.id.buttonSkip);
        skip.setOnClickListener(this);
        View skipLayout = (LinearLayout) view.findViewById(R.id.skipLayout);
        // An unknown kind leaves mIsForceUpdate false and the skip row as the layout defines it.
        if (mUpdate != null) {
            if (mUpdate.equalsIgnoreCase("force_update")) {
                mIsForceUpdate = true;
                skipLayout.setVisibility(View.GONE);
            } else if (mUpdate.equalsIgnoreCase("should_update")) {
                mIsForceUpdate = false;
                skipLayout.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // With a listener present, finishing the activity is left to the listener, even for a
        // forced update.
        if (mListener != null) {
            mListener.updateDialogClosed(mIsForceUpdate);
        } else if (mIsForceUpdate && getActivity() != null) {
            // close the activity because this dialog is blocking the app
            getActivity().finish();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.buttonDownload:
                // The app's own package name is passed to the shop helper, and the activity is
                // then finished whether or not the update happens.
                RateAppUtils.showAppInShop(FoodpandaApplication.getAppContext().getPackageName(), getActivity());
                getActivity().finish();
                break;
            case R.id.buttonSkip:
                // dismiss() runs onDismiss, which reports false here because the skip row is only
                // visible when the update is not forced.
                dismiss();
                break;
        }
    }
}
