/*
 * A foreground service that watches the system clipboard and, whenever the copied text starts with
 * an Instagram post or TV link, hands that text to UrlCrawlerService. onCreate registers the
 * clipboard listener and compiles the link pattern; onStartCommand pins the service to a
 * persistent notification so it keeps running; onDestroy unregisters the listener.
 * onPrimaryClipChanged runs a chain of logged early returns before it starts the crawler.
 */
package com.prirarex.fastinstasavor.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.insgot.ins.R;
import com.prirarex.fastinstasavor.activity.MainActivity;
import com.prirarex.fastinstasavor.download.Logger;

import java.util.regex.Pattern;

public class ListenClipboardService extends Service implements ClipboardManager.OnPrimaryClipChangedListener {

    private ClipboardManager clipboardManager;

    private Pattern urlPattern;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("onCreate E");

        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.addPrimaryClipChangedListener(this);
        }

        urlPattern = Pattern.compile("^https://www\\.instagram\\.com/(?:p|tv)/[A-Za-z0-9_-]+/");
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the sticky service; no notification is
        // posted in that case.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        // Preparing PendingIntent
        final Intent actionIntent = new Intent(this, MainActivity.class);
        // These flags bring an existing MainActivity to the front instead of stacking a new copy
        // when the notification is tapped.
        actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "notification_channel_id_listen_clipboard")
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.listen_clipboard_notification_text))
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setAutoCancel(false);
        final Notification notification = builder.build();

        // Notification id 1 ties the service to this ongoing notification; START_STICKY asks the
        // system to recreate the service after it is killed.
        startForeground(1, notification);
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.debug("onDestroy E");

        // Unregistering stops clipboard callbacks from reaching a destroyed service.
        clipboardManager.removePrimaryClipChangedListener(this);

        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onPrimaryClipChanged() {
        Logger.debug("onPrimaryClipChanged E");

        if (!clipboardManager.hasPrimaryClip()) {
            Logger.debug("does not has primary clip");
            return;
        }

        final ClipData clipData = clipboardManager.getPrimaryClip();
        final ClipDescription description = clipData.getDescription();
        Logger.debug("PrimaryClipDescription: %s", description);
        // Only plain-text clips are considered.
        if (!description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            Logger.debug("ClipDescription does't has mime type: %s", ClipDescription.MIMETYPE_TEXT_PLAIN);
            return;
        }

        if (clipData.getItemCount() <= 0) {
            Logger.debug("item count is zero");
            return;
        }

        final ClipData.Item item = clipData.getItemAt(0);
        if (item.getText() == null) {
            Logger.debug("text is null");
            return;
        }

        // coerceToText returns the item's text here, since getText was checked to be non-null.
        final CharSequence text = item.coerceToText(this);
        Logger.debug("text: %s", text);

        if (!urlPattern.matcher(text).find()) {
            Logger.debug("not match instagram post url");
            return;
        }

        final Intent intent = new Intent(this, UrlCrawlerService.class);
        // The whole clip text is passed, not only the matched prefix, so any trailing characters
        // reach the crawler too.
        intent.putExtra("url", text.toString());
        startService(intent);
    }

}
