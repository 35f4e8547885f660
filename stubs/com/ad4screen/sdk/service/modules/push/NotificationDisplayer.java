// Stand-in for the SDK's NotificationDisplayer: shows a push message through the NotificationManager.
package com.ad4screen.sdk.service.modules.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.ad4screen.sdk.model.display.IntentHolder;
import com.ad4screen.sdk.service.modules.push.PushEvents.NotificationDisplayListener;
import com.ad4screen.sdk.service.modules.push.model.PushMessage;

public final class NotificationDisplayer {
    private static final String CHANNEL = "com.ad4screen.sdk.push";

    /** Posts the notification under the message's notification id, then tells the listener. */
    @SuppressWarnings("deprecation")
    public static void display(Context context, PendingIntent pi, PushMessage message, NotificationDisplayListener listener) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, title(context, message), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title(context, message))
                .setContentText(message.content)
                .setContentIntent(pi)
                .setAutoCancel(true);
        nm.notify(message.notificationId, builder.build());
        listener.onDisplayed();
    }

    /** What A4SPopup shows: the title, the text and the intent the notification opens. */
    public static Bundle getPopupContent(Context context, PushMessage message, IntentHolder holder) {
        Bundle content = new Bundle();
        content.putString("title", title(context, message));
        content.putString("text", message.content);
        content.putParcelable("intent", holder.intent);
        return content;
    }

    private static String title(Context context, PushMessage message) {
        return message.title != null ? message.title : String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
