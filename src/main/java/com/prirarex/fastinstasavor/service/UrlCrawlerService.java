/*
 * Turns one post link into a saved post and a notification. Each intent carries the link as the
 * "url" extra; the service shows an indeterminate progress notification, builds a Post from the
 * link, stores it, loads the owner's avatar as a round bitmap and then replaces the progress
 * notification with one for the post. Any exception in these steps replaces it with an error
 * notification instead. Both outcomes are reported to Firebase Analytics under separate event
 * names.
 */
package com.prirarex.fastinstasavor.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.insgot.ins.R;
import com.prirarex.fastinstasavor.Application;
import com.prirarex.fastinstasavor.GlideApp;
import com.prirarex.fastinstasavor.activity.MainActivity;
import com.prirarex.fastinstasavor.download.Logger;
import com.prirarex.fastinstasavor.model.Post;
import com.prirarex.fastinstasavor.util.IdConverter;

import java.util.concurrent.ExecutionException;

public class UrlCrawlerService extends IntentService {

    public UrlCrawlerService() {
        // The name labels the worker thread; IntentService handles queued intents one at a time on
        // that thread, which is why the blocking calls below do not stall the UI.
        super(UrlCrawlerService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }

        final String source = intent.getStringExtra("url");
        // Null or empty "url" extras are ignored without any notification.
        if (TextUtils.isEmpty(source)) {
            return;
        }

        final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        try {
            final Notification progressNotification = new NotificationCompat.Builder(this, "notification_channel_id_parse_data")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                    .setProgress(0, 0, true)
                    .setOngoing(true)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.parsing_instagram_url_notification_text))
                    .build();
            // Id 2 is shared by every progress notification, and each outcome branch cancels it
            // once the request is done.
            notificationManager.notify(2, progressNotification);

            Logger.debug("createPostFromUrl E url: %s", source);
            final Post post = Post.createPostFromUrl(source);
            Logger.debug("createPostFromUrl X post: %s", post);

            // put returns the id of the stored post, which later also keys its notification.
            final long postId = Application.getBoxStore().boxFor(Post.class).put(post);
            Logger.debug("save post to box return id: %d", postId);

            Bitmap avatar = null;
            // An avatar failure is only logged; the post notification is still shown, just without
            // a large icon.
            try {
                // submit().get() blocks this worker thread until the bitmap is ready or the load
                // fails.
                avatar = GlideApp.with(getApplicationContext())
                        .asBitmap()
                        .load(post.ownerAvatarUrl)
                        .circleCrop()
                        .submit()
                        .get();
            } catch (InterruptedException | ExecutionException ex) {
                Logger.error(ex, "load avatar error");
            }

            final Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            final NotificationCompat.Builder builder = createNotificationBuilder()
                    .setContentTitle(post.ownerUsername)
                    .setContentText(getString(R.string.download_notif_new_title_feed, getPostTypeName(post)))
                    .setContentIntent(pendingIntent);

            if (avatar != null) {
                builder.setLargeIcon(avatar);
            }

            if (!TextUtils.isEmpty(post.description)) {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(post.description));
            }

            notificationManager.cancel(2);
            // Keying by post id gives each stored post its own notification instead of replacing
            // the previous one.
            notificationManager.notify(IdConverter.toInt(postId), builder.build());

            // Capacity 3 matches the three values put in.
            final Bundle bundle = new Bundle(3);
            bundle.putString("url", source);
            bundle.putString("type", post.type);
            bundle.putString("owner", post.ownerUsername);
            firebaseAnalytics.logEvent("parse_feed_success", bundle);
        } catch (Exception ex) {
            // Catches everything from link parsing through the post notification, including
            // runtime exceptions, so one bad link only yields the error notification.
            Logger.warnWithThrowable(ex, "parse instagram url error");

            final NotificationCompat.Builder errorBuilder = createNotificationBuilder()
                    .setContentTitle(getString(R.string.download_notif_connection_problems_title))
                    .setContentText(getString(R.string.download_notif_connection_problems_desc))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.download_notif_connection_problems_desc)));

            notificationManager.cancel(2);
            // Fixed id 3, so a later failure replaces the earlier error notification instead of
            // adding another.
            notificationManager.notify(3, errorBuilder.build());

            final Bundle bundle = new Bundle(1);
            bundle.putString("url", source);
            firebaseAnalytics.logEvent("parse_feed_fail", bundle);
        }
    }

    private String getPostTypeName(Post post) {
        String type = post.type;
        // Each comparison starts from the constant, so a null type reaches the fallback branch.
        if (Post.TYPE_GRAPH_IMAGE.equals(type)) {
            return getString(R.string.post_type_name_image);
        } else if (Post.TYPE_GRAPH_VIDEO.equals(type)) {
            return getString(R.string.post_type_name_video);
        } else if (Post.TYPE_GRAPH_SIDECAR.equals(type)) {
            return getString(R.string.post_type_name_image_gallery);
        } else {
            Logger.warn("unknown post type: %s", type);
            // Unknown types fall back to the image label so the notification text is still filled.
            return getString(R.string.post_type_name_image);
        }
    }

    private NotificationCompat.Builder createNotificationBuilder() {
        // Auto-cancel removes the outcome notification once the user taps it; unlike the progress
        // notification, it is not ongoing.
        return new NotificationCompat.Builder(this, "notification_channel_id_parse_data")
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setAutoCancel(true);
    }
}
