/*
 * Fetches customer data as a TreeMap of strings, so keys come out sorted, optionally narrowed by a
 * customer_option parameter. The URL comes from a static helper, because no instance method can be
 * called before super() runs.
 */
package wl.mx.chilis.android.net.requests;

import com.google.gson.reflect.TypeToken;

import java.util.TreeMap;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.JsonRequestWithMap;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class GetCustomerInfoRequest extends JsonRequestWithMap {

    private static String CUSTOMER_OPTION_KEY = "customer_option";

    /**
     * Kept so copy() rebuilds the same URL, including when the option is null.
     */
    private String mCustomerOption;

    public GetCustomerInfoRequest(Listeners.FPLoadingListener loadingListener,
                                  VolleyListener<TreeMap<String, String>> listener, String customerOption) {
        super(Method.GET, getUrlWithOptionalParams(customerOption), null,
                listener, loadingListener,
                new TypeToken<TreeMap<String, String>>() {
                }.getType());

        mCustomerOption = customerOption;
    }

    /**
     * A null option leaves the URL unchanged. Otherwise "&customer_option=" and the raw option are
     * appended, so option "x" gives getCustomerUrl() + "&customer_option=x".
     */
    private static String getUrlWithOptionalParams(String option) {
        String url = APIUrls.getCustomerUrl();
        if (option != null)
            url += (("&" + CUSTOMER_OPTION_KEY) + "=" + option);

        return url;
    }

    @Override
    protected JsonRequest<TreeMap<String, String>> copy() {
        return new GetCustomerInfoRequest(mLoadingListener, mVolleyListener, mCustomerOption);
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_DOWNLOADING_USER_DATA_LOADING;
    }

}
