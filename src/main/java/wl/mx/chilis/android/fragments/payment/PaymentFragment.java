/*
 * Base for the payment screens: it holds the cost, order and guest details read from arguments and
 * a shared listener that subclasses pass to their pay requests. On a response it records the
 * subclass's card type on the shopping cart, then opens a secure-payment page or finishes the
 * activity with a result code. Subclasses supply getCardType.
 */
package wl.mx.chilis.android.fragments.payment;

import android.os.Bundle;

import com.android.volley.VolleyError;

import wl.mx.chilis.android.custom.fragments.ActionBarFragment;
import wl.mx.chilis.android.data.models.checkout.ShoppingCart;
import wl.mx.chilis.android.data.models.payment.PayResponse;
import wl.mx.chilis.android.net.base.VolleyListener;

public abstract class PaymentFragment extends ActionBarFragment {

    /**
     * Argument keys shared with each subclass's getInstance.
     */
    protected static final String BUNDLE_COST              = "cost";
    protected static final String BUNDLE_ORDER             = "order";
    protected static final String BUNDLE_GUEST_ID          = "guest_id";
    protected static final String BUNDLE_GUEST_EMAIL       = "guest_email";

    private static final String SECURE_PAYMENT = "3d-secure";
    private static final String SUCCESS_MESSAGE = "successful";

    protected double mCost;
    protected String mOrder;
    protected int mGuestId;
    protected String mGuestEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys leave the defaults 0 and null, so screens created without guest data take
        // the non-guest path.
        if (getArguments() != null) {
            mCost = getArguments().getDouble(BUNDLE_COST);
            mOrder = getArguments().getString(BUNDLE_ORDER);
            mGuestEmail = getArguments().getString(BUNDLE_GUEST_EMAIL);
            mGuestId = getArguments().getInt(BUNDLE_GUEST_ID);
        }
    }

    protected abstract String getCardType();

    protected VolleyListener<PayResponse> mPayResponse = new VolleyListener<PayResponse>() {
        @Override
        public void onResponse(PayResponse response) {
            // Nothing happens when the fragment has no activity or the response is null.
            if (getActivity() != null && response != null) {
                if (ShoppingCart.getInstance() != null) {
                    ShoppingCart.getInstance().setCardTypeUsed(getCardType());
                }
                // A "3d-secure" status replaces this screen with SecureFragment, which shows the
                // HTML returned in the response.
                if (SECURE_PAYMENT.equals(response.getStatus())) {
                    SecureFragment fragment = SecureFragment.getInstance(null, response.getHtml(), mOrder);
                    replaceFragment(fragment, true);
                } else if (SUCCESS_MESSAGE.equals(response.getStatus())) {
                    // -1 is the value of Activity.RESULT_OK; any status other than the two checked
                    // here finishes with 88 instead.
                    getActivity().setResult(-1);
                    getActivity().finish();
                } else {
                    getActivity().setResult(88);
                    getActivity().finish();
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };
}
