/*
 * Caches Typefaces by asset path in one shared instance; because getFont is synchronized, each
 * font is created at most once even with concurrent callers.
 */
package wl.mx.chilis.android.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads each font asset once and hands out the same Typeface for its path afterwards.
 */
public class TypefaceFactory {

    private static TypefaceFactory sInstance;

    private final HashMap<String, Typeface> mFonts = new HashMap<String, Typeface>();

    public static synchronized TypefaceFactory getInstance() {
        if (sInstance == null) {
            sInstance = new TypefaceFactory();
        }
        return sInstance;
    }

    public synchronized Typeface getFont(Context context, String assetPath) {
        Typeface typeface = mFonts.get(assetPath);
        if (typeface == null) {
            // Only the first caller's context is used to read the asset; every later caller gets
            // the cached object.
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            mFonts.put(assetPath, typeface);
        }
        return typeface;
    }
}
