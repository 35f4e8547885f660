package wl.mx.chilis.android.data.prefs;

import android.os.AsyncTask;

import wl.mx.chilis.android.data.models.checkout.ShoppingCart;

/**
 * Stores the given cart as the current country's last abandoned cart, off the main thread.
 */
public class SaveCartAsync extends AsyncTask<ShoppingCart, Void, Void> {

    @Override
    protected Void doInBackground(ShoppingCart... carts) {
        // Only the first cart passed is stored. execute() with no cart fails on carts[0].
        SharedPreferencesData.putLastAbandonedCart(SharedPreferencesData.getCountryCode(), carts[0]);
        return null;
    }
}
