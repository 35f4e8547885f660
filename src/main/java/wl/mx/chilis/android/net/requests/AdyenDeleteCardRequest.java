/*
 * Removes a saved card with an authenticated, uncached DELETE to a URL built from the card id. It
 * sends no body, and it declares Void because no payload is read from the reply. copy() builds the
 * same request again from the stored id and listeners.
 */
package wl.mx.chilis.android.net.requests;

import com.google.gson.reflect.TypeToken;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class AdyenDeleteCardRequest extends JsonRequest<Void> {

    /**
     * Kept so that copy() can rebuild the same delete URL.
     */
    private long mCardId;

    public AdyenDeleteCardRequest(long id, Listeners.FPLoadingListener loadingListener, VolleyListener<Void> listener) {
        super(Method.DELETE, APIUrls.getAdyenDeleteUrl(id), null, listener, loadingListener,
                new TypeToken<Void>() {}.getType());
        setShouldCache(false);
        mCardId = id;
    }

    @Override
    protected JsonRequest<Void> copy() {
        return new AdyenDeleteCardRequest(mCardId, mLoadingListener, mVolleyListener);
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_DELETING_CARD;
    }
}
