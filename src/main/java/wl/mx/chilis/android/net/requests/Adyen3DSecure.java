/*
 * Asks the server to verify 3-D Secure for an order, using an authenticated, uncached GET whose
 * URL is built from the order code, and parses the reply into a PayResponse. The constructor
 * stores the order code, and copy() uses it to build an equivalent request with the same loading
 * and result listeners.
 */
package wl.mx.chilis.android.net.requests;

import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.payment.PayResponse;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class Adyen3DSecure extends JsonRequest<PayResponse> {

    /**
     * Kept only so that copy() can rebuild both the URL and the body.
     */
    private String mOrderCode;

    public Adyen3DSecure(String orderCode, Listeners.FPLoadingListener loadingListener, VolleyListener<PayResponse> listener) {
        super(Method.GET, APIUrls.get3DSecureUrl(orderCode), getParams(orderCode), listener, loadingListener,
                new TypeToken<PayResponse>() {}.getType());
        setShouldCache(false);
        mOrderCode = orderCode;
    }

    /**
     * Builds a body that holds only the order code, e.g. {"order_code":"A1"}, even though the same
     * code is also part of the URL.
     */
    private static String getParams(String orderCode) {
        JSONObject params = new JSONObject();
        try {
            params.put("order_code", orderCode);
        } catch (JSONException e) {
            //Do nothing
        }
        return params.toString();
    }

    @Override
    protected JsonRequest<PayResponse> copy() {
        return new Adyen3DSecure(mOrderCode, mLoadingListener, mVolleyListener);
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_VERIFY_CARD;
    }

}
