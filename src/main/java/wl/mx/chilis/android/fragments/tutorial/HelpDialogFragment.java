/*
 * Shows a help dialog whose text depends on the key given to showHelpDialogIfNeeded, and records
 * that key in SharedPreferencesData so later calls skip it. The key travels in the arguments.
 * onCreateView picks the filter text for FILTER_KEY and the basket text for any other key,
 * including a missing one.
 */
package wl.mx.chilis.android.fragments.tutorial;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.FPDialogFragment;
import wl.mx.chilis.android.custom.fragments.FoodpandaFragment;
import wl.mx.chilis.android.custom.views.FoodPandaButton;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;

/**
 * One-time tutorial hint: shown the first time its key is asked for, never again after.
 */
public class HelpDialogFragment extends FPDialogFragment implements View.OnClickListener {

    /**
     * Each key is tracked separately, so the basket and filter hints are each shown once on their
     * own.
     */
    public static final String BASKET_KEY = "tutorial_basket";
    public static final String FILTER_KEY = "tutorial_filter";

    private static final String TAG = "HelpDialogFragment";
    private static final String BUNDLE_KEY = "key";

    public static void showHelpDialogIfNeeded(String key, FoodpandaFragment host) {
        // A null host does nothing and does not mark the key as shown.
        if (host != null && !SharedPreferencesData.wasTutorialShown(key)) {
            HelpDialogFragment dialog = new HelpDialogFragment();
            Bundle args = new Bundle();
            args.putString(BUNDLE_KEY, key);
            dialog.setArguments(args);
            // Added to the host's child fragment manager, so the dialog belongs to that fragment.
            host.showDialogFragment(dialog, TAG, host.getChildFragmentManager());
            // Marked when the dialog is requested, not when it is closed, so any later call skips
            // it even if the user never pressed OK.
            SharedPreferencesData.setTutorialShown(key);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_help, container, false);
        String key = getArguments() != null ? getArguments().getString(BUNDLE_KEY) : null;
        ((FoodPandaTextView) view.findViewById(R.id.helpText)).setCustomText(
                FILTER_KEY.equals(key) ? R.string.NEXTGEN_HELP_FILTER : R.string.NEXTGEN_HELP_BASKET);
        FoodPandaButton okButton = (FoodPandaButton) view.findViewById(R.id.buttonOk);
        okButton.setCustomText(R.string.NEXTGEN_OK);
        okButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonOk) {
            dismissAllowingStateLoss();
        }
    }
}
