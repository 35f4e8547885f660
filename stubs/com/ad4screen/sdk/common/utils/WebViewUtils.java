// Stand-in for the SDK's WebViewUtils: loads a page URL with its parameters appended to the query.
package com.ad4screen.sdk.common.utils;

import android.net.Uri;
import android.webkit.WebView;

import com.ad4screen.sdk.common.PageListener;

public final class WebViewUtils {
    public static final class Loader {
        /** Options of a load; the stand-in has none beyond the default. */
        public static class LoadOptions {
        }

        public static void load(WebView webView, String url, PageListener... params) {
            load(webView, url, null, params);
        }

        public static void load(WebView webView, String url, LoadOptions options, PageListener... params) {
            Uri.Builder uri = Uri.parse(url).buildUpon();
            if (params != null) {
                for (PageListener p : params) {
                    uri.appendQueryParameter(p.key, p.value);
                }
            }
            webView.loadUrl(uri.build().toString());
        }
    }
}
