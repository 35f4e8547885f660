/*
 * Decides when to ask the user to rate the app, shows a three-button rating dialog, and builds and
 * sends feedback or restaurant-suggestion emails that carry device and location details. The
 * rating flag and order count in ConfigurationStore are the shared state: showDialogIfNeeded only
 * reads them, and the dialog buttons in showDialog write the flag that later checks read. The
 * improve path runs through getEmailBody and sendEmail. The rate path runs through showAppInShop,
 * then getMarketUrl, then getGoogleMarketUrl.
 */
package wl.mx.chilis.android.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import wl.mx.chilis.android.FoodpandaApplication;
import wl.mx.chilis.android.R;
import wl.mx.chilis.android.analytics.TrackingMaster;
import wl.mx.chilis.android.data.models.CountryLocalData;

/**
 * Static utility class which takes care, that user is asked once in a while to rate the APP
 */
public class RateAppUtils {

    /**
     * Base url for android market
     */
    private static final String GOOGLE_MARKET_BASE_URL = "market://details?id=";

    /**
     * The rate dialog may be shown only if it is allowed and only on every second order.
     *
     * @param context
     *            Context
     */
    public static boolean showDialogIfNeeded(Context context) {
        // Only returns the decision and shows nothing; callers must call showDialog themselves.
        // Both conditions must hold, so with the flag allowed, 4 orders gives true and 3 gives
        // false; 0 orders also gives true because 0 % 2 == 0.
        return ConfigurationStore.canShowRateAppDialog() && ConfigurationStore.getNoumbersOfOrders() % 2 == 0;

    }

    /**
     * Shows dialog, where the user can rate the app, send suggestions for improvement or postpone the rating.
     *
     */
    public static void showDialog(final Context context) {

        // Building AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Setting title
        builder.setTitle(TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_RATE_APP_TITLE)).setMessage(
                TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_RATE_APP_BODY)).setNegativeButton(
                TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_RATE_APP_IMPROVE), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining to rate in order to send feedback is tracked the same way as
                        // postponing.
                        TrackingMaster.trackUserNotRatedApp();
                        // Leaving the flag true keeps the dialog eligible for a later even order
                        // count, so this choice does not end the prompting.
                        ConfigurationStore.setIfCanShowRateAppDialog(true);
                        final String title = TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_FEEDBACK_TITLE);
                        final String sendTo = TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_SUPPORT_EMAIL);
                        final String emailBody = getEmailBody(context);
                        // sendEmail reports failure only when no installed app handles the mailto
                        // intent, and then a toast explains the failure instead.
                        if (!sendEmail(context, title, emailBody, sendTo)) {
                            Utils.showToast(context, R.string.NEXTGEN_FEEDBACK_ERROR);
                        }
                        dialog.dismiss();
                    }
                }).setNeutralButton(TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_RATE_APP_POSTPONE), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TrackingMaster.trackUserNotRatedApp();
                        // Postponing keeps the dialog eligible, exactly like the improve button
                        // but without opening an email.
                        ConfigurationStore.setIfCanShowRateAppDialog(true);
                        dialog.dismiss();
                    }
                }).setPositiveButton(TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_RATE_APP_BUTTON), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TrackingMaster.trackUserRatedApp();
                        // The flag is cleared before the store check, so even when no store app is
                        // found the user is never prompted again.
                        ConfigurationStore.setIfCanShowRateAppDialog(false);
                        // Two package names are checked as signs that a store app is present; if
                        // neither is installed, only a toast is shown.
                        if (DeviceUtils.isPackageInstalled(context, "com.android.vending") || DeviceUtils.isPackageInstalled(context, "com.google.market")) {
                            // The package name comes from the application context rather than the
                            // dialog's context, so the current app's own listing is opened.
                            showAppInShop(FoodpandaApplication.getAppContext().getPackageName(), context);
                        } else {
                            Utils.showToast(context, R.string.NEXTGEN_PLAYSTORE_MISSING); // no Play Store installed
                        }
                        dialog.dismiss();
                    }
                });

        // Create alert Dialog instance
        AlertDialog alert = builder.create();

        // Show alert Dialog
        alert.show();
    }

    /**
     * Generate default email body
     *
     * @param context
     *            Context
     */
    private static String getEmailBody(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // get AppVersion
        final String version = pInfo.versionName;
        // get Manufacturer phone
        final String mufacture = Build.MANUFACTURER;
        final String model = Build.MODEL;
        // get AndroidOSVersion
        final String androidOs = Build.VERSION.RELEASE;
        // The leading blank lines leave room for the user to type above the separator, and the
        // device details follow below it.
        String bodyText = "\n\n\n\n\n_________________________\n";
        // The version line is skipped when the manifest gives no versionName.
        if (version != null) {
            bodyText += TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_FEEDBACK_APPVERSION) + version + "\n";
        }
        bodyText += TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_FEEDBACK_ANDROID_VERSION) + androidOs + "\n";
        // Manufacturer and model are joined by " - " on a single line.
        bodyText += TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_FEEDBACK_PHONE_MANUFACTURE) + mufacture + " - " + model + "\n";
        final CountryLocalData conf = ConfigurationStore.getConfiguration();

        // Location details are added only when a stored configuration exists; otherwise the body
        // holds just the version, OS and device lines.
        if (conf != null) {

            // A stored address area replaces the country, city and area pieces entirely; only in
            // its absence is each non-null piece added with ", " separators.
            if (conf.getAddressArea() != null) {
                bodyText += conf.getAddressArea().toString();
            } else {
                if (conf.getCountry() != null) {
                    // For example, with country title A, city B and no selected area, this branch
                    // yields the translated country label, then ": A, B, ", ending with the
                    // separator.
                    bodyText += TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_COUNTRY) + ": " + conf.getCountry().getTitle() + ", ";
                }

                if (conf.getCity() != null) {
                    bodyText += conf.getCity().getName() + ", ";
                }

                if (conf.getSelectedArea() != null) {
                    bodyText += conf.getSelectedArea().toString();
                }
            }

            // The language is added on its own line in either branch, as long as it is set.
            if (conf.getLanguage() != null) {
                bodyText += "\n" + TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_LANGUAGE) + ": " + conf.getLanguage().getTitle();
            }
        }
        // The closing separator is added in every case, so the details are always bracketed by two
        // lines of underscores.
        bodyText += "\n_________________________";
        return bodyText;
    }

    /**
     * Send email by intend
     *
     * @param title
     *            Tittle mail
     * @param text
     *            what to send
     * @param sendTo
     *            who has to be notified
     */
    public static boolean sendEmail(Context context, String title, String text, String sendTo) {
        boolean isSent = true;
        // ACTION_SENDTO with a mailto data URI limits the chooser to apps that handle email
        // addresses.
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, title);
        i.putExtra(Intent.EXTRA_TEXT, text);
        i.setData(Uri.parse("mailto:" + sendTo));
        // NEW_TASK is needed for startActivity to work when the context is not an Activity, such
        // as the application context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A true result only means that a handler was launched, not that the user actually
            // sent the mail.
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            // Only the case of no matching activity is mapped to false; any other exception is
            // passed on to the caller.
            isSent = false;
        }
        return isSent;
    }

    /**
     * Sends an email suggesting a restaurant.
     *
     * @param restaurantName
     * @param street
     * @param phone
     */
    public static void suggestRestaurantEmail(Context context, String restaurantName, String street, String phone) {
        final String sendTo = TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_SUGGEST_EMAIL);
        final String title = TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_SUGGEST_EMAIL_TITLE);
        // The restaurant details come first, followed by the same device and location block that
        // feedback emails use.
        String text = getSuggestString(context, restaurantName, street, phone) + getEmailBody(context);
        if (!sendEmail(context, title, text, sendTo)) {
            Utils.showToast(context, R.string.NEXTGEN_SUGGEST_ERROR);
        }
    }

    /**
     * Generates description of restaurant
     *
     * @param restaurantName
     * @param street
     * @param phone
     * @return String description
     */
    private static String getSuggestString(Context context, String restaurantName, String street, String phone) {
        String result = "";
        result += TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_NAME_OF_RESTAURANT) + ": " + restaurantName + "\n";
        result += TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_STREET) + ": " + street + "\n";
        // The phone is optional: a null or empty value adds no line, while a phone value P adds
        // "(P)" on its own line.
        if (phone != null && !phone.isEmpty()) {
            result += ("(" + phone + ")\n");
        }
        return result;
    }

    /**
     * Opens shop with rate app link for current phone
     *
     * @param packageName
     * @param context
     */
    public static final void showAppInShop(String packageName, Context context) {
        // A null context makes the call do nothing, with no error shown to the user.
        if (context == null) {
            return;
        }
        final Uri uri = getMarketUrl(packageName);
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // If no app can open the chosen URI, the failure is ignored and the user sees no
            // message.
            context.startActivity(marketIntent);
        } catch (final ActivityNotFoundException ignored) {// no app can open the link
        }
    }

    /**
     * Get url for market
     *
     * @param packageName
     *            currentPackageName
     * @return uri of market
     */
    private static final Uri getMarketUrl(final String packageName) {
        // Only the Google store is considered, so the result is whatever getGoogleMarketUrl picks.
        final Uri uri = getGoogleMarketUrl(packageName);
        return uri;
    }

    /**
     * Get Google Market url for current
     *
     * @param packageName
     *            currentPackageName
     * @return uri of Google Market
     */
    private static final Uri getGoogleMarketUrl(final String packageName) {
        // The application-wide context supplies the PackageManager, so resolution does not depend
        // on the caller's context.
        final PackageManager packManager = (PackageManager) FoodpandaApplication.getAppContext().getPackageManager();
        final Uri googleMarketUrl = Uri.parse(GOOGLE_MARKET_BASE_URL + packageName);
        final Intent googleIntent = new Intent(Intent.ACTION_VIEW).setData(googleMarketUrl);

        final Uri returnURL = (googleIntent.resolveActivity(packManager) != null) ? googleMarketUrl : Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
        return returnURL;
    }

}
