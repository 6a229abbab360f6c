/*
 * Builds and posts tray notifications for incoming messages, optionally with a downloaded picture,
 * and plays the default notification sound. Every public show or play call first reads the Profile
 * switch through PreferenceStore, so turning it off takes effect on the next message. Each
 * notification takes a fresh id from the shared counter. newBuilder makes sure the channel exists
 * and sets the common fields, including a tap intent keyed by that id. post then hands the result
 * to NotificationManager. isAppInBackground and clearNotifications are static, so callers can use
 * them without a helper instance.
 */
package com.fendabex.notification;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.fendabex.app.MyApplication;
import com.fendabex.prefs.PreferenceStore;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows push messages in the notification tray and plays the notification sound. Nothing is
 * shown and nothing is played while the user has turned notifications off in Profile
 * (PreferenceStore.isNotificationEnabled()).
 */
public class NotificationHelper {

    private static final String TAG = NotificationHelper.class.getSimpleName();

    /**
     * createChannel only creates this channel when no channel with this id exists yet. Changing
     * the id therefore makes a second channel rather than changing the existing one.
     */
    private static final String CHANNEL_ID = "fendabex_messages";
    private static final String CHANNEL_NAME = "Offers and points";
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Each notification gets its own id, and its own PendingIntent request code, so a new message
     * neither replaces an older one nor overwrites the extras of its intent. Seeded from the clock
     * so ids do not repeat after the process restarts.
     */
    private static final AtomicInteger nextId = new AtomicInteger((int) (System.currentTimeMillis() & 0x0fffffff));

    /**
     * Used for system services, for reading preferences and as the owner of the PendingIntents. It
     * is kept for the helper's lifetime.
     */
    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Posts a text notification that opens intent when tapped. timestamp is "yyyy-MM-dd HH:mm:ss";
     * when it does not parse, the notification is dated now.
     */
    public void showNotification(String title, String message, String timestamp, Intent intent) {
        if (!isEnabled()) {
            Logger.debug(TAG, "notifications are off, not showing: " + title);
            return;
        }
        // incrementAndGet is atomic, so helpers on different threads never get the same id. If the
        // seed is S, the first notification gets S+1.
        int id = nextId.incrementAndGet();
        post(id, newBuilder(id, title, message, timestamp, intent));
    }

    /**
     * Like showNotification, with the picture at imageUrl shown expanded. When the picture cannot
     * be downloaded, the text notification is shown instead. Downloads on the calling thread, so
     * call it off the main thread (the messaging service does).
     */
    public void showNotificationWithImage(String title, String message, String timestamp, Intent intent, String imageUrl) {
        if (!isEnabled()) {
            Logger.debug(TAG, "notifications are off, not showing: " + title);
            return;
        }
        // The download happens before an id is taken, so a failed picture uses no id here. The
        // fallback call takes its own id instead.
        Bitmap picture = downloadBitmap(imageUrl);
        if (picture == null) {
            // The fallback reads the preference again, which is harmless. It keeps the same title,
            // text, time and tap intent.
            showNotification(title, message, timestamp, intent);
            return;
        }
        int id = nextId.incrementAndGet();
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.setBigContentTitle(title);
        style.setSummaryText(message);
        style.bigPicture(picture);
        NotificationCompat.Builder builder = newBuilder(id, title, message, timestamp, intent);
        builder.setStyle(style);
        post(id, builder);
    }

    /**
     * True when none of this app's processes is in the foreground or visible, so a message has to
     * go to the notification tray.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only processes the user can see count. Cached or service-level processes of this app
            // are skipped, so they still lead to a tray notification.
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                continue;
            }
            if (belongsTo(process, packageName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Plays the default notification sound; a failure is only logged.
     */
    public void playNotificationSound() {
        if (!isEnabled()) {
            return;
        }
        try {
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(context, sound);
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Removes every notification this app has posted.
     */
    public static void clearNotifications() {
        // Uses the application instance because this method is static. If the application is not
        // set, it returns without doing anything.
        Context context = MyApplication.getInstance();
        if (context == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * A new PreferenceStore is created on every call, so no enabled flag is cached in this helper.
     */
    private boolean isEnabled() {
        return new PreferenceStore(context).isNotificationEnabled();
    }

    /**
     * The main process is named exactly after the package, and secondary processes are named
     * "package:suffix". For example, "com.a:push" matches "com.a", but "com.ab" does not, because
     * the colon is required. pkgList also catches processes that run this package under another
     * process name.
     */
    private static boolean belongsTo(ActivityManager.RunningAppProcessInfo process, String packageName) {
        if (process.processName != null
                && (process.processName.equals(packageName) || process.processName.startsWith(packageName + ":"))) {
            return true;
        }
        if (process.pkgList != null) {
            for (String name : process.pkgList) {
                if (packageName.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    private NotificationCompat.Builder newBuilder(int id, String title, String message, String timestamp, Intent intent) {
        // The channel must exist before notify on Android 8 and later, so it is checked each time
        // a builder is made.
        createChannel();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(android.R.drawable.ic_dialog_info);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setAutoCancel(true);
        // The server time is shown with the notification; see parseTime for the fallback.
        builder.setWhen(parseTime(timestamp));
        builder.setShowWhen(true);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Before Android 8 the sound belongs to the notification; from 8 on the channel plays it.
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (intent != null) {
            // FLAG_UPDATE_CURRENT together with the per-notification request code id means two
            // messages never share one PendingIntent. Android 12 requires the mutability flag to
            // be stated, and FLAG_IMMUTABLE exists from API 23.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent, flags));
        }
        return builder;
    }

    private void post(int id, NotificationCompat.Builder builder) {
        // If the service is unavailable the notification is silently dropped.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        try {
            notificationManager.notify(id, builder.build());
        } catch (SecurityException e) {
            // Android 13 and later refuse without the POST_NOTIFICATIONS permission.
            Logger.error(TAG, e);
        }
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The lookup keeps an existing channel, and any importance or sound the user gave it,
        // untouched.
        if (notificationManager != null && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    private static long parseTime(String timestamp) {
        try {
            // A new SimpleDateFormat is created per call because the class is not thread-safe. The
            // text is read in the device's default time zone. A null timestamp throws inside parse
            // and ends in the catch below. parse(String) ignores any text after a matching prefix.
            Date date = new SimpleDateFormat(TIME_PATTERN, Locale.getDefault()).parse(timestamp);
            if (date != null) {
                return date.getTime();
            }
        } catch (Exception e) {
            Logger.debug(TAG, "unreadable timestamp " + timestamp + ", using now");
        }
        return System.currentTimeMillis();
    }

    /**
     * The picture at imageUrl, or null when it cannot be downloaded or decoded.
     */
    private static Bitmap downloadBitmap(String imageUrl) {
        // A null or malformed URL, an HTTP error status or a timeout all throw here and end as
        // null.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            // Each wait is capped at 15 seconds, so one failed download can block the caller for
            // about 30 seconds.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setInstanceFollowRedirects(true);
            InputStream input = connection.getInputStream();
            try {
                // decodeStream returns null when the bytes are not an image, which also makes the
                // caller fall back to the text notification.
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
