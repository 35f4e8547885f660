/*
 * Displays a web page for the url given through getParameters and hands control to
 * RestaurantActivity once navigation reaches a success-mobile-location url. The url moves from the
 * arguments bundle into mUrl in onCreate, is kept across recreation by onSaveInstanceState, and is
 * loaded in onCreateView. The inner WebViewClient reads mUrl to decide which host may receive the
 * HTTP auth credentials. It also checks every page start for the success url and passes that url's
 * query parameters to the activity.
 */
package wl.mx.chilis.android.fragments.restaurant;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.RestaurantActivity;
import wl.mx.chilis.android.custom.fragments.FoodpandaFragment;
import wl.mx.chilis.android.utils.UrlUtils;

/**
 * Shows the given url in a web view and continues in the restaurant activity once the
 * mobile location page reports success.
 */
public class DominosWebFragment extends FoodpandaFragment {

    /**
     * One key serves both the fragment arguments and the saved instance state, so either source
     * can fill mUrl.
     */
    private static final String BUNDLE_URL = "URL_BUNDLE";

    //  ********************************** Instance ********************************** \\

    public static Bundle getParameters(String url) {
        // The returned bundle is meant to become this fragment's arguments, and onCreate reads the
        // url back under BUNDLE_URL.
        Bundle args = new Bundle();
        args.putString(BUNDLE_URL, url);

        return args;
    }

    //  ********************************** Class ********************************** \\

    private WebView mWebView;
    private String mUrl;

    //  ********************************** Implementation ********************************** \\

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUrl = getArguments().getString(BUNDLE_URL);
        }

        // Saved state is read after the arguments, so a restored url replaces the argument value.
        if (savedInstanceState != null) {
            mUrl = savedInstanceState.getString(BUNDLE_URL);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);

        mWebView = (WebView) view.findViewById(R.id.webView);
        // mUrl is null here if neither bundle supplied the key.
        mWebView.loadUrl(mUrl);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new DominosWebView());

        return view;

    }

    private class DominosWebView extends WebViewClient {

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

            // Only HTTP auth challenges from the host of the loaded url are answered with the fixed
            // credentials; any other challenge is cancelled.
            String expectedHost = mUrl != null ? Uri.parse(mUrl).getHost() : null;
            // The comparison ignores case, so a challenge from a host that differs from the loaded
            // url's host only in letter case still gets the credentials.
            if (expectedHost != null && expectedHost.equalsIgnoreCase(host)) {
                handler.proceed("HTTP_AUTH_USER_PLACEHOLDER", "HTTP_AUTH_PASSWORD_PLACEHOLDER");
            } else {
                handler.cancel();
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            //check for URL - if match found then hide web view and continue with its query parameters
            if (url != null && getActivity() != null) {
                // This is a substring test, so the marker anywhere in the url, including its
                // query, triggers the handoff.
                if (url.contains("success-mobile-location")) {
                    HashMap<String, String> queryMap = UrlUtils.getQueryMap(url);
                    // When no query map is returned, the page stays visible and nothing is passed
                    // on.
                    if (queryMap != null) {
                        // The cast on the next line fails unless the host activity is a
                        // RestaurantActivity.
                        mWebView.setVisibility(View.GONE);
                        ((RestaurantActivity) getActivity()).loadOnContinueFromWebView(queryMap);
                    }
                }
            }
        }
    }

    @Override
    protected String getScreenName() {
        return "Custom Chain Address Selection";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current url under the key that onCreate reads on recreation.
        outState.putString(BUNDLE_URL, mUrl);
    }
}
