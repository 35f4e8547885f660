/*
 * Holds the loading callback contract shared by the fragments and their host activities.
 */
package wl.mx.chilis.android.custom.fragments;

public class Listeners {

    public static interface FPLoadingListener {

        public void showLoading(boolean fullScreen, int messageId);

        public void hideLoading(boolean fullScreen, int messageId);
    }
}
