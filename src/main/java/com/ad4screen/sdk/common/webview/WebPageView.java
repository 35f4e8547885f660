/*
 * Shows a tagged web page by building a new WebView on each load(), attaching a client that logs
 * page results, enabling JavaScript and handing the view to WebViewUtils.Loader along with the tag
 * and listeners. Subclasses can override createJavascriptBridge to expose an object to the page
 * and createHandler to pass load options; both default to null, which skips the bridge and uses
 * the loader overload without options.
 */
package com.ad4screen.sdk.common.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.common.PageListener;
import com.ad4screen.sdk.common.utils.WebViewUtils;

/**
 * Specialized view to show content of a webpage.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebPageView extends BaseWebView
{
    //================================================================================
    // Fields
    //================================================================================

    private final Context context;

    private final String tag;

    /**
     * The varargs array is kept as passed and handed to the loader on every load.
     */
    private final PageListener[] listeners;

    //================================================================================
    // Constructor
    //================================================================================

    /**
     * Public constructor.
     *
     * @param context  Context.
     * @param tag      Page tag.
     * @param listeners PageListeners.
     */
    public WebPageView(Context context, String tag, PageListener... listeners)
    {
        this.context = context;
        this.tag = tag;

        this.listeners = listeners;
    }

    //================================================================================
    // Methods
    //================================================================================

    /**
     * Create the JavaScript bridge.
     *
     * @return the javascript bridge
     */
    protected Object createJavascriptBridge()
    {
        return null;
    }

    /**
     * Create the handler for this load. If it returns null, handler will be the default selected handler.
     *
     * @return the handler
     */
    protected WebViewUtils.Loader.LoadOptions createHandler()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void load()
    {

        // Each call builds a fresh WebView from the stored context, so repeated loads never share
        // a view.
        WebView webView = new WebView(context);
        Object javascriptBridge = createJavascriptBridge();
        WebViewUtils.Loader.LoadOptions handler = createHandler();

        webView.setWebViewClient(webViewClient);
        if (javascriptBridge != null)
        {
            // addJavascriptInterface exposes the bridge's methods to page scripts under this name;
            // it only has an effect because JavaScript is enabled below.
            webView.addJavascriptInterface(javascriptBridge, "A4STRK");
        }

        webView.getSettings().setJavaScriptEnabled(true);

        if (handler == null)
        {
            WebViewUtils.Loader.load(webView,tag, listeners);
        }
        else
        {
            WebViewUtils.Loader.load(webView,tag, handler, listeners);
        }
    }

    /**
     * Shared by every WebView this instance builds; as a field initializer it is set before load()
     * can run.
     */
    private final WebViewClient webViewClient = new WebViewClient()
    {

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            Log.internal("Webview loaded url : " + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Errors are only logged here; nothing is reported to the listeners from this client.
            Log.internal("Webview failed to load url '" + failingUrl + "' with error " + errorCode + " '" + description + "'");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Loads the new URL in the same view so link navigation stays inside it.
            view.loadUrl(url);
            return false;
        }
    };

}
