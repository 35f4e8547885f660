/*
 * Sends the cart's JSON to the calculate endpoint with an uncached POST and parses the reply into
 * ShoppingCartResponse3. The caller's JSONObject is serialized in the constructor and kept by
 * reference, so changes made to it later do not affect this request but do show up in any copy()
 * made afterwards.
 */
package wl.mx.chilis.android.net.requests;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.checkout.ShoppingCartResponse3;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class CartCalculateRequest extends JsonRequest<ShoppingCartResponse3> {

    private JSONObject mProducts;

    public CartCalculateRequest(JSONObject products, Listeners.FPLoadingListener loadingListener, VolleyListener<ShoppingCartResponse3> listener) {
        // products must be non-null, because toString() is called on it before the object exists.
        super(Method.POST, APIUrls.getCalculateCartUrl(), products.toString(), listener, loadingListener,
                new TypeToken<ShoppingCartResponse3>() {}.getType());
        setShouldCache(false);
        mProducts = products;
        // Dates in the reply are parsed as year-month-day with no time part.
        withDateFormat("yyyy-MM-dd");
    }

    @Override
    protected JsonRequest<ShoppingCartResponse3> copy() {
        return new CartCalculateRequest(mProducts, mLoadingListener, mVolleyListener);
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_CALCULATING_BASKET;
    }

}
