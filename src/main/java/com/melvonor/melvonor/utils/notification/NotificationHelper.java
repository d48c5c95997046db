/*
 * Posts notifications described by a NotificationModel, unless the user's notification preference
 * is off. showNotification first records the model's Countly event when one is set, initializing
 * Countly if needed. It then builds a Notification.Builder through createChannel on Android O and
 * later, or through buildLegacyNotification before that. Both paths replace the shared
 * notificationBuilder field, which showNotification then fills with the model's icon, texts and
 * intent and posts under the model's id.
 */
package com.melvonor.melvonor.utils.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.DeviceIdProvider;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.helpers.DefaultAppConfigProvider;
import com.melvonor.appschov2.escrennes.R;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.OpenUDIDAdapter;

public class NotificationHelper extends ContextWrapper {

    /**
     * Set anew by createChannel or buildLegacyNotification, so changes made from outside before
     * showNotification are overwritten.
     */
    public transient Notification.Builder notificationBuilder;
    private final transient AudioAttributes audioAttributes;
    private final transient int accentColor;
    private final transient NotificationManager notificationManager;
    private final transient Uri soundUri;
    /**
     * Android vibration patterns alternate off and on times in milliseconds, so {500, 500} waits
     * half a second, then vibrates for half a second.
     */
    private transient long[] vibrationPattern = {500, 500};

    public NotificationHelper(Context context) {
        super(context);
        ((Config) getApplicationContext()).updateLoginState(this);
        // The theme's colorPrimary, resolved to a color resource and loaded once, tints the
        // notification, its lights and the channel light.
        accentColor = ContextCompat.getColor(this, AppUtils.resolveThemeColor(this, R.attr.colorPrimary));
        soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Used only as the channel sound attributes on Android O and later.
        audioAttributes = new AudioAttributes.Builder()
                .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
    }

    private void buildLegacyNotification() {
        // Before channels, sound, lights and vibration are set per notification; the light blinks
        // 1000 ms on and 5000 ms off in the accent color.
        notificationBuilder = new Notification.Builder(this)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setLights(accentColor, 1000, 5000)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setVibrate(vibrationPattern);

        notificationBuilder
                .setColor(accentColor)
                .setSound(soundUri, AudioManager.STREAM_NOTIFICATION);
    }

    public void showNotification(final NotificationModel model) {

        // The check box preference defaults to true, so notifications show until the user turns
        // them off; when off, nothing is recorded or posted.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.check_box_notif), true)) {
            // An empty event name, also returned when none was set, skips Countly entirely.
            if (!model.getRecordCountly().isEmpty()) {
                if (Countly.sharedInstance() == null) {
                    String appKey = new DefaultAppConfigProvider().getVersionHash(getApplicationContext());
                    boolean countlyInitialized = false;
                    try {
                        // The OpenUDID is preferred as device id when present, otherwise
                        // DeviceIdProvider's id is used; an IllegalStateException from init is
                        // printed and skipped.
                        if (OpenUDIDAdapter.getOpenUDID() != null && !OpenUDIDAdapter.getOpenUDID().isEmpty()) {
                            Countly.sharedInstance().init(this, "https://dashboards.example", appKey, OpenUDIDAdapter.getOpenUDID());
                            countlyInitialized = true;
                        }
                        if (!countlyInitialized) {
                            Countly.sharedInstance().init(this, "https://dashboards.example", appKey, new DeviceIdProvider(this).getDeviceId());
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    Countly.sharedInstance().setLoggingEnabled(true);
                }
                // Covers a shared instance whose init never ran or did not complete, using
                // DeviceIdProvider's id.
                if (!Countly.sharedInstance().isInitialized()) {
                    String appKey = new DefaultAppConfigProvider().getVersionHash(getApplicationContext());
                    Countly.sharedInstance().init(this, "https://dashboards.example", appKey, new DeviceIdProvider(this).getDeviceId());
                }
                Countly.sharedInstance().recordEvent(model.getRecordCountly());
            }

            // From Android O a notification needs a channel, so the builder comes from
            // createChannel; older versions use the legacy builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannel(model.getChannelId(this), model.getChannelName(this));
            } else {
                buildLegacyNotification();
            }
            notificationBuilder
                    .setSmallIcon(model.getDrawable())
                    .setContentTitle(model.getTitle(this))
                    .setContentText(model.getContent())
                    .setAutoCancel(true)
                    .setContentIntent(model.getPendingIntent())
                    .setStyle(new Notification.BigTextStyle());

            notificationBuilder.setCategory(Notification.CATEGORY_EVENT);

            // Posting again with the same id replaces the earlier notification; a model without id
            // posts as 0.
            notificationManager.notify(model.getId(), notificationBuilder.build());
        }
    }

    /**
     * Android keeps a channel's sound, lights, vibration and importance from its first creation,
     * so a call with an existing id changes only its name; new settings need a new channel id.
     */
    @TargetApi(26)
    public void createChannel(final String channelID, final String channelName) {

        notificationBuilder = new Notification.Builder(this, channelID).setColor(accentColor);

        NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_DEFAULT);

        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(accentColor);
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(vibrationPattern);
        notificationChannel.setSound(soundUri, audioAttributes);
        // Private visibility shows the notification on a secure lock screen but hides its content.
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        notificationManager.createNotificationChannel(notificationChannel);
    }

    public void cancelNotification(final int notificationId) {
        // The id as posted, for a message its id plus 4
        notificationManager.cancel(notificationId);
    }

    public void cancelAll() {
        // Cancels the notification ids 0 to 4
        for (int i = 0; i < 5; i++) {
            notificationManager.cancel(i);
        }
    }
}
