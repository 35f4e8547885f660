/*
 * Sends app install attribution and app events to the Graph API. trackInstall runs in the
 * background: it checks service suspension and the configured app id, skips the install post once
 * a ping time is stored, asks whether the app id supports attribution, posts the install, and on
 * most paths then sends an activate event. The lead, purchase and cart methods each turn their
 * input into JSON events through buildEvent and pass them as one array to sendEvents, which posts
 * them on a background task. A static cache of the last queried app id and its support flag is
 * shared by all instances and guarded by one lock; a per-app-id ping time in SharedPreferences
 * records the first successful install post.
 */
package com.ad4screen.sdk.service.modules.tracking.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.ad4screen.sdk.A4SService;
import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.analytics.Cart;
import com.ad4screen.sdk.analytics.Lead;
import com.ad4screen.sdk.analytics.Purchase;
import com.ad4screen.sdk.data.SdkConfig;
import com.ad4screen.sdk.data.WebserviceStore;
import com.ad4screen.sdk.data.WebserviceStore.WebserviceId;
import com.ad4screen.sdk.common.AdvertisingIds;
import com.ad4screen.sdk.common.HttpUtil;
import com.ad4screen.sdk.common.PageListener;
import com.ad4screen.sdk.common.StringUtil;
import com.ad4screen.sdk.common.tasks.TaskManager;
import com.ad4screen.sdk.service.modules.tracking.provider.TrackingProvider;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is in charge of processing the Facebook events and installation
 *
 */
public class FacebookProvider implements TrackingProvider {

    /**
     * Set once in the constructor to 4 and "Facebook" and returned unchanged by getId2 and
     * getName.
     */
    private final int providerId;
    private final String providerName;

    /**
     * Holds the service context; only its getContext is used here.
     */
    A4SService.ServiceContext sdkConfig;

    public FacebookProvider(A4SService.ServiceContext sdkConfig)
    {
        this.providerId = 4;
        this.providerName = "Facebook";
        this.sdkConfig = sdkConfig;
    }

    @Override
    public int getId2()
    {
        return providerId;
    }

    @Override
    public String getName() {
        return providerName;
    }

    /**
     * cachedAppId starts empty, so the first lookup for any non-empty app id goes to the network.
     * Reads and writes of both cached fields happen under this lock.
     */
    private static final Object lock = new Object();
    private volatile static String cachedAppId = "";
    private volatile static boolean attributionChecked = false;

    /**
     * Return true if the given Facebook app id supports attributions.
     * The result of the last queried app id is cached.
     * @param appAdrs appId
     */
    private static boolean supportsAttribution(final String appAdrs) {

        boolean support = false;

        synchronized (lock)
        {
            // Only one app id is cached. For example, querying "A" fetches, querying "A" again
            // returns the cached flag, and querying "B" fetches again and replaces the cache.
            if (!appAdrs.equals(FacebookProvider.cachedAppId))
            {
                PageListener[] pageListener = {
                        new PageListener("sdk", "android"),
                        new PageListener("format","json"),
                        new PageListener("fields", "supports_attribution")};


                Uri.Builder uri = new Uri.Builder().encodedPath(String.format("https://graph.facebook.com/%s", appAdrs));

                for (PageListener param : pageListener)
                {
                    uri.appendQueryParameter(param.key, param.value);
                }

                String request =  uri.toString();

                Log.internal("Facebook|Facebook GET " + request);
                // A null response leaves support false without parsing.
                String response = HttpUtil.get(request);
                Log.internal("Facebook|Facebook attribution support response : "+response);
                if(response != null)
                {
                    try
                    {
                        JSONObject json = JSONObjectInstrumentation.init(response);
                        // A reply without the field counts as unsupported.
                        support = json.optBoolean("supports_attribution", false);
                    }
                    catch (JSONException e)
                    {
                        Log.error("Facebook|Failed to obtain Facebook app attribution support status");
                        support = false;
                    }
                }
                // The result is cached even when the request or parsing failed, so that app id
                // reads as unsupported until a different id is queried.
                FacebookProvider.cachedAppId = appAdrs;
                FacebookProvider.attributionChecked = support;

                return FacebookProvider.attributionChecked;
            }
            else
            {
                return attributionChecked;
            }
        }
    }

    @Override
    public void trackInstall()
    {
        // All network work runs off the calling thread on the task manager's background executor.
        TaskManager.getInstance(sdkConfig.getContext()).runInBackground(new Runnable() {

            @Override
            public void run() {

                // This local shadows the provider field, so the service context is reached through
                // FacebookProvider.this.
                SdkConfig sdkConfig = SdkConfig.getInstance(FacebookProvider.this.sdkConfig.getContext());

                //Check if connector is suspended
                if(!WebserviceStore.getInstance(FacebookProvider.this.sdkConfig.getContext()).canCallService(WebserviceId.FacebookTrackingWebservice))
                {
                    // Returns before any other work, so no activate event is sent while the
                    // service is suspended.
                    Log.internal("Facebook|Facebook Tracking interrupted. Not sending facebook open/installation tracking");
                    return;
                }

                // Any exception is only logged; no ping time is stored, so a later trackInstall
                // starts over.
                try
                {
                    // Check for invalid id
                    if(sdkConfig.facebookAppId == null)
                    {
                        // Without an app id neither the install post nor the activate event is
                        // sent.
                        Log.info("Facebook|No Facebook AppId found, not publishing facebook installation.");
                        return;
                    }

                    // Get Attribution Id in order to attribute clicks
                    String attributionId = AdvertisingIds.getAttributionId(FacebookProvider.this.sdkConfig.getContext());

                    //Check preferences
                    SharedPreferences prefs = FacebookProvider.this.sdkConfig.getContext().getSharedPreferences("com.facebook.sdk.attributionTracking",Context.MODE_PRIVATE);

                    // Save time of last installation publication
                    String PING_KEY = sdkConfig.facebookAppId + "ping";

                    // Always check for long value
                    long lastPingTime = prefs.getLong(PING_KEY, 0);

                    // getLong returns 0 when the key is absent, so any stored time means the
                    // install was already posted. The key is the app id plus "ping", so a new app
                    // id posts the install again.
                    if(lastPingTime !=0)
                    {
                        Log.debug("Facebook|Facebook installation was already published, skipping...");
                        sendActivateAppEvent();
                        //Installation done, proceed with open
                        return;
                    }

                    Log.info("Facebook|Querying Facebook Attribution for appId : " + sdkConfig.facebookAppId);

                    // Check if the app id supports attribution
                    if (!supportsAttribution(sdkConfig.facebookAppId))
                    {
                        // The cached support flag decides this; unsupported ids only get the
                        // activate event.
                        Log.info("Facebook|Server reported Facebook Attribution is not supported by appId : " + sdkConfig.facebookAppId);
                        sendActivateAppEvent();
                        return;
                    }

                    Log.info("Facebook|Sending app installation attribution");

                    // These fixed parameters plus the package name form the install post body,
                    // joined later as raw key=value pairs.
                    List<PageListener> appAttributionParameters = new ArrayList<PageListener>();
                    appAttributionParameters.add(new PageListener("event", "MOBILE_APP_INSTALL"));
                    appAttributionParameters.add(new PageListener("sdk", "android"));
                    appAttributionParameters.add(new PageListener("format", "json"));
                    appAttributionParameters.add(new PageListener("migration_bundle", "fbsdk:20131203"));
                    appAttributionParameters.add(new PageListener("application_tracking_enabled", "1"));
                    appAttributionParameters.add(new PageListener("auto_publish", "1"));
                    appAttributionParameters.add(new PageListener("application_package_name", sdkConfig.packageName));

                    // An attribution id is required. Without one only the activate event is sent
                    // and no ping time is stored, so the next trackInstall tries again.
                    if (attributionId != null)
                    {
                        appAttributionParameters.add(new PageListener("attribution", attributionId));
                        Log.info("Facebook|Attribution Id found");
                    }
                    else
                    {
                        Log.info("Facebook|No Attribution Id returned from Facebook Application");
                        sendActivateAppEvent();
                        return;
                    }

                    PageListener[] params = appAttributionParameters.toArray(new  PageListener[appAttributionParameters.size()]);

                    // Each pair becomes one "key=value" string, for example
                    // "event=MOBILE_APP_INSTALL".
                    String[] strs = new String[params.length];
                    for (int i = 0; i < params.length; i++)
                        strs[i] = params[i].key + "=" + params[i].value;

                    String postingUrl = "https://graph.facebook.com/" + String.format("%s/activities", sdkConfig.facebookAppId);

                    // Gives a body such as
                    // "event=MOBILE_APP_INSTALL&sdk=android&format=json&...&attribution=<id>".
                    String postingInput= StringUtil.join("&", strs);

                    Log.internal("Facebook|Posting app attribution data @ "+ postingUrl +": " + postingInput);

                    String response = HttpUtil.post(postingUrl,postingInput.getBytes());

                    Log.internal("Facebook|Facebook app installation attribution response : " + response);

                    // A null response stores no ping time and sends no activate event, so the
                    // install is posted again on the next call.
                    if (response == null)
                    {
                        Log.info("Facebook|Could not post app attribution, trying again later");
                        return;
                    }

                    //Reset failure count for this webservice
                    WebserviceStore.getInstance(FacebookProvider.this.sdkConfig.getContext()).resetFailureCount(WebserviceId.FacebookTrackingWebservice);

                    // The failure count is reset first, then the activate event is queued, and the
                    // ping time is stored last, which marks the install as published for later
                    // calls.
                    Log.debug("Facebook|Facebook tracking succeeded !");
                    sendActivateAppEvent();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong(PING_KEY, System.currentTimeMillis());
                    editor.commit();
                }
                catch (Exception e)
                {
                    Log.error("Facebook|Error while publishing Facebook app attribution", e);
                }
            }
        });
    }

    /**
     * With no category, currency or id and a zero value, buildEvent adds only the event name, log
     * time and app version. The empty Bundle has no FBToken, so the event is sent anonymously.
     */
    private void sendActivateAppEvent(){

        JSONArray activateArray = new JSONArray();
        JSONObject data = buildEvent(sdkConfig.getContext(), "fb_mobile_activate_app", null, null, null, 0.0);
        activateArray.put(data);
        sendEvents(sdkConfig.getContext(), activateArray, new Bundle());
    }

    @Override
    public void trackLead(Lead lead, Bundle fbCredentials) {

        JSONArray array = new JSONArray();
        try {
            JSONObject eventData = buildEvent(sdkConfig.getContext(), "fb_mobile_complete_registration", null, null, null, 0.0);
            // The registration method joins label and value, for example label "signup" and value
            // "email" give "signup - email".
            eventData.put("fb_registration_method", lead.getLabel()+ " - "+lead.getValue()) ;

            array.put(eventData);

            sendEvents(sdkConfig.getContext(), array, fbCredentials);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void trackPurchase(Purchase purchase, Bundle fbCredentials) {

        JSONArray array = new JSONArray();
        JSONObject data;
        // Without items, one event carries the purchase id, currency and total price. With items,
        // each item becomes its own event whose value is price times quantity, for example 2.5 × 4
        // = 10.0.
        if (purchase.getItems() == null) {
            data = buildEvent(
                    sdkConfig.getContext(),
                    "fb_mobile_purchase",
                    null,
                    purchase.getCurrency(),
                    purchase.getId(),
                    purchase.getTotalPrice());
            array.put(data);
            sendEvents(sdkConfig.getContext(), array, fbCredentials);
        } else {
            for (int i = 0; i < purchase.getItems().length; i++) {
                double sum = purchase.getItems()[i].getPrice() * purchase.getItems()[i].getQuantity();
                data = buildEvent(
                        sdkConfig.getContext(),
                        "fb_mobile_purchase",
                        purchase.getItems()[i].getCategory() + " - " + purchase.getItems()[i].getLabel(),
                        purchase.getItems()[i].getCurrency(),
                        purchase.getItems()[i].getId(),
                        sum);

                array.put(data);

            }
            // An empty items array builds no events, so nothing is sent.
            if (array.length() > 0) {
                sendEvents(sdkConfig.getContext(), array, fbCredentials);
            }
        }
    }

    @Override
    public void trackCart(Cart cart, Bundle fbCredentials) {
        // AddToCart event
        double sum = cart.getItem().getPrice() * cart.getItem().getQuantity();
        // One add-to-cart event whose value is the item price times its quantity, with the content
        // type "category - label".
        JSONObject data = buildEvent(
                sdkConfig.getContext(),
                "fb_mobile_add_to_cart",
                cart.getItem().getCategory() + " - " + cart.getItem().getLabel(),
                cart.getItem().getCurrency(),
                cart.getItem().getId(),
                sum);
        JSONArray array = new JSONArray();
        array.put(data);
        sendEvents(sdkConfig.getContext(), array, fbCredentials);

    }

    /**
     * Builds a Facebook app event, always including the log time and the app version.
     * Optional values are only added when set.
     */
    private static JSONObject buildEvent(Context context, String eventName, String customCategoryName, String currency, String id, double valueToSum)
    {
        // Fields are added one by one, so an exception leaves the fields added so far in the
        // returned object.
        JSONObject data = new JSONObject();

        try {

            if (customCategoryName != null) data.put(    "fb_content_type", customCategoryName);
            if (currency != null) data.put(              "fb_currency", currency);
            if (id != null) data.put(                    "fb_content_id", id);
            if (eventName != null) data.put(            "_eventName", eventName);
            // A zero value omits _valueToSum, so a purchase totalling 0.0 is sent without a value.
            if (valueToSum != 0) data.put(               "_valueToSum", valueToSum);

            // The log time is in milliseconds since the epoch.
            data.put(                                    "_logTime", System.currentTimeMillis());
            // The version name comes from the package manager; a NameNotFoundException is logged
            // and the event is kept without _appVersion.
            data.put(                                    "_appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);

        } catch (JSONException e) {

            Log.error("Facebook|Error while creating event", e);

        } catch (PackageManager.NameNotFoundException e) {

            Log.error("Facebook|Error while creating event", e);

        } catch (RuntimeException e) {
            // Ignored, the event is returned as built so far
        }

        return data;

    }

    /**
     * Each call makes one POST that carries every event in the array as the custom_events form
     * field.
     */
    private static void sendEvents(final Context context, final JSONArray events, final Bundle fbCredentials) {

        TaskManager.getInstance(context).runInBackground(new Runnable() {

            @Override
            public void run() {

                /* build query parameters */
                SdkConfig conf = SdkConfig.getInstance(context);
                // The app id is read from SdkConfig when the task runs, not when the event was
                // built.
                String FB_APPID = conf.facebookAppId;

                //Check for invalid id
                if(FB_APPID == null)
                {
                    Log.info("Facebook|No Facebook AppId found, not sending facebook event.");
                    return;
                }

                // The attribution and advertiser ids are looked up before the suspension check.
                String attributionId = AdvertisingIds.getAttributionId(context);
                String advertiserId = AdvertisingIds.getAdvertiserId(context,AdvertisingIds.getAdvertisingIdInfo(context));
                String query;

                //Check if connector is suspended
                if(!WebserviceStore.getInstance(context).canCallService(WebserviceId.FacebookTrackingWebservice))
                {
                    Log.internal("Facebook|Facebook Tracking interrupted. Not sending facebook event");
                    return;
                }


                //Get Access token
                String FBToken = fbCredentials.getString("FBToken");

                //if not found, send facebook request anonymously
                if(FBToken==null){
                    // fbCredentials must not be null. A missing token becomes an empty value, so
                    // the query ends up with "access_token=" and no user link.
                    FBToken = "";
                    Log.info("Facebook|No AccessToken found, not linking event with user.");
                }else{
                    Log.info("Facebook|AccessToken Found, this event is now linked with logged Facebook User");
                }

                try {

                    // The package name and migration bundle are URI-encoded. The app id and token
                    // are inserted as they are.
                    query = "https://graph.facebook.com/" + FB_APPID
                            + "/activities?format=json&sdk=" + "android"
                            + "&migration_bundle="
                            + Uri.encode("fbsdk:20131203")
                            + "&application_package_name="
                            + Uri.encode(conf.packageName) + "&application_tracking_enabled="+ "1"
                            + "&advertiser_tracking_enabled="+ "1" + "&access_token="
                            + FBToken + "&event=CUSTOM_APP_EVENTS";

                    // The attribution id wins. The advertiser id is sent only when there is no
                    // attribution id, and with neither no id parameter is added.
                    if (attributionId != null) {
                        query += "&attribution=" + attributionId;
                    } else if (advertiserId != null) {
                        query += "&advertiser_id=" + advertiserId;
                    }

                    URL url = new URL(query);

                    String data = "";
                    // The events array is serialized to JSON text and URI-encoded, for example
                    // [{"_eventName":"fb_mobile_activate_app"}] becomes
                    // custom_events=%5B%7B%22_eventName%22...
                    data += "custom_events=" + Uri.encode( !(events instanceof JSONArray) ? events.toString() : JSONArrayInstrumentation.toString( (JSONArray) events));

                    // Send the query that sends the post for FB
                    HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());

                    conn.setDoInput(true);
                    conn.setUseCaches (false);
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("User-Agent", "FBAndroidSDK.3.6.0");
                    // setDoOutput must come before getOutputStream, or the body cannot be written.
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");

                    // The access token is masked in the log
                    Log.internal("Facebook|Sending query to : " + query.replace("access_token=" + FBToken, "access_token=***") + " with content : " + data);

                    // The body is written and the stream closed before the response code is read.
                    final BufferedOutputStream wr = new BufferedOutputStream(conn.getOutputStream());
                    wr.write(data.getBytes());
                    wr.close();

                    Log.internal("Facebook|Query sent");

                    int responseCode = conn.getResponseCode();

                    // getInputStream throws for error status codes, which lands in the catch
                    // below. The failure branch therefore logs only other non-200 codes.
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder(2 * 1024);
                    String line = rd.readLine();
                    while (line != null) {
                        sb.append(line);
                        line = rd.readLine();
                    }

                    // Only a 200 reply resets the webservice failure count; nothing here
                    // increments it.
                    if (responseCode == HttpURLConnection.HTTP_OK)
                    {
                        Log.debug("Facebook|Send Facebook event success : " + (!(events instanceof JSONArray) ? events.toString() : JSONArrayInstrumentation.toString( (JSONArray) events)));
                        //Reset failure count for this webservice
                        WebserviceStore.getInstance(context).resetFailureCount(WebserviceId.FacebookTrackingWebservice);
                    }
                    else
                    {
                        Log.error("Facebook|Send Facebook event failed : " + responseCode + "  " + sb.toString());
                    }
                }
                catch (Exception e)
                {
                    Log.error("Facebook|Error while sending Facebook event", e);
                }

            }
        });

    }

    /**
     * Custom events are only logged and never sent to this provider.
     */
    @Override
    public void trackCustomEvent(long logTime, Bundle sdkCredentials, String... content) {
        Log.debug("Facebook|This event can't be dispatched to Facebook (not supported)");
    }

}
