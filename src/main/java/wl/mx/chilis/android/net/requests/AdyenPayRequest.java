/*
 * Pays an order for a logged-in customer with an uncached POST and parses the reply into a
 * PayResponse. The body matches the guest payment body without the customer id and email, because
 * the customer is known from the authenticated session. Each argument is stored so that copy() can
 * send the same payment again with the same listeners.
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

public class AdyenPayRequest extends JsonRequest<PayResponse> {

    private String mEncryptedData;
    private boolean mIsCreditCardStore;
    private String mId;
    private String mOrderCode;
    private double mAmount;

    /**
     * Unlike the guest variant, this takes no customer id or email, so the payer is not named in
     * the JSON.
     */
    public AdyenPayRequest(double amount, String orderCode, String encryptedData, boolean isCreditCardStore, String id,
                           Listeners.FPLoadingListener loadingListener, VolleyListener<PayResponse> listener) {
        super(Method.POST, APIUrls.getAdyenPayUrl(), getParams(amount, orderCode, encryptedData, isCreditCardStore,
                id), listener, loadingListener, new TypeToken<PayResponse>() {}.getType());
        setShouldCache(false);
        mAmount = amount;
        mIsCreditCardStore = isCreditCardStore;
        mEncryptedData = encryptedData;
        mId = id;
        mOrderCode = orderCode;
    }

    /**
     * encrypted_payment_data and credit_card_id are each added only when the matching argument is
     * non-null. For example, amount 120.0, order "B2", encrypted data "x" and a null id give
     * amount, order_code, encrypted_payment_data, is_credit_card_store_active and the constant 3-D
     * Secure flag.
     */
    private static String getParams(double amount, String orderCode, String encryptedData, boolean isCreditCardStore, String id) {
        JSONObject params = new JSONObject();
        try {
            params.put("amount", amount);
            params.put("order_code", orderCode);
            if (encryptedData != null) {
                params.put("encrypted_payment_data", encryptedData);
            }
            if (id != null) {
                params.put("credit_card_id", id);
            }
            // Always sent, so false is explicit in the body rather than left out.
            params.put("is_credit_card_store_active", isCreditCardStore);
            params.put("authorization_3d_secure_complete_automatically", true);
        } catch (JSONException e) {
            //Do nothing
        }
        return params.toString();
    }

    /**
     * Rebuilds the request from the stored raw values, so getParams produces the same body again.
     */
    @Override
    protected JsonRequest<PayResponse> copy() {
        return new AdyenPayRequest(mAmount, mOrderCode, mEncryptedData, mIsCreditCardStore, mId,
                mLoadingListener, mVolleyListener);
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
