/*
 * Dialog fragment base that reports start and stop to ApplicationStateMonitor and tracks a screen
 * name when a subclass provides one. It tells an FPDialogInterface when the dialog is created and
 * dismissed: the parent fragment if it implements the interface, otherwise the activity.
 * SafeTransaction records fragment operations as FragmentData entries. While mIsStopped is set,
 * from onSaveInstanceState to onResume, its commit queues those entries in mTransactions instead
 * of running them. onResume then replays the queue through handleTransactions.
 */
package wl.mx.chilis.android.custom.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;

import wl.mx.chilis.android.analytics.TrackingMaster;
import wl.mx.chilis.android.data.models.FragmentData;

@Instrumented
public class FPDialogFragment extends DialogFragment implements TraceFieldInterface {

    public interface FPDialogInterface {
        void onDialogCreated(FPDialogFragment dialog);
        void onDialogDismissed(FPDialogFragment dialog);
    }

    private FPDialogInterface mListener;
    private boolean mIsStopped = false;
    /**
     * Holds entries from deferred commits; each commit's entries are followed by a null that marks
     * where that transaction ends.
     */
    private ArrayList<FragmentData> mTransactions = new ArrayList<FragmentData>();
    /**
     * Optional prebuilt dialog returned by onCreateDialog; it only takes effect if set before the
     * dialog is created.
     */
    private Dialog mDialog = null;

    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment takes precedence over the activity when both implement the
        // interface.
        if (getParentFragment()instanceof FPDialogInterface) {
            mListener = (FPDialogInterface) getParentFragment();
        } else if (activity instanceof FPDialogInterface) {
            mListener = (FPDialogInterface) activity;
        }
    }

    @Override
    public void onStart() {
        // The monitor hears about the start before super runs, and about the stop after super in
        // onStop.
        ApplicationStateMonitor.getInstance().activityStarted();
        super.onStart();
        // getScreenName returns null by default, so only subclasses that override it send a screen
        // view and set the screen_key tracking parameter.
        if (getScreenName() != null) {
            TrackingMaster.trackScreen(getScreenName());
            TrackingMaster.addTrackingParam("screen_key", getScreenName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mListener != null) {
            // The listener is notified before the dialog object is returned.
            mListener.onDialogCreated(this);
        }

        return mDialog != null ? mDialog : super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDialogDismissed(this);
        }
    };


    protected void replaceFragment(int container, Fragment fragment, boolean addToBackStack) {
        replaceFragment(container, fragment, null, addToBackStack);
    }

    /**
     * Works on the manager that holds this dialog and commits allowing state loss, so unlike
     * SafeTransaction it runs at once even after state is saved.
     */
    protected void replaceFragment(int container, Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction tr = getFragmentManager().beginTransaction();
        tr.replace(container, fragment, tag);
        if (addToBackStack) {
            tr.addToBackStack(null);
        }
        tr.commitAllowingStateLoss();;
    }

    protected void addInnerFragment(int container, Fragment fragment, boolean addToBackStack) {
        addInnerFragment(container, fragment, addToBackStack, null);
    }

    /**
     * Uses the child manager; a null tag picks the tagless replace overload.
     */
    protected void addInnerFragment(int container, Fragment fragment, boolean addToBackStack, String tag) {
        FragmentTransaction tr = getChildFragmentManager().beginTransaction();
        if (tag != null) {
            tr.replace(container, fragment, tag);
        } else {
            tr.replace(container, fragment);
        }

        if (addToBackStack) {
            tr.addToBackStack(null);
        }
        tr.commitAllowingStateLoss();
    }

    protected String getScreenName() {
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // From here until onResume, SafeTransaction.commit queues instead of committing.
        mIsStopped = true;
    };

    protected boolean isStopped() {
        return mIsStopped;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsStopped = false;
        handleTransactions();
    }

    private void handleTransactions() {
        // Cleared first so the commits below execute rather than re-queueing themselves.
        mIsStopped = false;
        if (mTransactions.size() > 0) {
            SafeTransaction transaction = null;
            // Entries between nulls are merged into one transaction. For example, [A, B, null, C,
            // null] yields one commit for A and B and another for C. The first entry of each group
            // picks the manager: the child manager when its isUsingChildManager is set.
            for (FragmentData data : mTransactions) {
                if (data == null) {
                    if (transaction != null) {
                        transaction.commit();
                        transaction = null;
                    }
                } else {
                    if (transaction == null) {
                        FragmentManager manager = getFragmentManager();
                        if (data.isUsingChildManager) {
                            manager = getChildFragmentManager();
                        }
                        transaction = new SafeTransaction(manager);
                    }
                    transaction.mDatas.add(data);
                }
            }
            // Commits a last group that has no closing null.
            if (transaction != null) {
                transaction.commit();
            }
        }
        // With mIsStopped false, none of the commits above appended to the list while it was
        // iterated, and the whole queue is now discarded.
        mTransactions.clear();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

    public class SafeTransaction {

        /**
         * Operation codes stored in FragmentData.operation and dispatched by commit's switch.
         */
        private static final int ADD = 1;
        private static final int REPLACE = 2;
        private static final int ATTACH = 3;
        private static final int DETACH = 4;
        private static final int REMOVE = 5;
        private static final int ADD_TO_BACKSTACK = 6;

        private final FragmentManager mFragmentManager;
        private ArrayList<FragmentData> mDatas = new ArrayList<FragmentData>();

        public SafeTransaction(FragmentManager manager) {
            mFragmentManager = manager;
        }

        public SafeTransaction add(int layout, Fragment fragment, String tag) {
            // The last argument records whether this transaction targets the child manager, so a
            // replay after onResume picks the same manager.
            mDatas.add(new FragmentData(fragment, tag, layout,ADD, mFragmentManager == getChildFragmentManager()));
            return this;
        }

        public SafeTransaction replace(int layout, Fragment fragment) {
            return replace(layout, fragment, null);
        }

        public SafeTransaction replace(int layout, Fragment fragment, String tag) {
            mDatas.add(new FragmentData(fragment, tag, layout,REPLACE, mFragmentManager == getChildFragmentManager()));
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

        public SafeTransaction addToBackStack(String tag) {
            // Back-stack entries carry no fragment, only the back-stack name in tag.
            mDatas.add(new FragmentData(null, tag, 0, ADD_TO_BACKSTACK, mFragmentManager == getChildFragmentManager()));
            return this;
        }

        public void commit() {
            // When deferred, the entries plus a null separator go to the outer queue, and nothing
            // runs now.
            if (mIsStopped) {
                mTransactions.addAll(mDatas);
                mTransactions.add(null);
            } else if (mFragmentManager != null){
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                for (FragmentData data : mDatas) {
                    Fragment fragment = data.fragment;
                    // An entry with no fragment instance but a class name is instantiated here
                    // with its stored params.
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

    /**
     * Satisfies TraceFieldInterface; the trace argument is ignored.
     */
    public void _nr_setTrace(com.newrelic.agent.android.tracing.Trace trace) {}
}
