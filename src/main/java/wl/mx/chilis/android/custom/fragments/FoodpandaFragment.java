/*
 * Base fragment that defers fragment transactions and dialogs while it is stopped and replays them
 * on resume. SafeTransaction records operations as data. commit either applies them at once or
 * queues them in mTransactions, with a null entry ending each batch, and handleTransactions
 * replays the queue. Loading requests go both to the host activity and to a local counter, and
 * onDetach uses the counter to hide any loading still showing. Network requests are tagged with
 * the class name so they can be cancelled together on detach.
 */
package wl.mx.chilis.android.custom.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.TreeMap;

import wl.mx.chilis.android.analytics.TrackingMaster;
import wl.mx.chilis.android.callbacks.AuthenticationEvent;
import wl.mx.chilis.android.data.models.FragmentData;
import wl.mx.chilis.android.data.models.NavigationActionContext;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.LoadingHandler;
import wl.mx.chilis.android.utils.Utils;

@Instrumented
public abstract class FoodpandaFragment extends Fragment implements Listeners.FPLoadingListener, TraceFieldInterface {

    /**
     * Counts outstanding showLoading calls so onDetach can hide exactly as many as are still
     * shown.
     */
    private LoadingHandler                    mLoadingHandler       = new LoadingHandler();

    private Listeners.FPLoadingListener       mLoadingListener;
    /**
     * Starts true, so every commit and dialog before the first onResume is queued.
     * onSaveInstanceState and onDetach set it back to true.
     */
    private boolean                           mIsStopped            = true;

    /**
     * Dialogs requested while stopped, shown in order after the queued transactions on resume.
     */
    private ArrayList<FragmentDialogData>     mFragmentDialogsQueue = new ArrayList<FragmentDialogData>();
    /**
     * Queued operations from stopped commits. Each committed batch ends with a null entry, which
     * handleTransactions uses as a batch boundary.
     */
    private ArrayList<FragmentData>           mTransactions         = new ArrayList<FragmentData>();

    /**
     * One pending replacement, kept when no container id was known yet. A later call overwrites an
     * earlier one, and onViewCreated replays it.
     */
    private Fragment                          mFragment;
    private String                            mTag;
    private boolean                           mAddToBackStack;

    /**
     * Id of the view that holds this fragment's view, used as the default target for
     * replaceFragment. Zero means not yet known.
     */
    protected int                             mHolderViewId;

    protected NavigationActionContext         mNavigationContext;

    protected abstract String getScreenName();

    @Override
    public void onStart() {
        // The monitor is notified before the superclass runs.
        ApplicationStateMonitor.getInstance().activityStarted();
        super.onStart();

        if (getScreenName() != null) {
            TrackingMaster.trackScreen(getScreenName());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement the loading listener interface, or this cast throws
        // ClassCastException.
        mLoadingListener = (Listeners.FPLoadingListener) activity;

        // checking new navigation context from activity
        if (activity.getIntent().getExtras() != null) {
            mNavigationContext = (NavigationActionContext) activity.getIntent().getExtras()
                            .get("navigation_action_context");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The pending replacement is replayed only when this id is non-zero. Otherwise
        // replaceFragment stores it again for a later call.
        mHolderViewId = getContainerId(view);
        if (mFragment != null) {
            replaceFragment(mFragment, mTag, mAddToBackStack);

            mFragment = null;
            mTag = null;
            mAddToBackStack = false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mIsStopped = true;

        // Each pass passes the current forced flag and message to the activity, then pops one
        // entry from the handler. The loop ends only because the handler's hideLoading lowers the
        // count.
        if (mLoadingHandler.getCurrentLoadingCount() > 0) {
            while (mLoadingHandler.getCurrentLoadingCount() > 0) {
                boolean forced = mLoadingHandler.getForcedLoadingCount() > 0;
                int messageId = mLoadingHandler.getCurrentLoadingMessage();

                mLoadingListener.hideLoading(forced, mLoadingHandler.getCurrentLoadingMessage());
                mLoadingHandler.hideLoading(forced, messageId);
            }
        }

        // Cancels requests that startLocalRequest tagged with this class name.
        cancelLocalRequests();

        mLoadingListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Set before the superclass saves state, since a transaction committed after saving state
        // throws IllegalStateException. Later commits are queued until onResume.
        mIsStopped = true;
        super.onSaveInstanceState(outState);
    }

    /**
     * Clears the stopped flag first, so the commits below run at once and are not queued again.
     * Example: a stopped replaceFragment with back stack leaves [REPLACE, ADD_TO_BACKSTACK, null].
     * Both entries go into one transaction, which is committed at the null.
     */
    private void handleTransactions() {
        mIsStopped = false;

        if (mTransactions.size() > 0) {

            SafeTransaction safeTranaction = null;

            for (FragmentData tr : mTransactions) {

                // The null marks the end of one commit() call, so its operations stay in one real
                // transaction.
                if (tr == null) { // we hit separator

                    if (safeTranaction != null) {
                        safeTranaction.commit();
                        safeTranaction = null;
                    }

                } else { // transaction

                    // The manager is chosen by the first entry of a batch. All entries of a batch
                    // come from one SafeTransaction, so they share one manager.
                    if (safeTranaction == null) {
                        FragmentManager fm = getFragmentManager();
                        if (tr.isUsingChildManager) {
                            fm = getChildFragmentManager();
                        }

                        safeTranaction = new SafeTransaction(fm);
                    }

                    safeTranaction.mDatas.add(tr);
                }
            }

            // Covers a trailing batch with no separator.
            if (safeTranaction != null) {
                safeTranaction.commit();
            }

        }
        mTransactions.clear();

        // Dialogs are shown after the transactions, so a dialog queued for the child manager finds
        // its fragments already committed.
        if (mFragmentDialogsQueue.size() > 0) {
            for (FragmentDialogData fd : mFragmentDialogsQueue) {
                if (fd.mDialogFragment != null) {
                    FragmentManager fm = fd.mIsUsingChildManager ? getChildFragmentManager() : getFragmentManager();
                    fd.mDialogFragment.show(fm, fd.mTag);
                }
            }
        }
        mFragmentDialogsQueue.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        mIsStopped = false;

        handleTransactions();
    }

    @Override
    public void onStop() {
        ApplicationStateMonitor.getInstance().activityStopped();
        super.onStop();

        // Workaround for hiding keyboards
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mNavigationContext = null;
    }

    /**
     * onAttach reads this extra, so removing it keeps fragments attached later to the same
     * activity from receiving the same context again.
     */
    public void removeNavigationContext() {
        if (getActivity() != null && getActivity().getIntent().getExtras() != null) {
            getActivity().getIntent().removeExtra("navigation_action_context");
        }
    }

    /**
     * Returns 0 when the view or its parent is missing. replaceFragment treats 0 as the signal to
     * defer.
     */
    protected int getContainerId(View rootView) {
        int containerId = 0;

        if (rootView != null && rootView.getParent() != null) {
            containerId = ((ViewGroup) rootView.getParent()).getId();
        }

        return containerId;
    }

    /**
     * The activity is told before the local count grows. After detach only the count changes.
     */
    @Override
    public void showLoading(boolean forced, int messageId) {
        if (mLoadingListener != null) {
            mLoadingListener.showLoading(forced, messageId);
        }
        mLoadingHandler.showLoading(forced, messageId);
    }

    /**
     * The count shrinks first. The activity is told only while attached.
     */
    @Override
    public void hideLoading(boolean forced, int messageId) {
        mLoadingHandler.hideLoading(forced, messageId);
        if (mLoadingListener != null) {
            mLoadingListener.hideLoading(forced, messageId);
        }
    }

    /**
     * firstLogin must be computed before saving, since saving makes stored customer data non-null.
     * The login is tracked only when none was stored before, but the authentication event is
     * always posted.
     */
    public void doLogin(String source, TreeMap<String, String> customerData) {
        boolean firstLogin = ConfigurationStore.getCustomerData() == null;
        ConfigurationStore.saveCustomerData(customerData);
        if (firstLogin) {
            TrackingMaster.trackLogin(customerData, source);
        }

        EventBus.getDefault().post(new AuthenticationEvent());
    }

    protected void replaceFragment(Fragment fragment, boolean addToBackStack) {
        replaceFragment(fragment, null, addToBackStack);
    }

    protected void replaceFragment(int contentFrame, Fragment fragment, boolean addToBackStack) {
        replaceFragment(contentFrame, fragment, null, addToBackStack);
    }

    protected void replaceFragment(int contentFrame, Fragment fragment, String tag, boolean addToBackStack) {
        if (getFragmentManager() != null) {
            SafeTransaction transaction = new SafeTransaction(getFragmentManager());
            if (tag != null) {
                transaction.replace(contentFrame, fragment, tag);
            } else {
                transaction.replace(contentFrame, fragment);
            }

            if (addToBackStack) {
                transaction.addToBackStack(null);
            }

            transaction.commit();
        }
    }

    /**
     * With no known container the replacement is deferred to onViewCreated rather than committed
     * against id 0.
     */
    protected void replaceFragment(Fragment fragment, String tag, boolean addToBackStack) {
        if (mHolderViewId == 0) {
            mHolderViewId = getContainerId(getView());
        }

        if (mHolderViewId > 0) {
            replaceFragment(mHolderViewId, fragment, tag, addToBackStack);
        } else {
            mFragment = fragment;
            mTag = tag;
            mAddToBackStack = addToBackStack;
        }
    }

    protected void addInnerFragment(int contentFrame, Fragment fragment, boolean addToBackStack) {
        addInnerFragment(contentFrame, fragment, addToBackStack, null);
    }

    /**
     * Uses replace on the child manager, so whatever the frame held before is removed.
     */
    protected void addInnerFragment(int contentFrame, Fragment fragment, boolean addToBackStack, String tag) {
        SafeTransaction transaction = new SafeTransaction(getChildFragmentManager());
        transaction.replace(contentFrame, fragment, tag);

        if (addToBackStack) {
            transaction.addToBackStack(null);
        }

        transaction.commit();
    }

    public String getCurrentScreen() {
        return getScreenName();
    }

    /**
     * A null manager drops the request. The queue entry stores only whether fm was this fragment's
     * child manager, and the replay resolves the manager again from that flag.
     */
    public void showDialogFragment(DialogFragment dialog, String tag, FragmentManager fm) {
        if (fm != null) {
            if (mIsStopped) {
                mFragmentDialogsQueue.add(new FragmentDialogData(dialog, tag, fm == getChildFragmentManager()));
            } else {
                dialog.show(fm, tag);
            }
        }
    }

    /**
     * Holds one queued dialog request until handleTransactions shows it.
     */
    private class FragmentDialogData {
        private final DialogFragment             mDialogFragment;
        private final String                     mTag;
        private final boolean                    mIsUsingChildManager;

        public FragmentDialogData(DialogFragment dialog, String tag, boolean isUsingChildManager) {
            mDialogFragment = dialog;
            mTag = tag;
            mIsUsingChildManager = isUsingChildManager;
        }

    }

    /**
     * Transaction builder whose operations are stored as FragmentData, so a commit while stopped
     * can be queued and replayed later. Each builder method records the operation with whether its
     * manager is the child manager.
     */
    public class SafeTransaction {

        private static final int     ADD            = 1;
        private static final int     REPLACE        = 2;
        private static final int     ATTACH         = 3;
        private static final int     DETACH         = 4;
        private static final int     REMOVE         = 5;
        private static final int     ADD_TO_BACKSTACK = 6;

        private final FragmentManager   mFragmentManager;

        /**
         * Operations in call order. commit applies them in the same order.
         */
        private ArrayList<FragmentData> mDatas         = new ArrayList<FragmentData>();

        public SafeTransaction(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public SafeTransaction add(int contentFrame, Fragment fragment, String tag) {

            FragmentData data = new FragmentData(fragment, tag, contentFrame, ADD,
                            mFragmentManager == getChildFragmentManager());

            mDatas.add(data);
            return this;
        }

        public SafeTransaction replace(int contentFrame, Fragment fragment) {
            return replace(contentFrame, fragment, null);
        }

        public SafeTransaction replace(int contentFrame, Fragment fragment, String tag) {
            mDatas.add(new FragmentData(fragment, tag, contentFrame, REPLACE, mFragmentManager == getChildFragmentManager()));
            return this;
        }

        public SafeTransaction attach(Fragment fragment) {
            mDatas.add(new FragmentData(fragment, null, 0, ATTACH, mFragmentManager == getChildFragmentManager()));
            return this;
        }

        public SafeTransaction detach(Fragment fragment) {
            mDatas.add(new FragmentData(fragment, null, 0, DETACH, mFragmentManager == getChildFragmentManager()));
            return this;
        }

        public SafeTransaction remove(Fragment fragment) {
            mDatas.add(new FragmentData(fragment, null, 0, REMOVE, mFragmentManager == getChildFragmentManager()));
            return this;
        }

        public SafeTransaction addToBackStack(String fragmentTag) {
            mDatas.add(new FragmentData(null, fragmentTag, 0, ADD_TO_BACKSTACK, mFragmentManager == getChildFragmentManager()));
            return this;
        }

        /**
         * When stopped, commit queues the operations plus a separator and does not touch the
         * manager. A null manager commits nothing.
         */
        public void commit() {

            if (mIsStopped) {

                // The outer fragment's queue is reached through the inner class, so every
                // SafeTransaction of one fragment shares one queue.
                mTransactions.addAll(mDatas);
                mTransactions.add(null);

            } else {

                if (mFragmentManager != null) {
                    FragmentTransaction transaction = mFragmentManager.beginTransaction();

                    for (FragmentData data : mDatas) {
                        Fragment fragment = data.fragment;

                        // Entries that hold only a class name are instantiated with their stored
                        // params.
                        if (fragment == null && data.fragmentName != null) {
                            fragment = Fragment.instantiate(getActivity(), data.fragmentName, data.params);
                        }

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

    /**
     * True also before the first onResume and after detach, not only after state was saved.
     */
    protected boolean isSaveInstanceCalled() {
        return mIsStopped;
    }

    /**
     * Appends the class name to the request tag unless the tag already contains it. Example: tag
     * "menu" becomes "menu_" followed by the class name, and a null tag gets the suffix alone.
     */
    protected void startLocalRequest(JsonRequest<?> request) {
        if (request != null) {
            String cacheId = (String) request.getTag();
            if (cacheId == null) {
                cacheId = "";
            }

            if (!cacheId.contains(getClass().getName())) {
                cacheId = cacheId + "_" + getClass().getName();
                request.setTag(cacheId);
            }

            request.start();
        }
    }

    /**
     * Matches on the runtime class name, the same string startLocalRequest adds to the tags.
     */
    protected void cancelLocalRequests() {
        Utils.cancelAllRequestsContainingTag(getClass().getName());
    }

    /**
     * Calls while detached are dropped, since a support fragment not attached to an activity
     * throws IllegalStateException here.
     */
    @Override
    public void startActivity(Intent intent) {
        if (getActivity() != null) {
            super.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (getActivity() != null) {
            super.startActivityForResult(intent, requestCode);
        }
    }


    protected void logout() {
        ConfigurationStore.userLoggedOut();
        EventBus.getDefault().post(new AuthenticationEvent());
    }

    /**
     * Required by the trace interface. This class keeps no trace.
     */
    public void _nr_setTrace(com.newrelic.agent.android.tracing.Trace trace) {}
}
