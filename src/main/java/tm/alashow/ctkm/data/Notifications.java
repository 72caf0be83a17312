/*
 * Posts the app's system notifications on two channels: a network-error alert, one alert per
 * queued payment error code, and server-sent update messages. Payment errors are first collected
 * in a static set through notifyError, and showPaymentNotifications later flushes the set and
 * clears it. Each show method first checks the Android 13 notification permission and, when it is
 * missing, asks for it and returns without posting. When the NotificationManager is unavailable, a
 * toast carries the message instead.
 */
package tm.alashow.ctkm.data;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crash.FirebaseCrash;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashSet;

import app.util.AppUtils;
import tm.alashow.ctkm.App;
import tm.alashow.ctkm.model.CheckUpdate;
import tm.alashow.ctkm.model.Error;
import tm.alashow.ctkm.rest.ApiHelper;
import tm.alashow.ctkm.saztoleg.R;
import tm.alashow.ctkm.ui.activity.MainActivity;
import tm.alashow.ctkm.ui.activity.PaymentsActivity;

public class Notifications {
    /**
     * Request code passed to requestPermissions; the result arrives in the activity's
     * onRequestPermissionsResult under this value.
     */
    public static final int REQUEST_CODE_POST_NOTIFICATIONS = 1001;
    private static final String CHANNEL_PAYMENTS = "payments";
    private static final String CHANNEL_OTHERS = "others";
    /**
     * Shared queue of error codes awaiting notification; because it is a set, a code queued twice
     * yields one notification.
     */
    private static HashSet<String> paymentNotifications = new HashSet<>();

    public static void showErrorNotification() {
        Context context = App.getAppContext();

        // Called with the application context, which is not an Activity, so on Android 13+ without
        // permission this opens the app's notification settings instead of a dialog.
        if (!hasNotificationPermission(context)) {
            requestNotificationPermission(context);
            return;
        }

        String message = context.getString(R.string.error_notification_network);

        // The flag is the copy that App.syncPreference makes of the network_notify setting, and it
        // defaults to off.
        if (!Hoard.getBoolean("network_notify", false)) {
            return;
        }

        Intent main = new Intent(context, MainActivity.class);
        // Android 12+ requires an explicit mutability flag; FLAG_UPDATE_CURRENT with request code
        // 0 reuses a single PendingIntent to MainActivity.
        PendingIntent mainIntent = PendingIntent.getActivity(context, 0, main, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_OTHERS)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification_error)
                .setContentTitle(context.getString(R.string.error))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setColor(context.getResources().getColor(R.color.red))
                .setContentIntent(mainIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // A fixed id, so a new network error replaces the previous one rather than stacking.
            notificationManager.notify(-1699542406, notification);
        } else {
            AppUtils.showToast(context, message);
        }
    }

    public static void addPaymentNotification(String errorCode) {
        paymentNotifications.add(errorCode);
    }

    public static void notifyError(Error error) {
        // Errors that ApiHelper does not flag as notifiable are dropped; the rest are queued by id
        // until showPaymentNotifications runs.
        if (!ApiHelper.isNotifiableError(error)) {
            return;
        }
        addPaymentNotification(error.getId());
    }

    public static boolean hasNotificationPermission(Context context) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions always
        // count as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    public static void createNotificationChannels(Context context) {
        // Channels exist only from API 26; earlier versions post without them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Logger.e("notificationManager == null");
            return;
        }
        NotificationChannel paymentChannel = new NotificationChannel(CHANNEL_PAYMENTS,
                context.getString(R.string.notification_channels_payments),
                NotificationManager.IMPORTANCE_DEFAULT);
        paymentChannel.enableLights(true);
        paymentChannel.setLightColor(Color.RED);
        paymentChannel.enableVibration(false);
        NotificationChannel otherChannel = new NotificationChannel(CHANNEL_OTHERS,
                context.getString(R.string.notification_channels_others),
                NotificationManager.IMPORTANCE_HIGH);
        otherChannel.enableLights(true);
        otherChannel.setLightColor(Color.GREEN);
        otherChannel.enableVibration(true);
        // Creating a channel whose id already exists updates its name, which lets changeLocale
        // refresh the labels.
        notificationManager.createNotificationChannel(paymentChannel);
        notificationManager.createNotificationChannel(otherChannel);
    }

    public static void requestNotificationPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        // Only an Activity can show the runtime permission dialog.
        if (context instanceof android.app.Activity) {
            ActivityCompat.requestPermissions(
                    (android.app.Activity) context,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    REQUEST_CODE_POST_NOTIFICATIONS
            );
        } else {
            // If not an Activity, open notification settings
            try {
                Intent settingsIntent = new Intent();
                settingsIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                // Needed because a non-activity context has no task to start the settings screen
                // in.
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingsIntent);
            } catch (Exception e) {
                Logger.e(e, "Failed to open notification settings");
            }
        }
    }

    public static void showPaymentNotifications(Context context) {
        if (!hasNotificationPermission(context)) {
            requestNotificationPermission(context);
            // Returning here leaves the queue intact, so the codes are posted on a later call once
            // permission is granted.
            return;
        }
        for  (String errorCode : paymentNotifications) {
            String message = context.getString(ApiHelper.getErrorNotificationMessage(Error.of(errorCode)));
            Intent payments = new Intent(context, PaymentsActivity.class);
            PendingIntent paymentsIntent = PendingIntent.getActivity(context, 0, payments, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_PAYMENTS)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_notification_error)
                    .setContentTitle(context.getString(R.string.error))
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(message))
                    .setColor(context.getResources().getColor(R.color.red))
                    .setContentIntent(paymentsIntent)
                    .setDefaults(NotificationCompat.DEFAULT_ALL);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                Notification notification = builder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // The code's hash is the id, so a repeated code replaces its earlier notification
                // while distinct codes stack.
                notificationManager.notify(errorCode.hashCode(), notification);
            } else {
                AppUtils.showToast(context, message);
            }
        }
        // The queue is emptied once each code has been posted or shown as a toast.
        paymentNotifications.clear();
    }

    public static void showUpdateNotifications(Context context, ArrayList<CheckUpdate.Update> updates) {
        if (!hasNotificationPermission(context)) {
            requestNotificationPermission(context);
            return;
        }
        for (CheckUpdate.Update update : updates) {
            long id = update.getId();

            // Non-persistent updates appear once; persistent ones are reposted on every check and
            // made ongoing below.
            if (!update.isPersistent() && Hoard.isUpdateShown(id)) {
                continue;
            }
            String title = update.getTitle();
            String body = update.getMessage();

            Intent updateIntent = null;
            try {
                // If building the view intent throws, the error is reported and the fallback to
                // MainActivity below applies.
                if (AppUtils.isNotEmpty(update.getUrl())) {
                    updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(update.getUrl()));
                }
            } catch (Exception e) {
                FirebaseCrash.report(e);
            }

            if (updateIntent == null) {
                updateIntent = new Intent(context, MainActivity.class);
            }
            // Unlike the error notifications, this PendingIntent is immutable.
            PendingIntent updateAppIntent = PendingIntent.getActivity(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                Notification notification = new NotificationCompat.Builder(context, CHANNEL_OTHERS)
                        .setOngoing(update.isPersistent())
                        .setContentTitle(title)
                        .setContentText(body)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(body))
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_notification_update)
                        .setColor(context.getResources().getColor(R.color.primary))
                        .setContentIntent(updateAppIntent)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // The long id is cast to int, keeping its low 32 bits; reposting an id replaces
                // that notification.
                notificationManager.notify((int) id, notification);
                // Marked only when actually posted; in the toast branch the update stays unmarked
                // and shows again on the next check.
                Hoard.markUpdateShown(id);
            } else {
                AppUtils.showToast(context, body);
                context.startActivity(updateIntent);
            }
        }
    }
}
