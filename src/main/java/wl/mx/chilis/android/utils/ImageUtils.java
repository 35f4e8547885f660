/*
 * Fills a width and height into an image URL used as a format pattern.
 */
package wl.mx.chilis.android.utils;

import android.content.Context;

public abstract class ImageUtils {

    public static String getOptimizedUrl(String url, Context context, int width, int height) {
        String ret = url == null ? "" : url;
        try {
            // For example, "…%dx%d" with 200 and 100 gives "…200x100". If formatting throws, the
            // exception is swallowed: a null url returns "", and any other url is returned
            // unchanged.
            ret = String.format(url, width, height);
        } catch (Exception e) {
            // silent
        }

        return ret;
    }
}
