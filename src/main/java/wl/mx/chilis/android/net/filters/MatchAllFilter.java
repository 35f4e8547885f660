package wl.mx.chilis.android.net.filters;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * A filter that matches all the kinds of requests.
 */
public class MatchAllFilter implements RequestQueue.RequestFilter {

    /**
     * Returning true for every request means a queue cancel with this filter drops all pending
     * requests, not just one tag.
     */
    @Override
    public boolean apply(Request<?> request) {
        return true;
    }

}
