/*
 * Base fragment that sets the action bar title, subtitle and background each time it starts. If
 * the activity implements ActionBarFragmentListener, the values are handed to it; otherwise the
 * fragment configures the support ActionBar itself. Subclasses supply getTitle and may override
 * getSubtitle and getActionBarBkg. While started, the fragment can also swap the window's decor
 * background: onActivityCreated remembers the original, onStart applies the custom resource and
 * onStop puts the original back.
 */
package wl.mx.chilis.android.custom.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.callbacks.ActionBarBackground;
import wl.mx.chilis.android.utils.TranslationUtils;

public abstract class ActionBarFragment extends FoodpandaFragment {

    public interface ActionBarFragmentListener {

        public void updateActionBarTitle(String title, String subtitle, ActionBarBackground bkg);

    }

    private ActionBarFragmentListener mListener;
    private Drawable mActivityNormalBkg;
    private int mCustomActivityBkg;
    private boolean mIsProtected = false;
    /**
     * A late-arriving title translation is applied only while the fragment is added and visible
     * and no updateActionBarTitle call is running. A forwarded update passes a null background, so
     * only the title and subtitle change.
     */
    protected TranslationUtils.TranslationListener mTitleListener = new TranslationUtils.TranslationListener() {
        @Override
        public void onStringTranslated(String translatedString) {
            if (isAdded() && isVisible() && !mIsProtected) {
                if (mListener == null) {
                    ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
                    actionBar.setTitle(translatedString);
                } else {
                    mListener.updateActionBarTitle(translatedString, getSubtitle(getActivity()), null);
                }
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Captured once the activity exists, so onStop has something to restore.
        mActivityNormalBkg = getActivity().getWindow().getDecorView().getBackground();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivityNormalBkg = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without a listener, updateActionBarTitle casts the activity to ActionBarActivity, so a
        // host must be one or the other.
        if (activity instanceof ActionBarFragmentListener) {
            mListener = (ActionBarFragmentListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateActionBarTitle();
        // Only a positive id counts as a custom background; the default 0 leaves the window
        // untouched.
        if (mCustomActivityBkg > 0 && getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().getDecorView().setBackgroundResource(mCustomActivityBkg);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onStop() {
        super.onStop();
        // Restores only when an original was captured and a custom background was applied.
        // View.setBackground exists from API 16, so older releases use setBackgroundDrawable.
        if (mActivityNormalBkg != null && mCustomActivityBkg > 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getActivity().getWindow().getDecorView().setBackgroundDrawable(mActivityNormalBkg);
            } else {
                getActivity().getWindow().getDecorView().setBackground(mActivityNormalBkg);
            }
        }
    }

    @SuppressLint("NewApi")
    protected void updateActionBarTitle() {
        // Raised for the whole method, so a translation callback arriving in the meantime is
        // dropped and does not overwrite the title computed here.
        mIsProtected = true;
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        ActionBarBackground background = getActionBarBkg();
        String subTitle = getSubtitle(activity);
        String title = getTitle(activity);
        if (mListener != null) {
            mListener.updateActionBarTitle(title, subTitle, background);
        } else {
            ActionBar actionBar = activity.getSupportActionBar();
            if (background != null) {
                actionBar.setBackgroundDrawable(background.getActionBarBkg(activity));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Window.setStatusBarColor exists from API 21, so older devices keep their
                    // status bar color.
                    getActivity().getWindow().setStatusBarColor(background.getStatusBarColor(activity));
                }
            }
            // A null title leaves the current one in place, while an empty string clears it.
            if (title != null) {
                if (!TextUtils.isEmpty(title)) {
                    actionBar.setTitle(title);
                } else {
                    actionBar.setTitle("just because of the bug");  //  <- set anything as title first
                    actionBar.setTitle(""); //  <- then you can clear title
                }
            }
            actionBar.setSubtitle(subTitle);
        }
        mIsProtected = false;
    }

    protected void setCustomActivityBackgroundResource(int id) {
        mCustomActivityBkg = id;
    }

    public abstract String getTitle(Context context);

    public ActionBarBackground getActionBarBkg() {
        // With -1 as the drawable id, the bar falls back to a ColorDrawable of action_bar_bkg, and
        // the status bar takes action_bar_pressed.
        return new ActionBarBackground(-1, R.color.action_bar_bkg, R.color.action_bar_pressed);
    }

    public String getSubtitle(Context context) {
        return null;
    }
}
