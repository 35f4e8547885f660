/*
 * Base class for dialogs that show a shared header above a body view supplied by each subclass.
 * onCreate puts a header fragment into the child fragment manager, built from the title, subtitle
 * and search hooks. onCreateView wraps the subclass body in a common layout. The loading state is
 * kept in a field so it can be set before the header exists, and onResume pushes it to the header.
 * The back key pops the child back stack before the dialog itself would close.
 */
package wl.mx.chilis.android.custom.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.fragments.pickers.area.ItemPickerHeaderFragment;
import wl.mx.chilis.android.fragments.pickers.area.ItemPickerHeaderSearchFragment;

public abstract class FoodpandaDialogWithHeader extends FPDialogFragment implements Listeners.FPLoadingListener,
                DialogInterface.OnKeyListener, ItemPickerHeaderSearchFragment.ItemPickerFragmentListener {

    /**
     * Argument key for a boolean that makes the header start with its loading indicator shown.
     */
    protected static final String SHOW_LOADING_INITIALLY_BUNDLE = "show_loading";

    /**
     * The last requested loading state. onAttach seeds it from the arguments, and the loading
     * methods update it, so onResume can restore it on the header.
     */
    private boolean                mIsShowLoading = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getArguments() != null) {
            // Missing arguments leave the default of false, and a missing key also reads as false.
            mIsShowLoading = getArguments().getBoolean(SHOW_LOADING_INITIALLY_BUNDLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getDialog() is null when the fragment is embedded instead of shown as a dialog, so no
        // key listener is set in that case.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());

        // After recreation the child fragment manager restores the header itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fr = ItemPickerHeaderFragment.getInstance(getTitleAsString(), getTitleAsIntResource(),
                            getSubTitleResource(), isSearchAllowed());
            // The tag must match the one getHeaderFragment looks up, or loading changes will never
            // reach the header.
            addInnerFragment(R.id.headerLayout, fr, false, "ItemPickerHeaderFragment");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The body view is appended after the header container that the base layout provides.
        ViewGroup baseView = (ViewGroup) inflater.inflate(R.layout.dialog_with_header, container, false);
        View normalView = getNormalView(inflater, baseView, savedInstanceState);
        // A ViewGroup refuses a child that already has a parent, so a body view the subclass
        // attached to baseView or elsewhere is detached first.
        if (normalView.getParent() != null) {
            ((ViewGroup) normalView.getParent()).removeView(normalView);
        }
        baseView.addView(normalView);

        return baseView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the stored state, so a showLoading call made before the header existed still
        // takes effect once the dialog resumes.
        if (mIsShowLoading) {
            showLoading(false, 0);
        } else {
            hideLoading(false, 0);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean handled = false;

        // Acts only on key release, so the press and release of one back tap are not both handled.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && isVisible()) {
            // The event is consumed whenever the child stack has entries, even when stopped
            // prevents the pop. The dialog closes on back only once the stack is empty.
            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                if (!isStopped()) {
                    getChildFragmentManager().popBackStackImmediate();
                }
                handled = true;
            }
        }

        return handled;
    }

    public abstract int getType();

    protected abstract View getNormalView(LayoutInflater inflater, ViewGroup baseView, Bundle savedInstanceState);

    protected abstract String getTitleAsString();

    protected abstract int getTitleAsIntResource();

    /**
     * The header receives -1 unless a subclass overrides this.
     */
    protected int getSubTitleResource() {
        return -1;
    }

    protected boolean isSearchAllowed() {
        return true;
    }

    @Override
    public void showLoading(boolean forced, int messageId) {

        // Null until the header fragment has been added, in which case only the field is updated.
        ItemPickerHeaderFragment fr = getHeaderFragment();
        if (fr != null) {
            fr.setLoadingVisibility(true);
        }

        mIsShowLoading = true;
    }

    @Override
    public void hideLoading(boolean forced, int messageId) {
        ItemPickerHeaderFragment fr = getHeaderFragment();
        if (fr != null) {
            fr.setLoadingVisibility(false);
        }

        mIsShowLoading = false;
    }

    private ItemPickerHeaderFragment getHeaderFragment() {
        return (ItemPickerHeaderFragment) getChildFragmentManager().findFragmentByTag(
                        "ItemPickerHeaderFragment");
    }

    /**
     * Returns the id of the parent view, or 0 for a null view. A non-null view must already have a
     * ViewGroup parent.
     */
    protected int getContainerId(View rootView) {
        int containerId = 0;

        if (rootView != null) {
            containerId = ((ViewGroup) rootView.getParent()).getId();
        }

        return containerId;
    }

}
