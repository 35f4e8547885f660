/*
 * Lifecycle callbacks set a stopped flag from onSaveInstanceState or onStop until onPostResume;
 * while it is set, SafeTransaction commits and showDialogFragment calls go into queues that
 * handleTransactions replays in order on the next resume. showLoading and hideLoading update the
 * LoadingHandler and then updateLoadingDialog, which shows or hides a non-cancelable progress
 * dialog. A static map counts live instances per activity class, and every stop saves the
 * ConfigurationStore.
 */
package wl.mx.chilis.android.custom.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.HashMap;

import wl.mx.chilis.android.callbacks.ActionBarBackground;
import wl.mx.chilis.android.custom.fragments.ActionBarFragment;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.FragmentData;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.LoadingHandler;
import wl.mx.chilis.android.utils.TranslationUtils;

/**
 * Base of the app's activities: action bar set-up and titles, a blocking loading dialog while a
 * forced loading runs, and fragment transactions and dialogs that wait while the state is saved.
 */
public class FoodPandaActivity extends ActionBarActivity implements Listeners.FPLoadingListener,
        ActionBarFragment.ActionBarFragmentListener {

    /**
     * Live instances per activity class.
     */
    private static final HashMap<String, Integer> sActivitiesCreated = new HashMap<String, Integer>();

    /**
     * Holds the loading state reported through showLoading and hideLoading; updateLoadingDialog
     * reads its forced count and current message.
     */
    protected LoadingHandler                  mLoadingHandler   = new LoadingHandler();

    /**
     * True from onSaveInstanceState or onStop until the next onPostResume; while true nothing is
     * committed or shown directly.
     */
    private boolean                           mIsStopped        = false;
    /**
     * Queued fragment operations of every SafeTransaction committed while stopped, each
     * transaction closed by a null entry.
     */
    private ArrayList<FragmentData>           mTransactions     = new ArrayList<FragmentData>();
    /**
     * Dialogs queued while stopped; they are shown after the queued transactions.
     */
    private ArrayList<FragmentData>           mDialogsQueue     = new ArrayList<FragmentData>();

    private Toolbar                           mToolbar;
    private ProgressDialog                    mLoadingDialog;
    /**
     * Set at the start of onDestroy so updateLoadingDialog creates or shows no dialog during the
     * rest of the teardown.
     */
    private boolean                           mIsDestroyed      = false;

    /**
     * Subclasses return false to get a window without a title, requested in onCreate before any
     * content is set.
     */
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasActionBar()) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // The key is the runtime class name, so each subclass has its own count; a first instance
        // goes from the missing value 0 to 1.
        sActivitiesCreated.put(getClass().getName(), getActivitiesCreated() + 1);
    }

    @Override
    protected void onDestroy() {
        // Mirrors the increment in onCreate, so the count falls back to 0 when the last instance
        // of the class is destroyed.
        sActivitiesCreated.put(getClass().getName(), getActivitiesCreated() - 1);
        // Fragments detaching in super.onDestroy hide their loadings; no dialog may open then.
        mIsDestroyed = true;
        // Dismissed and dropped before super.onDestroy, so no loading dialog stays attached to the
        // destroyed activity.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Number of created and not yet destroyed instances of the calling activity's class.
     */
    protected int getActivitiesCreated() {
        Integer count = sActivitiesCreated.get(getClass().getName());
        return count == null ? 0 : count;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // From here on commits and dialogs are queued until the next resume.
        mIsStopped = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        // Set here too, since onSaveInstanceState is not called on every stop.
        mIsStopped = true;
        // Keeps what the user chose in this country (language, area) for the next start.
        ConfigurationStore.saveConfiguration();
        super.onStop();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        handleTransactions();
    }

    /**
     * Replays what was queued while stopped; a null entry ends one queued SafeTransaction.
     */
    private void handleTransactions() {
        // Cleared first, so the commits below run directly instead of being queued again.
        mIsStopped = false;

        // Example: two queued commits leave [A, B, null, C, null], which gives one transaction
        // with A and B and a second with C; the check after the loop commits any group left
        // without its closing null.
        SafeTransaction transaction = null;
        for (FragmentData data : mTransactions) {
            if (data == null) {
                if (transaction != null) {
                    transaction.commit();
                    transaction = null;
                }
            } else {
                if (transaction == null) {
                    transaction = new SafeTransaction();
                }
                transaction.mDatas.add(data);
            }
        }
        if (transaction != null) {
            transaction.commit();
        }
        // Cleared after the loop; SafeTransaction.commit does not add to this list while
        // mIsStopped is false, so the loop never sees its own additions.
        mTransactions.clear();

        // Dialogs are shown after the queued fragments are committed, in the order they were
        // requested.
        for (FragmentData data : mDialogsQueue) {
            ((DialogFragment) data.fragment).show(getSupportFragmentManager(), data.tag);
        }
        mDialogsQueue.clear();
    }

    /**
     * While stopped the dialog waits in mDialogsQueue with operation 0, which only this queue
     * uses.
     */
    public void showDialogFragment(DialogFragment dialog, String tag) {
        if (mIsStopped) {
            mDialogsQueue.add(new FragmentData(dialog, tag, 0, 0));
        } else {
            dialog.show(getSupportFragmentManager(), tag);
        }
    }

    protected void showFragment(Fragment fragment, String tag, boolean addToBackStack, int containerId) {
        SafeTransaction transaction = new SafeTransaction().replace(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * The Toolbar that serves as action bar: the theme's own one, or else a new one put on top of
     * the content.
     */
    protected Toolbar getActionBarToolbar() {
        if (mToolbar == null) {
            View actionBar = findViewById(android.support.v7.appcompat.R.id.action_bar);
            if (actionBar instanceof Toolbar) {
                mToolbar = (Toolbar) actionBar;
            } else {
                // When the theme has no Toolbar, a new full-width one is inserted as the first
                // child of the content view and made the support action bar.
                mToolbar = new Toolbar(this);
                ((ViewGroup) findViewById(android.R.id.content)).addView(mToolbar, 0,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                setSupportActionBar(mToolbar);
            }
        }
        return mToolbar;
    }

    @Override
    @SuppressLint("NewApi")
    public void updateActionBarTitle(String title, String subTitle, ActionBarBackground bkg) {
        ActionBar actionBar = getSupportActionBar();
        // A null background keeps the current colours; the status bar colour changes only from
        // Lollipop on, where the window API exists.
        if (bkg != null) {
            actionBar.setBackgroundDrawable(bkg.getActionBarBkg(this));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(bkg.getStatusBarColor(this));
            }
        }
        // A null title leaves the current title as it is, while an empty one clears it.
        if (title != null) {
            if (!TextUtils.isEmpty(title)) {
                actionBar.setTitle(title);
            } else {
                actionBar.setTitle("just because of the bug");
                actionBar.setTitle("");
            }
        }
        // The subtitle is always set, so null removes any shown subtitle.
        actionBar.setSubtitle(subTitle);
    }

    @Override
    public void showLoading(boolean forced, int messageId) {
        mLoadingHandler.showLoading(forced, messageId);
        updateLoadingDialog();
    }

    @Override
    public void hideLoading(boolean forced, int messageId) {
        mLoadingHandler.hideLoading(forced, messageId);
        updateLoadingDialog();
    }

    /**
     * Forced loadings block the screen with a dialog showing the current loading message; the
     * others are only counted.
     */
    private void updateLoadingDialog() {
        // The dialog needs at least one forced loading and a live activity; otherwise a showing
        // dialog is dismissed but kept for reuse.
        if (mLoadingHandler.getForcedLoadingCount() > 0 && !isFinishing() && !mIsDestroyed) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new ProgressDialog(this);
                mLoadingDialog.setCancelable(false);
            }
            // A message id of 0 or less leaves the dialog's previous message in place.
            int messageId = mLoadingHandler.getCurrentLoadingMessage();
            if (messageId > 0) {
                mLoadingDialog.setMessage(TranslationUtils.getInstance().loadString(this, null, null, messageId));
            }
            // Calling show only when hidden keeps repeated forced loadings from showing it again.
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        } else if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Collects fragment operations and commits them, or queues them while the state is saved.
     */
    public class SafeTransaction {

        /**
         * Operation codes stored in FragmentData and read back by commit; 0 stays free for the
         * queued dialogs.
         */
        private static final int     ADD              = 1;
        private static final int     REPLACE          = 2;
        private static final int     ATTACH           = 3;
        private static final int     DETACH           = 4;
        private static final int     REMOVE           = 5;
        private static final int     ADD_TO_BACKSTACK = 6;

        private ArrayList<FragmentData> mDatas = new ArrayList<FragmentData>();

        public SafeTransaction add(int contentFrame, Fragment fragment, String tag) {
            mDatas.add(new FragmentData(fragment, tag, contentFrame, ADD));
            return this;
        }

        public SafeTransaction replace(int contentFrame, Fragment fragment) {
            return replace(contentFrame, fragment, null);
        }

        public SafeTransaction replace(int contentFrame, Fragment fragment, String tag) {
            mDatas.add(new FragmentData(fragment, tag, contentFrame, REPLACE));
            return this;
        }

        public SafeTransaction attach(Fragment fragment) {
            mDatas.add(new FragmentData(fragment, null, 0, ATTACH));
            return this;
        }

        public SafeTransaction detach(Fragment fragment) {
            mDatas.add(new FragmentData(fragment, null, 0, DETACH));
            return this;
        }

        public SafeTransaction remove(Fragment fragment) {
            mDatas.add(new FragmentData(fragment, null, 0, REMOVE));
            return this;
        }

        public SafeTransaction addToBackStack(String tag) {
            mDatas.add(new FragmentData(null, tag, 0, ADD_TO_BACKSTACK));
            return this;
        }

        /**
         * Either applies all collected operations as one FragmentTransaction or, while stopped,
         * queues them followed by a null so they replay later as a single transaction.
         */
        public void commit() {
            if (mIsStopped) {
                mTransactions.addAll(mDatas);
                mTransactions.add(null);
            } else {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                for (FragmentData data : mDatas) {
                    Fragment fragment = data.fragment;
                    // An entry without a fragment object but with a fragment class name is
                    // instantiated here with its stored arguments.
                    if (fragment == null && data.fragmentName != null) {
                        fragment = Fragment.instantiate(FoodPandaActivity.this, data.fragmentName, data.params);
                    }
                    // The position of addToBackStack in the list does not matter, since the
                    // FragmentTransaction is added to the back stack as a whole.
                    switch (data.operation) {
                    case ADD:
                        transaction.add(data.contentFrame, fragment, data.tag);
                        break;
                    case REPLACE:
                        transaction.replace(data.contentFrame, fragment, data.tag);
                        break;
                    case ATTACH:
                        transaction.attach(fragment);
                        break;
                    case DETACH:
                        transaction.detach(fragment);
                        break;
                    case REMOVE:
                        transaction.remove(fragment);
                        break;
                    case ADD_TO_BACKSTACK:
                        transaction.addToBackStack(data.tag);
                        break;
                    }
                }
                transaction.commit();
            }
        }
    }
}
