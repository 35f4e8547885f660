/*
 * Builds Intents for the app's screens and starts one screen directly. Each goTo method returns an
 * Intent for one activity without starting it, using the application context when given null.
 * openClosedDialog checks the stored configuration and launches the closed notice itself.
 */
package wl.mx.chilis.android.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import wl.mx.chilis.android.FoodpandaApplication;
import wl.mx.chilis.android.activities.AddressBookActivity;
import wl.mx.chilis.android.activities.CardPaymentActivity;
import wl.mx.chilis.android.activities.FPClosedDialogActivity;
import wl.mx.chilis.android.activities.HelpDetailActivity;
import wl.mx.chilis.android.activities.HomeActivity;
import wl.mx.chilis.android.activities.LoginOrRegisterActivity;
import wl.mx.chilis.android.activities.OnBoardingActivity;
import wl.mx.chilis.android.activities.ProductDetailsActivity;
import wl.mx.chilis.android.activities.RestaurantActivity;
import wl.mx.chilis.android.activities.SplashScreenActivity;

public class NavigationUtils
{
    /**
     * A null context is replaced by the application context, so the Intent can still be built
     * without an activity.
     */
    public static Intent goToAddressBook(Context context)
    {
        if (context == null)
            context = FoodpandaApplication.getAppContext();
        
        Intent intent = new Intent(context, AddressBookActivity.class);
        // setFlags replaces any existing flags, while the other methods use addFlags; on a freshly
        // built Intent, both leave exactly these two flags.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static Intent goToSplashScreen(Context context)
    {
        if (context == null)
            context = FoodpandaApplication.getAppContext();

        Intent intent= new Intent(context,SplashScreenActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, if the splash screen is already in the task, the
        // activities above it are closed and that instance receives onNewIntent instead of being
        // recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static Intent goToHomeActivity(Context context)
    {
        if (context == null)
            context = FoodpandaApplication.getAppContext();

        Intent intent= new Intent(context,HomeActivity.class);
        // The same flag pair, so an existing home instance in the task becomes the top activity
        // and is reused.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static Intent goToOnBoarding(Context context)
    {
        if (context == null)
            context = FoodpandaApplication.getAppContext();

        Intent intent= new Intent(context,OnBoardingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static Intent goToLoginOrRegister(Context context)
    {
        if (context == null)
            context = FoodpandaApplication.getAppContext();

        Intent intent= new Intent(context,LoginOrRegisterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static Intent goToRestaurantActivity(Context context)
    {
        if (context == null)
            context = FoodpandaApplication.getAppContext();

        Intent intent= new Intent(context,RestaurantActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static Intent goToHelp(Context context)
    {
        if (context == null)
            context = FoodpandaApplication.getAppContext();
        Intent intent = new Intent(context, HelpDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static Intent goToProductDetailsActivity(Context context)
    {
        if (context == null)
            context = FoodpandaApplication.getAppContext();

        Intent intent = new Intent(context, ProductDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static Intent goToPaymentActivity(Context context)
    {
        if (context == null)
            context = FoodpandaApplication.getAppContext();

        Intent intent = new Intent(context, CardPaymentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }


    /**
     * Does nothing unless a configuration with an API configuration is loaded and that API
     * configuration reports the service as not open.
     */
    public static void openClosedDialog()
    {
        if (ConfigurationStore.getConfiguration() != null
                && ConfigurationStore.getConfiguration().getApiConfiguration() != null
                && !ConfigurationStore.getConfiguration().getApiConfiguration().isOpened())
        {
            Intent intent = new Intent(FoodpandaApplication.getAppContext(),
                    FPClosedDialogActivity.class);
            Bundle bundle = new Bundle();
            // The value from getWillOpenAt travels under the key "FP opening time", and can be
            // read back only with that exact key.
            bundle.putString("FP opening time",
                    ConfigurationStore.getConfiguration().getApiConfiguration().getWillOpenAt());
            intent.putExtras(bundle);

            // NEW_TASK is needed because the start uses the application context rather than an
            // activity. REORDER_TO_FRONT brings an already running closed notice forward instead
            // of stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            FoodpandaApplication.getAppContext().startActivity(intent);
        }
    }
}
