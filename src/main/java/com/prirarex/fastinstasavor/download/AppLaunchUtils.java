package com.prirarex.fastinstasavor.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppLaunchUtils {

    /**
     * The NameNotFoundException from getPackageInfo means the package is not installed. Flags 0
     * ask for no extra details.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Intent getLaunchIntent(Context context, String packageName) {
        // The package manager returns null when the package is absent or has no launcher activity.
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    public static Intent getMarketIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }
}
