/*
 * Sets up process-wide state when the process starts. onCreate publishes the instance, initialises
 * UserAgent and Once, and on Android O and later registers two notification channels. getBoxStore
 * builds a single ObjectBox store lazily and takes its context from that published instance.
 */
package com.prirarex.fastinstasavor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.insgot.ins.R;
import com.prirarex.fastinstasavor.download.UserAgent;
import com.prirarex.fastinstasavor.model.BoxStoreFactory;

import io.objectbox.BoxStore;
import jonathanfinerty.once.Once;

/**
 * The app's process-wide state: the one BoxStore, built on first use, and what the code reads
 * before anything else starts it.
 */
public class Application extends android.app.Application {

    /**
     * Assigned in onCreate and passed to the store builder as its Android context, so getBoxStore
     * needs onCreate to have run first.
     */
    public static Application instance;

    /**
     * Built once, on the first getBoxStore call. The class lock on getBoxStore makes concurrent
     * first calls share one store.
     */
    private static BoxStore boxStore;

    public static synchronized BoxStore getBoxStore() {
        if (boxStore == null) {
            boxStore = BoxStoreFactory.createStoreBuilder().androidContext(instance).build();
        }
        return boxStore;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before UserAgent and Once run, so from here on getBoxStore has a context to
        // build with.
        instance = this;
        UserAgent.init(this);
        Once.initialise(this);

        // NotificationChannel and createNotificationChannel exist only from API 26. The clipboard
        // channel uses low importance, so its notifications make no sound. The parse-data channel
        // uses default importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(
                    "notification_channel_id_listen_clipboard",
                    getString(R.string.notification_channel_listen_clipboard),
                    NotificationManager.IMPORTANCE_LOW));
            manager.createNotificationChannel(new NotificationChannel(
                    "notification_channel_id_parse_data",
                    getString(R.string.notification_channel_parse_data),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
