/*
 * Supplies the User-Agent header for the HTTP requests, computing it once and caching it in a
 * static field. init must store a context before the first getUserAgent call, because on API 17
 * and later the value comes from WebSettings.getDefaultUserAgent with that context.
 */
package com.prirarex.fastinstasavor.download;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

import java.util.Locale;

public class UserAgent {
    private static volatile String userAgent;
    private static Context context;

    public static void init(Context context) {
        // Keeping the application context rather than the given one avoids holding an activity in
        // a static field.
        UserAgent.context = context.getApplicationContext();
    }

    public static String getUserAgent() {
        // Double-checked locking: the volatile field lets the unlocked read see a fully assigned
        // string, and the second check under the lock stops two threads from both computing it.
        if (userAgent == null) {
            synchronized (UserAgent.class) {
                if (userAgent == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        userAgent = WebSettings.getDefaultUserAgent(context);
                    } else {
                        // Below API 17 there is no WebSettings default, so a WebView-style string
                        // is built from the device's release, model and build id.
                        userAgent = String.format(Locale.ENGLISH,
                                "Mozilla/5.0 (Linux; Android %s; %s Build/%s; wv) " +
                                        "AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 " +
                                        "Chrome/60.0.3112.78 Mobile Safari/537.36",
                                Build.VERSION.RELEASE,
                                Build.MODEL,
                                Build.ID
                        );
                    }
                }
            }
        }
        return userAgent;
    }
}
