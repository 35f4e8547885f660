// Stand-in for the SDK's PageListener: one key/value parameter of a page or request.
package com.ad4screen.sdk.common;

public class PageListener {
    public String key;
    public String value;

    public PageListener(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
