package com.ad4screen.sdk.service.modules.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import com.ad4screen.sdk.A4SPopup;
import com.ad4screen.sdk.A4SService;
import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.common.DefaultIntentUri;
import com.ad4screen.sdk.common.PageListener;
import com.ad4screen.sdk.common.persistence.ObjectSerializer;
import com.ad4screen.sdk.common.persistence.PreferenceStore;
import com.ad4screen.sdk.core.AppState;
import com.ad4screen.sdk.core.EventDispatcher;
import com.ad4screen.sdk.core.GeolocationManager;
import com.ad4screen.sdk.core.SdkConfig;
import com.ad4screen.sdk.core.WebserviceStore;
import com.ad4screen.sdk.core.WebserviceStore.WebserviceId;
import com.ad4screen.sdk.model.display.IntentHolder;
import com.ad4screen.sdk.model.display.Tracking;
import com.ad4screen.sdk.plugins.GCMPlugin;
import com.ad4screen.sdk.plugins.PluginLoader;
import com.ad4screen.sdk.service.modules.cache.NotificationCache;
import com.ad4screen.sdk.service.modules.cache.model.CachedNotification;
import com.ad4screen.sdk.service.modules.payload.PayloadTrackingTask;
import com.ad4screen.sdk.service.modules.push.PushEvents.NotificationDisplayListener;
import com.ad4screen.sdk.service.modules.push.PushEvents.TokenListener;
import com.ad4screen.sdk.service.modules.push.PushEvents.TokenUploadedHandler;
import com.ad4screen.sdk.service.modules.push.model.PushMessage;
import com.ad4screen.sdk.service.modules.tracker.TrackingRequest;
import com.ad4screen.sdk.service.modules.tracking.TrackingCallbacks;
import com.ad4screen.sdk.service.modules.inapp.InAppState;

import org.json.JSONException;

/**
 * Handles push notification registration and display
 */
public final class PushNotificationManager
{
    private final A4SService.Controller service;
    private final PreferenceStore preferences;

    //Retry delay for GCM registration
    private long retryDelay;

    //We store the track parameters here until the geolocation is sent
    private Bundle pendingPayload;

    public PushNotificationManager(A4SService.Controller service)
    {
        this.service = service;
        preferences = new PreferenceStore(service.getContext(), "com.ad4screen.sdk.service.modules.push.PushNotification");

        // The listeners are registered in the constructor and never removed, so this instance
        // handles every location, sharedId and token event.
        EventDispatcher.getInstance().register(GeolocationManager.LocationChangedEvent.class, geolocationListener);

        //we listen to sharedId in order to force the registration to GCM
        EventDispatcher.getInstance().register(TrackingCallbacks.StringCallback.class, sharedIdListener);
        // Listen to token upload events
        EventDispatcher.getInstance().register(TokenUploadedHandler.class, tokenListener);
    }

    private final TokenListener tokenListener = new TokenListener() {
        @Override
        public void tokenUploaded()
        {
            preferences.put("isTokenUploaded", true);
            Log.debug("Push|Token was uploaded");
        }

        @Override public void tokenUnregistered() {
            // Do nothing
        }
    };

    /**
     * Callback for the sharedId registration event, we use this to force the registration to GCM and token upload to Ad4Push
     */
    private final TrackingCallbacks.EventListener sharedIdListener = new TrackingCallbacks.EventListener()
    {
        @Override
        public void onString(String sharedId)
        {
            Log.debug("Push|Received sharedId, starting session");
            // A received sharedId acts as the session start, because registration is skipped while
            // sharedId is missing.
            onSessionStart();
        }

        @Override public void onReset()
        {
        }

        @Override public void onClear()
        {
        }

        @Override public void onSharedId(String sharedId)
        {
        }

        @Override public void onModel(com.ad4screen.sdk.service.modules.tracking.event.EventModel eventModel)
        {
        }
    };

    /**
     * Handles GCM registration messages
     *
     * @param data the registration status bundle
     */
    public void handleRegistration(Bundle data)
    {
        final String registrationId = data.getString("registration_id");
        final String token = preferences.getString("token", (String)null);
        Log.debug("Push|Handling GCM registration status update");

        if (registrationId != null)
        {
            Log.debug("Push|GCM registration ID found");
            // avoid uploading an unchanged token again
            if (token != null && registrationId.equals(token))
            {
                Log.debug("Push|GCM registration ID unchanged, skipping upload to Ad4Push");
            } else
            {
                // A new or changed registration ID resets the backoff to its 3 second floor and
                // marks the token as not uploaded before the upload runs, so a failed upload is
                // retried by registerGcm on the next session.
                retryDelay = 3000;
                preferences.put("token", registrationId);
                preferences.put("isTokenUploaded", false);
                uploadToken(service.getContext(), registrationId);
            }
        } else
        {
            //check if the registration was removed
            final String unregistered = data.getString("unregistered");
            if (data.getString("unregistered") != null)
            {
                Log.debug("Push|GCM unregistered with message : " + unregistered);
                // A successful unregistration resets the backoff so a later failure starts again
                // from 3 seconds.
                retryDelay = 3000;
                //clean stored token
                preferences.remove("token");
            } else
            {
                //get the error from the bundle
                String error = data.getString("error");
                Log.error("Push|GCM registration failed with error: " + error);

                // If the error is SERVICE_NOT_AVAILABLE, we try again with increasing delays
                if ("SERVICE_NOT_AVAILABLE".equals(error))
                {
                    // Increase timeout up to an hour
                    retryDelay *= 2;
                    // retryDelay starts at 0, so the first doubling gives 0 and this floor lifts
                    // it to 3000 ms; later failures give 6000, 12000 and so on.
                    if (retryDelay < 3000)
                    {
                        retryDelay = 3000;
                    }
                    // The cap holds the backoff at one hour (3600000 ms), so it never grows past
                    // that however many SERVICE_NOT_AVAILABLE errors arrive.
                    if (retryDelay > 3600000)
                    {
                        retryDelay = 3600000;
                    }

                    //try again later
                    service.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            // token was read before this registration update, so the retry repeats
                            // whichever operation was in progress: registering when no token was
                            // stored, unregistering when one was.
                            if (token == null)
                            {
                                registerGcm(service.getContext());
                            } else
                            {
                                unregisterGcm(service.getContext());
                            }
                        }
                    }, retryDelay);
                } else
                {
                    //any other error is unrecoverable
                    Log.error("Push|GCM unrecoverable error for this session");
                }
            }
        }
    }

    /**
     * Handles raw GCM messages
     *
     * @param data data to parse and display as a notification
     */
    public void handleMessage(final Bundle data)
    {
        if (!isEnabled(service.getContext()))
        {
            Log.debug("Push|Received a GCM message, but notifications were explicitely disabled, skipping...");
            return;
        }

        if (data == null)
        {
            Log.warn("Push|Received a GCM message, but no content was provided.");
            return;
        }

        final PushMessage message = PushMessage.parse(data);
        if (message == null)
        {
            Log.debug("Push|Received GCM message but no Ad4Push parameters were found, skipping...");
            return;
        }

        //if the user wants to receive the push only in background
        if (!message.showInForeground && (AppState.getInstance(service.getContext()).isInForeground() || AppState.getInstance(service.getContext()).isForegroundPending()))
        {
            Log.debug("Push|Received GCM message but application was in foreground, skipping...");
            return;
        }

        Log.debug("Push|GCM message received from Ad4Push, displaying notification...");

        try
        {

            // Determine which activity to start when opening notification
            // Building main & main launch activity intents
            final Intent intent;
            final InAppState inApp = InAppState.from(AppState.getInstance(service.getContext()));

            // When a resumable activity is known, SINGLE_TOP reuses its existing instance;
            // otherwise the default URI intent is launched in a new task.
            if (inApp.activityClassName != null)
            {
                Log.debug("Push|Resuming activity : " + inApp.activityClassName);
                final Class<?> activityClass = Class.forName(inApp.activityClassName);
                intent = new Intent(this.service.getContext(), activityClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            } else
            {
                String defaultUri = DefaultIntentUri.getUri(this.service.getContext());
                intent = Intent.parseUri(defaultUri, Intent.URI_INTENT_SCHEME);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            }

            // The raw GCM bundle travels with the intent so the opened activity can later hand it
            // to onNotificationOpened.
            intent.putExtra("com.ad4screen.sdk.extra.GCM_PAYLOAD", data);
            // The notification ID is the request code, so each notification keeps its own
            // PendingIntent, while FLAG_UPDATE_CURRENT replaces the extras of one sharing the same
            // ID.
            final PendingIntent pi = PendingIntent
                    .getActivity(this.service.getContext(), message.notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            final IntentHolder holder = new IntentHolder();
            holder.intent = intent;

            NotificationDisplayer.display(this.service.getContext(), pi, message, new NotificationDisplayListener()
            {
                @Override
                public void onDisplayed()
                {
                    // The popup and the DISPLAYED broadcast are sent only after the displayer
                    // reports that the notification was shown.
                    if (message.showPopup)
                    {
                        Intent popupIntent = A4SPopup.build(service.getContext(), 2,
                                NotificationDisplayer.getPopupContent(service.getContext(), message, holder),
                                message.notificationId);
                        popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                        service.getContext().startActivity(popupIntent);
                    }

                    Intent displayedIntent = new Intent("com.ad4screen.sdk.intent.action.DISPLAYED");
                    displayedIntent.addCategory("com.ad4screen.sdk.intent.category.PUSH_NOTIFICATIONS");

                    displayedIntent.putExtras(data);
                    DefaultIntentUri.sendBroadcast(service.getContext(), displayedIntent);

                }
            });
        } catch (Exception e)
        {
            Log.error("Push|Error while displaying notification...", e);
        }
    }

    /**
     * Stores the payload, updates the geolocation and forwards the payload
     *
     * @param data data to store
     */
    public void storePayload(Bundle data)
    {
        //store this for later if it wasn't handled immediately
        pendingPayload = data;

        // Forcing the upload sends the geolocation and, when a sharedId exists, the pending
        // payload at once; without a sharedId the payload stays stored for a later update.
        updateGeolocation(true);
        service.getPayloadHandler().handle(data);
    }

    /**
     * Handler for notification click, broadcasts the click and tracks it with Ad4Push
     *
     * @param data bundle data of the notification click
     */
    public void onNotificationOpened(Bundle data)
    {
        Log.debug("Push|Notification was opened");

        // Build broadcast intent
        Log.debug("Push|Sending notification click broadcast");

        Intent broadcast = new Intent("com.ad4screen.sdk.intent.action.CLICKED");
        broadcast.addCategory("com.ad4screen.sdk.intent.category.PUSH_NOTIFICATIONS");
        if (data != null)
        {
            broadcast.putExtras(data);
        }

        DefaultIntentUri.sendBroadcast(service.getContext(), broadcast);

        //Track the push notification open
        Log.debug("Push|Tracking notification click");

        // Tracking needs Ad4Push parameters; the CLICKED broadcast above is sent even when parsing
        // fails or data is null.
        PushMessage message = PushMessage.parse(data);
        if (message != null)
        {
            // use Tracking URL
            String url = WebserviceStore.getInstance(service.getContext()).getUrl(WebserviceId.PushTrackingWebservice);

            // With tracking override, a cached notification URL replaces the default tracking
            // webservice URL when one is present.
            if (message.trackingOverride)
            {
                // check if there is a cached tracking info, if not use the tracking URL
                CachedNotification tracking = NotificationCache.getInstance(service).get(message.id);
                if (tracking != null && tracking.trackingUrl != null)
                {
                    url = tracking.trackingUrl;
                }
            }

            if (message.trackingType == Tracking.Type.URLConnection)
            {
                TrackingRequest.send(service, url, new PageListener("nid", message.id));
            } else
            {
                Log.debug("Push|No Tracking on this notification");
            }

            // clear notification Tracking URL
            WebserviceStore.getInstance(service.getContext()).clearUrl(WebserviceId.PushTrackingWebservice);

        } else
        {
            Log.warn("Error while retrieving notification parameters when push was opened, push notification could not be tracked");
        }
    }

    /**
     * Checks if push notification are currently enabled or not
     *
     * @param context Context to grab push notification preference
     * @return True if push notifications are enabled, false otherwise.
     */
    public static boolean isEnabled(Context context)
    {
        PreferenceStore prefs = new PreferenceStore(context, "com.ad4screen.sdk.service.modules.push.PushNotification");
        // Notifications default to enabled until setEnabled(false) is stored.
        return prefs.getBoolean("isEnabled", true);
    }

    /**
     * Enable or disable the push notifications.
     *
     * @param enable boolean to disable or enable the push notifications
     */
    public void setEnabled(boolean enable)
    {
        // The token is read before the flag is written; registration or unregistration is posted
        // only when it would change the device state.
        final String token = preferences.getString("token", (String)null);
        preferences.put("isEnabled", enable);

        // if the notifications are activated and the device is not registered -> we registered it.
        if (enable)
        {
            Log.debug("Push|Notification are now enabled");

            if (token == null)
            {
                service.post(new Runnable()
                {
                    public void run()
                    {
                        registerGcm(service.getContext());
                    }
                });
            }
        }
        // if they are disabled and the device is registered.
        else
        {
            Log.debug("Push|Notification are now disabled");

            if (token != null)
            {
                service.post(new Runnable()
                {
                    public void run()
                    {
                        unregisterGcm(service.getContext());
                    }
                });
            }
        }
    }

    private void unregisterGcm(Context context)
    {
        // Check if the SDK is high enough so that GCM works
        if (Build.VERSION.SDK_INT >= 8)
        {
            // Get the registration id from the local preferences
            final String token = preferences.getString("token", (String)null);
            // Only logged; unregistration still goes ahead without a stored token.
            if (token == null)
            {
                Log.debug("Push|Device was already unregistered, skipping GCM unregistration.");
            }

            Log.debug("Push|Unregistering application from GCM...");

            boolean pluginFailed = true;
            // Try to unregister using plugin
            GCMPlugin plugin = (GCMPlugin) PluginLoader.getPlugin("com.ad4screen.sdk.plugins.GooglePlayServices.GCM", 1);
            if (plugin != null)
            {
                Log.debug("Push|Unregistering to GCM using GCM Plugin...");
                // A missing plugin leaves pluginFailed true, so the standard intent-based method
                // is used then as well as on plugin failure.
                pluginFailed = !plugin.unregister(context);
            }

            // If an error occured using plugin -> standard unregistration
            if (pluginFailed)
            {
                Log.debug("Push|GCM Plugin encountered an error while unregistering !");
                unregisterGcmStandard(context);
            }
        } else
        {
            Log.warn("Push|Skipping GCM unregistration on device with android version < 8");
        }
    }

    private void unregisterGcmStandard(Context context)
    {
        // Previous unregistration didn't work so let's try the standard one :
        // Start the service, keeping the reference to the PendingIntent
        Log.debug("Push|Unregistering to GCM using standard method...");
        Intent unregistrationIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null)
        {
            // When a service matches the C2DM action, the intent is made explicit for that package
            // and class; otherwise it is started as an implicit intent.
            ResolveInfo info = packageManager.resolveService(unregistrationIntent, 0);
            if (info != null)
            {
                ServiceInfo serviceInfo = info.serviceInfo;
                if (serviceInfo != null)
                {
                    unregistrationIntent.setClassName(serviceInfo.packageName, serviceInfo.name);
                }
            }
        }
        // The broadcast PendingIntent identifies this application's package to the GCM service.
        unregistrationIntent.putExtra("app", buildAppIdentityIntent(context));
        context.startService(unregistrationIntent);
    }

    private void registerGcm(Context context)
    {
        // Check if we have sharedId or not
        SdkConfig config = SdkConfig.getInstance(context);
        if (config.sharedId == null)
        {
            Log.debug("Push|Skipping GCM registration, sharedId was unavailable");
            return;
        }

        // Check if the SDK is high enough so that GCM works
        if (Build.VERSION.SDK_INT >= 8)
        {
            // If the push notifications are disabled , we don't try to register.
            if (!PushNotificationManager.isEnabled(service.getContext()))
            {
                Log.debug("Push|Notifications were explicitely disabled, skipping GCM registration.");
                return;
            }
            // Get the registration id from the local preferences
            final String token = preferences.getString("token", (String)null);
            // An existing token is never registered again; if its upload never finished, only the
            // upload is repeated.
            if (token != null)
            {
                //Check if the token was uploaded
                boolean isTokenUploaded = preferences.getBoolean("isTokenUploaded", false);
                Log.debug("Push|Device was already registered");
                if (isTokenUploaded)
                {
                    Log.debug("Push|And token was uploaded, skipping GCM registration.");
                    return;
                } else
                {
                    Log.debug("Push|But token was not uploaded");
                    uploadToken(context, token);
                    return;
                }
            }

            // Registration needs a sender ID; without it the device stays unregistered and
            // notifications cannot arrive.
            if (config.senderId == null)
            {
                Log.debug("Push|No senderID provided, notifications will not be enabled.");
                return;
            }

            Log.debug("Push|Registering application '" + context.getPackageName() + "' with GCM with senderID : '" + config.senderId +
                      "'...");
            boolean pluginFailed = true;

            // Try to register using plugin
            GCMPlugin plugin = (GCMPlugin) PluginLoader.getPlugin("com.ad4screen.sdk.plugins.GooglePlayServices.GCM", 1);
            if (plugin != null)
            {
                pluginFailed = !registerWithPlugin(context, config, plugin);
            }
            // If an error occured using plugin -> standard registration
            if (pluginFailed)
            {
                Log.debug("Push|GCM Plugin encountered an error while registering !");
                registerGcmStandard(context, config);
            }

        } else
        {
            Log.debug("Push|Cannot use GCM with android version < 8");
        }
    }

    private boolean registerWithPlugin(Context context, SdkConfig config, GCMPlugin plugin)
    {
        // Only plugin version 1 is accepted; any other version falls back to standard
        // registration.
        if (plugin.getPluginVersion() != 1)
        {
            Log.error("Push|Can't Register with GCM Plugin !");
            Log.error("Push|GCM Plugin version is too old ! Please update it");
            return false;
        }

        Log.debug("Push|GCM Plugin Found. Registering to GCM using plugin");
        String registrationId = plugin.register(context, config.senderId);
        if (registrationId == null)
        {
            Log.internal("Push|No registration id returned from GCM Plugin");
            return false;
        }

        Log.internal("Push|GCM Plugin returned registration id");
        Bundle data = new Bundle();
        data.putString("registration_id", registrationId);

        // The plugin result goes through the same path as a GCM broadcast, so token storing and
        // upload stay in one place.
        handleRegistration(data);
        return true;
    }

    private void registerGcmStandard(Context context, SdkConfig config)
    {
        // SenderID exists, we check if the device allows GCM
        // Check if the com.google.android.gsf package is on the device, if not then GCM is not available
        PackageManager packageManager = context.getPackageManager();
        boolean gcmAvailable = true;
        // Only a missing gsf package stops registration; other runtime errors from the package
        // lookup leave gcmAvailable true.
        try
        {
            packageManager.getPackageInfo("com.google.android.gsf", 0);
        } catch (PackageManager.NameNotFoundException e)
        {
            gcmAvailable = false;
        } catch (RuntimeException e)
        {
            // ignored, registration goes on
        }

        if (!gcmAvailable)
        {
            Log.debug("Push|Device does not have package com.google.android.gsf, notification will not be enabled");
            return;
        }

        Log.debug("Push|Registering to GCM using standard method");

        // SenderID exists, we attempt to register the application with GCM
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");

        PackageManager resolverManager = context.getPackageManager();
        if (resolverManager != null)
        {
            ResolveInfo info = resolverManager.resolveService(intent, 0);
            if (info != null)
            {
                ServiceInfo serviceInfo = info.serviceInfo;
                if (serviceInfo != null)
                {
                    intent.setClassName(serviceInfo.packageName, serviceInfo.name);
                }
            }
        }

        intent.putExtra("app", buildAppIdentityIntent(context));
        intent.putExtra("sender", config.senderId);

        context.startService(intent);
    }

    private static PendingIntent buildAppIdentityIntent(Context context)
    {
        Intent identity = new Intent();
        identity.setPackage(context.getPackageName());
        // Request code 0 and no flags, so every call shares one broadcast PendingIntent for this
        // package.
        return PendingIntent.getBroadcast(context, 0, identity, 0);
    }

    private void uploadToken(Context context, String token)
    {
        new TokenUploadTask(context, token).run();
    }

    /**
     * Receiver to the location changed events.
     **/
    private final GeolocationManager.LocationListener geolocationListener = new GeolocationManager.LocationListener()
    {
        @Override
        public void onLocationChanged()
        {
            Log.debug("Push|Geolocation changed, updating ad4push geolocation");
            updateGeolocation(false);
        }
    };

    /**
     * Uploads the geolocation to Ad4Push if it is available, and sends a pending payload
     *
     * @param forceUpload true to force the upload of the geolocation without check to restrictions.
     */
    public void updateGeolocation(boolean forceUpload)
    {
        Location geolocation = GeolocationManager.getInstance(service.getContext()).getLocation();
        // With no stored location the default is a blank fused-provider Location, so the distance
        // check measures from its default coordinates.
        Location lastSentGeolocation = preferences.getObject("lastLocation", new Location("fused"));


        // If we have currently no Geolocation
        if (geolocation == null)
        {
            //Can't do anything
            Log.debug("Push|No Geolocation Found");
        } else
        {
            long lastLocationTime = preferences.getLong("lastGeolocationUpdate", 0L);
            long now = DefaultIntentUri.now();

            // If the last upload is more than 5 minutes old AND the location is 100 meters away from the previous one,
            // or if these restrictions are bypassed (forceUpload to true)
            if (((now - lastLocationTime) > 300000 && DefaultIntentUri
                    .distance(lastSentGeolocation.getLatitude(), lastSentGeolocation.getLongitude(), geolocation.getLatitude(),
                            geolocation.getLongitude()) >= 100) || forceUpload)
            {
                //If we are tracking, send geolocation to Ad4Push
                if (SdkConfig.getInstance(service.getContext()).sharedId != null)
                {
                    if (geolocation != null)
                    {
                        // Upload the geolocation
                        GeolocationUploadTask geolocationUploadTask = new GeolocationUploadTask(service.getContext(), geolocation);
                        // The time and location are recorded after the upload task runs, and they
                        // measure the next throttle window.
                        geolocationUploadTask.run();

                        //Set the last geolocation update to current time
                        preferences.put("lastGeolocationUpdate", now);

                        //Store this as last uploaded location
                        try
                        {
                            preferences.put("lastLocation", new ObjectSerializer().serialize(geolocation));
                        } catch (JSONException e)
                        {
                            Log.internal("Push|Can't store last location sent", e);
                        }
                    }

                    //if a track has been performed before or at the same time as Geolocation was sent, send this track now
                    if (pendingPayload != null)
                    {
                        //Wrap into a runnable to manage the parameters
                        PayloadTrackingTask task = new PayloadTrackingTask(service.getContext(),
                                pendingPayload);
                        // The stored payload is sent at most once and cleared, so a later
                        // geolocation update does not track it again.
                        task.run();
                        // send it only once
                        pendingPayload = null;
                    }
                }
            } else
            {
                Log.debug("Push|Cancelled ad4push geolocation update (cannot be sent more than once every 5 minutes and new location must be 100 meters away from last sent one)");
            }
        }
    }

    /**
     * onLocationChanged handler. Stores the location and calls geolocation upload
     *
     * @param location new location to store
     */
    public void onLocationChanged(Location location)
    {
        GeolocationManager.getInstance(service.getContext()).setLocation(location);
        updateGeolocation(false);
    }

    /**
     * Handles a session start not coming from notification click.
     */
    private void onSessionStart()
    {
        //clean for a new session
        preferences.put("isTokenUploaded", false);
        // A zero last-update time makes the 5 minute check pass at session start, and clearing the
        // uploaded flag makes registerGcm upload the stored token again.
        preferences.put("lastGeolocationUpdate", 0);

        //At sharedId received, register to GCM
        registerGcm(service.getContext());

        //If geolocation is not disabled in configuration, update geolocation
        if (!SdkConfig.getInstance(service.getContext()).geolocationDisabled)
        {
            Log.debug("Push|Starting session, updating ad4push geolocation");

            //Make sure Geolocation is sent
            updateGeolocation(true);
        }
    }
}
