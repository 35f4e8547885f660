/*
 * Fetches the customer's stored recurring credit cards with a GET. JsonRequest parses the list
 * from the ArrayList<RecurringCreditCard> type token.
 */
package wl.mx.chilis.android.net.requests;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.payment.RecurringCreditCard;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class GetCustomerCreditCardsRequest extends JsonRequest<ArrayList<RecurringCreditCard>> {

    /**
     * Takes the result listener before the loading listener, the reverse of most requests in this
     * package; copy() keeps that order.
     */
    public GetCustomerCreditCardsRequest(
            VolleyListener<ArrayList<RecurringCreditCard>> listener,
            Listeners.FPLoadingListener loadingListener) {
        super(Method.GET, APIUrls.getCustomerGetCreditCardsUrl(), null,
                listener, loadingListener,
                new TypeToken<ArrayList<RecurringCreditCard>>() {
                }.getType());
    }

    @Override
    protected JsonRequest<ArrayList<RecurringCreditCard>> copy() {
        return new GetCustomerCreditCardsRequest(mVolleyListener, mLoadingListener);
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_LOADING_CARDS;
    }
}
