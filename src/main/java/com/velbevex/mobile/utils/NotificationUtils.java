package com.velbevex.mobile.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * Tells whether the app's notifications reach the user, and opens the system page where they are
 * switched on.
 */
public class NotificationUtils {

    /**
     * DISABLED: notifications are off for the whole app. WITH_CHANNEL: the app may notify, but at
     * least one of its channels is blocked.
     */
    public enum ChannelStatus {
        ENABLED(true),
        DISABLED(false),
        WITH_CHANNEL(false);

        private final boolean mEnabled;

        ChannelStatus(boolean enabled) {
            mEnabled = enabled;
        }

        public boolean isEnabled() {
            return mEnabled;
        }
    }

    public static ChannelStatus checkAreNotificationsEnabled(Context context) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return ChannelStatus.DISABLED;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            for (NotificationChannel channel : manager.getNotificationChannels()) {
                if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    return ChannelStatus.WITH_CHANNEL;
                }
            }
        }
        return ChannelStatus.ENABLED;
    }

    /**
     * Opens the app's notification settings (the app details page before Android 8).
     *
     * @throws android.content.ActivityNotFoundException when the device has no such page
     */
    public static void redirectToNotificationSettings(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(android.net.Uri.fromParts("package", context.getPackageName(), null));
        }
        context.startActivity(intent);
    }
}
