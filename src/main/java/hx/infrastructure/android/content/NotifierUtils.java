/*
 * Posts system notifications whose title, text, tap target and small icon come from providers
 * registered under string tags. The constructor gets the NotificationManager and, on Android O and
 * later, creates the one channel every notification is posted to. notify(tag) advances a shared
 * counter, builds a base notification with the app label, app icon and launch intent, then
 * overlays any non-null values the tag's provider returns.
 */
package hx.infrastructure.android.content;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class NotifierUtils {
    protected static final String CHANNEL_ID = "消息通知";
    /**
     * Static, so every instance shares one counter; the first notify posts with id 86, and ids
     * then cycle through 0 to 200.
     */
    protected static int NOTIFY_ID = 85;
    protected NotificationManager notificationManager = null;
    private Map<String, NotificationInfoProvider> notificationInfoProviderMap = null;
    private String DEFAULT_TAG = "default_tag";

    private Context context;

    public NotifierUtils(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationInfoProviderMap = new HashMap<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "消息通知", NotificationManager.IMPORTANCE_DEFAULT);
            // Android reads this as alternating off and on durations in milliseconds: no delay,
            // vibrate 180, pause 80, vibrate 120.
            long[] vibrationPattern = {0, 180, 80, 120};
            notificationChannel.setVibrationPattern(vibrationPattern);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public NotifierUtils setNotificationInfoProvider(NotificationInfoProvider notificationInfoProvider) {
        return setNotificationInfoProvider(DEFAULT_TAG, notificationInfoProvider);
    }

    /**
     * A null tag or provider is ignored, and registering a tag again replaces its earlier
     * provider; returning this allows chained calls.
     */
    public NotifierUtils setNotificationInfoProvider(String tag, NotificationInfoProvider notificationInfoProvider) {
        if (notificationInfoProvider != null && tag != null) {
            notificationInfoProviderMap.put(tag, notificationInfoProvider);
        }
        return this;
    }

    public synchronized void notify(String tag) {
        NOTIFY_ID++;
        // After 200 the id wraps to 0, so after 201 posts an id is reused and replaces any
        // notification with that id still shown.
        if (NOTIFY_ID > 200) {
            NOTIFY_ID = 0;
        }
        // Must run after the increment, because the base builder also uses NOTIFY_ID as its
        // PendingIntent request code.
        NotificationCompat.Builder notificationBuilder = generateBaseBuilder();
        // A tag with no provider still posts the base notification unchanged.
        if (notificationInfoProviderMap.containsKey(tag) && notificationInfoProviderMap.get(tag) != null) {
            NotificationInfoProvider notificationInfoProvider = notificationInfoProviderMap.get(tag);
            String titleValue = notificationInfoProvider.getTitle();
            if (titleValue != null) {
                notificationBuilder.setContentTitle(titleValue);
            }
            String displayText = notificationInfoProvider.getDisplayText();
            if (displayText != null) {
                notificationBuilder.setContentText(displayText);
            }
            Intent launchIntent = notificationInfoProvider.getLaunchIntent();
            if (launchIntent != null) {
                // Using the notification id as the request code keeps each PendingIntent distinct,
                // so FLAG_UPDATE_CURRENT does not overwrite the extras of other notifications
                // still on screen.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFY_ID, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(pendingIntent);
            }
            int smallIcon = notificationInfoProvider.getSmallIcon();
            // Zero means no icon was given, so the app icon from the base builder stays.
            if (smallIcon != 0) {
                notificationBuilder.setSmallIcon(smallIcon);
            }
        }
        Notification notification = notificationBuilder.build();
        notificationManager.notify(NOTIFY_ID, notification);
    }

    /**
     * Defaults each notification to the app's label, icon and launcher intent; auto-cancel removes
     * it once tapped.
     */
    private NotificationCompat.Builder generateBaseBuilder() {
        PackageManager pm = context.getPackageManager();
        String appName = pm.getApplicationLabel(context.getApplicationInfo()).toString();
        Intent intent = pm.getLaunchIntentForPackage(context.getApplicationInfo().packageName);
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(appName)
                .setTicker("")
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
    }

    public interface NotificationInfoProvider {
        String getTitle();

        String getDisplayText();

        Intent getLaunchIntent();

        int getSmallIcon();
    }
}
