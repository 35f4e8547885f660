/*
 * Dialog fragment that forces the soft keyboard visible while it is shown and restores the earlier
 * window input mode when dismissed. Start and stop are reported to the monitoring agent's state
 * monitor.
 */
package wl.mx.chilis.android.custom.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class InputDialogFragment extends DialogFragment implements TraceFieldInterface {

    /**
     * The window's soft input mode read before it is replaced, and restored on dismiss.
     */
    private int mOldSoftInputMode;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set this after onCreateView is completed
        mOldSoftInputMode = getDialog().getWindow().getAttributes().softInputMode;
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // After destruction the dialog or window may be gone, in which case nothing is restored.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(mOldSoftInputMode);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reported after the superclass start, the reverse of the order used in the parent
        // fragment class.
        ApplicationStateMonitor.getInstance().activityStarted();
    }


    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

    public void _nr_setTrace(com.newrelic.agent.android.tracing.Trace trace) {}
}
