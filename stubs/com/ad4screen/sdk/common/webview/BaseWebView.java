// Stand-in for the SDK's BaseWebView: a page that can be loaded.
package com.ad4screen.sdk.common.webview;

public abstract class BaseWebView {
    protected BaseWebView() {
    }

    public abstract void load();
}
