/*
 * Shows a secure-payment step in a WebView and turns its outcome into the host activity's result.
 * getInstance stores a url, raw HTML and an order code in the arguments, onCreate reads them back,
 * and onCreateView loads either the url or the HTML. PaymentWebClient watches navigation and calls
 * makePaymentCheck when a completion url starts or fails to load. That check asks the server about
 * the order, and mRequestListener finishes the activity with RESULT_OK or code 88.
 */
package wl.mx.chilis.android.fragments.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.VolleyError;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.ActionBarFragment;
import wl.mx.chilis.android.data.models.payment.PayResponse;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.Adyen3DSecure;

public class SecureFragment extends ActionBarFragment {

    /**
     * Any status other than "error" or "canceled" (compared ignoring case) counts as success; a
     * null response or a Volley error gives code 88. Every branch checks getActivity first, so a
     * reply that arrives after the fragment has detached is dropped without ending anything.
     */
    protected VolleyListener<PayResponse> mRequestListener = new VolleyListener<PayResponse>() {
        @Override
        public void onResponse(PayResponse response) {
            if ((getActivity() != null) && (response != null) && (!"error".equalsIgnoreCase(response.getStatus()))
                    && (!"canceled".equalsIgnoreCase(response.getStatus()))) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else if (getActivity() != null) {
                // 88: payment submit error result code
                getActivity().setResult(88);
                getActivity().finish();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (getActivity() != null) {
                getActivity().setResult(88);
                getActivity().finish();
            }
        }
    };
    private static final String BUNDLE_HTML = "HTML_BUNDLE";
    private String mHtml;
    private String mOrderCode;
    private WebView mWebView;
    private String mUrl;

    /**
     * All three values go into the argument bundle, so they survive fragment recreation; when a
     * url is given, the HTML is not shown.
     */
    public static SecureFragment getInstance(String url, String html, String orderCode) {
        SecureFragment fragment = new SecureFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_HTML, html);
        args.putString("external_url", url);
        args.putString("order", orderCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mHtml = getArguments().getString(BUNDLE_HTML);
            mOrderCode = getArguments().getString("order");
            mUrl = getArguments().getString("external_url");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        mWebView = (WebView) view.findViewById(R.id.webView);

        // The url takes precedence, and the HTML is used only when no url was passed. Example:
        // getInstance(null, "<form…>", "A1") renders the form with loadData as UTF-8 text/html.
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        } else {
            mWebView.loadData(mHtml, "text/html", "UTF-8");
        }

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new PaymentWebClient());
        mWebView.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Reacts to two events, page starts and load errors, and matches completion urls with
     * contains, so a completion path is found anywhere in the url, including its query.
     */
    private class PaymentWebClient extends WebViewClient {
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                String realm) {
            // HTTP auth challenges are answered with the fixed credentials only for the host of
            // the loaded payment url; any other host is refused.
            String expectedHost = mUrl != null ? Uri.parse(mUrl).getHost() : null;
            // When the HTML was loaded instead of a url, expectedHost is null, and
            // equalsIgnoreCase(null) is false, so every challenge is cancelled.
            if (host != null && host.equalsIgnoreCase(expectedHost)) {
                handler.proceed("BASIC_AUTH_USER_PLACEHOLDER", "BASIC_AUTH_PASSWORD_PLACEHOLDER");
            } else {
                handler.cancel();
            }
        }

        // The payment flow has finished once one of the completion URLs is reached
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (url != null && (url.contains("http://deep-link/3d-secure-complete-redirect")
                    || url.contains("/payment-gateway/complete-web-flow-payment"))) {
                makePaymentCheck();
            }
        }

        //when server is not available
        @Override
        public void onReceivedError(WebView webView, int errorCode, String description,
                String url) {
            // A completion url that fails to load still triggers the check, because the result is
            // read from the server and not from the page; the first path differs from the one in
            // onPageStarted.
            if (url != null && (url.contains("/web_flow/complete_3d_secure_payment/")
                    || url.contains("/payment-gateway/complete-web-flow-payment"))) {
                makePaymentCheck();
            }
        }
    }

    /**
     * Sends the payment check for the stored order code, with this fragment and mRequestListener.
     * The WebView is hidden right away, before the reply arrives, so the finished page can no
     * longer be used.
     */
    private void makePaymentCheck() {
        new Adyen3DSecure(mOrderCode, this, mRequestListener).withLoadingForced().start();
        mWebView.setVisibility(View.GONE);
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    @Override
    protected String getScreenName() {
        return null;
    }
}
