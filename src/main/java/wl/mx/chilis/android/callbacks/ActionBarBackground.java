/*
 * Describes an action bar look as three resource ids (a drawable, a fallback color and a status
 * bar color) and resolves them against a Context when asked. Two instances are equal when all
 * three ids match. The Parcel constructor reads the ids in field order.
 */
package wl.mx.chilis.android.callbacks;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

public class ActionBarBackground {

    private final int mResourceBkg;
    private final int mColorBkg;
    private final int mStatusBarColor;

    public ActionBarBackground(int resourceBkg, int colorBkg, int statusBarColor) {
        mResourceBkg = resourceBkg;
        mColorBkg = colorBkg;
        mStatusBarColor = statusBarColor;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ActionBarBackground ? mResourceBkg == ((ActionBarBackground) o).mResourceBkg && mColorBkg == ((ActionBarBackground) o).mColorBkg && mStatusBarColor == ((ActionBarBackground) o).mStatusBarColor : super.equals(o);
    }

    public Drawable getActionBarBkg(Context context) {
        // The drawable wins only for a positive id. With -1, as ActionBarFragment's default
        // passes, a ColorDrawable of the color id is built instead.
        return mResourceBkg > 0 ? context.getResources().getDrawable(mResourceBkg) : new ColorDrawable(context.getResources().getColor(mColorBkg));
    }

    public int getStatusBarColor(Context context) {
        return context.getResources().getColor(mStatusBarColor);
    }

    public ActionBarBackground(Parcel in) {
        mResourceBkg = in.readInt();
        mColorBkg = in.readInt();
        mStatusBarColor = in.readInt();
    }
}
