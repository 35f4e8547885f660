package wl.mx.chilis.android.analytics.conversion;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Converts an order value into the target currency for sale tracking. The listener is detached
 * while its activity is paused; a result that arrives then is kept and delivered on register.
 *
 * No exchange rate source is available to this app, so only an amount already in the target
 * currency converts (unchanged); any other pair gives a result carrying an Error, and the caller
 * then tracks no sale.
 */
public class CurrencyConversionTask extends AsyncTask<CurrencyConversionInput, Void, ConversionResult> {

    public interface OnCompleteListener<T> {
        void onComplete(T result);
    }

    private OnCompleteListener<ConversionResult> mListener;
    private ConversionResult mPendingResult;

    /**
     * The context is not kept, so a finished activity is not held by a running task.
     */
    public CurrencyConversionTask(Context context, OnCompleteListener<ConversionResult> listener) {
        mListener = listener;
    }

    /**
     * Called when the activity resumes. A result that arrived while detached is delivered once,
     * then cleared so a later register does not deliver it again.
     */
    public void register(Context context, OnCompleteListener<ConversionResult> listener) {
        mListener = listener;
        if (mPendingResult != null) {
            ConversionResult result = mPendingResult;
            mPendingResult = null;
            mListener.onComplete(result);
        }
    }

    /**
     * Called on pause. A result that finishes after this waits in mPendingResult.
     */
    public void unregister() {
        mListener = null;
    }

    @Override
    protected ConversionResult doInBackground(CurrencyConversionInput... inputs) {
        // Only the first input is converted; any others are ignored.
        CurrencyConversionInput input = inputs[0];
        // The match ignores case, so "usd" to "USD" returns the value unchanged. A null source
        // code never matches.
        if (input.getCurrencyCode() != null && input.getCurrencyCode().equalsIgnoreCase(input.getTargetCurrencyCode())) {
            return new ConversionResult(input.getValue(), null, input.getOrderCode(), input.getValue(), input.isGuest());
        }
        return new ConversionResult(null, new Error("No exchange rate from " + input.getCurrencyCode() + " to "
                + input.getTargetCurrencyCode()), input.getOrderCode(), input.getValue(), input.isGuest());
    }

    /**
     * Runs on the main thread, like the activity's register and unregister calls, so the listener
     * and pending result are not touched concurrently.
     */
    @Override
    protected void onPostExecute(ConversionResult result) {
        if (mListener != null) {
            mListener.onComplete(result);
        } else {
            mPendingResult = result;
        }
    }
}
