/*
 * Pays an order for a guest with an uncached POST and parses the reply into a PayResponse. The
 * JSON body holds the amount, the order code, the guest's id and email, and card data given as
 * encrypted data, as a saved card id, or as both. Each constructor argument is kept in a field so
 * that copy() can build an identical request. This class does not override hasToBeLoggedIn, so it
 * keeps the base class's default.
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

public class AdyenGuestPayRequest extends JsonRequest<PayResponse> {

    private String mEncryptedData;
    private boolean mIsCreditCardStore;
    private String mId;
    private String mOrderCode;
    private String mGuestEmail;
    private int mGuestId;
    private double mAmount;

    /**
     * The body is serialized once here. The fields keep the raw arguments, so a copy builds the
     * same JSON again.
     */
    public AdyenGuestPayRequest(int guestId, String guestEmail, double amount, String orderCode, String encryptedData,
            boolean isCreditCardStore, String id, Listeners.FPLoadingListener loadingListener,
            VolleyListener<PayResponse> listener) {
        super(Method.POST, APIUrls.getAdyenGuestPayUrl(), getParams(guestId, guestEmail, amount, orderCode,
                        encryptedData, isCreditCardStore, id), listener, loadingListener,
                new TypeToken<PayResponse>() {}.getType());
        setShouldCache(false);
        mAmount = amount;
        mIsCreditCardStore = isCreditCardStore;
        mEncryptedData = encryptedData;
        mId = id;
        mOrderCode = orderCode;
        mGuestEmail = guestEmail;
        mGuestId = guestId;
    }

    /**
     * Adds encrypted_payment_data only when encryptedData is non-null and credit_card_id only when
     * id is non-null, so with both null the body holds no card reference. For example, guestId 7,
     * amount 99.5 and id "12" give amount, order_code, customer_id 7, customer_email,
     * credit_card_id "12" and the two flags.
     */
    private static String getParams(int guestId, String guestEmail, double amount, String orderCode, String encryptedData,
            boolean isCreditCardStore, String id) {
        JSONObject params = new JSONObject();
        try {
            params.put("amount", amount);
            params.put("order_code", orderCode);
            params.put("customer_id",  guestId);
            params.put("customer_email", guestEmail);
            if (encryptedData != null) {
                params.put("encrypted_payment_data", encryptedData);
            }
            if (id != null) {
                params.put("credit_card_id", id);
            }
            params.put("is_credit_card_store_active", isCreditCardStore);
            // Always true; no constructor argument changes it.
            params.put("authorization_3d_secure_complete_automatically", true);
        } catch (JSONException e) {
            //Do nothing
        }
        return params.toString();
    }

    /**
     * The arguments go in the constructor's parameter order, which differs from the order the
     * fields are declared in, so check each position when editing.
     */
    @Override
    protected JsonRequest<PayResponse> copy() {
        return new AdyenGuestPayRequest(mGuestId, mGuestEmail, mAmount, mOrderCode, mEncryptedData, mIsCreditCardStore,
                mId, mLoadingListener, mVolleyListener);
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_VERIFY_CARD;
    }
}
