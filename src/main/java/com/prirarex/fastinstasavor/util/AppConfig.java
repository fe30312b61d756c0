/*
 * Holds app-wide settings as a lazily created singleton. On first use it ensures an insgot folder
 * exists at the external storage root and reads the app's version and label from the package
 * manager. The download path is kept in default shared preferences and falls back to that folder
 * until setDownloadPath stores a value.
 */
package com.prirarex.fastinstasavor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

public class AppConfig {
    private static final String PREF_KEY_DOWNLOAD_PATH = "PREF_KEY_DOWNLOAD_PATH";

    /**
     * volatile plus the double check in getInstance means one instance is created and other
     * threads see it fully built. The Context passed on later calls is ignored.
     */
    private static volatile AppConfig instance;

    private Context context;
    private SharedPreferences prefs;
    private String externalRoot;
    private String insgotDir;
    private String versionName;
    private int versionCode;
    private String appName;

    public static AppConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig(context);
                }
            }
        }
        return instance;
    }

    private AppConfig(Context context) {
        // Keeping the application context means the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        initStorage();
        loadPackageInfo();
    }

    private void initStorage() {
        externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        File insgotDirFile = new File(externalRoot, "insgot");
        // A plain file named insgot would block mkdirs, so it is deleted first.
        if (insgotDirFile.isFile()) {
            // if a file with the same name exists, delete it for later create dir
            insgotDirFile.delete();
        }
        if (!insgotDirFile.exists()) {
            insgotDirFile.mkdirs();
        }
        insgotDir = insgotDirFile.getAbsolutePath();
    }

    private void loadPackageInfo() {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, fixed defaults are used: version code 0, name
            // 1.0 and label InsGot.
            e.printStackTrace();
            versionCode = 0;
            versionName = "1.0";
            appName = "InsGot";
        }
    }

    public String getExternalRoot() {
        return externalRoot;
    }

    public String getDownloadPath() {
        String defaultPath = this.insgotDir;
        // Returns the stored path if one was set, otherwise the absolute insgot folder path
        // computed at construction.
        return this.prefs.getString(PREF_KEY_DOWNLOAD_PATH, defaultPath);
    }

    public void setDownloadPath(String path) {
        // apply writes to disk in the background; the in-memory preferences hold the new path
        // immediately.
        this.prefs.edit().putString(PREF_KEY_DOWNLOAD_PATH, path).apply();
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAppName() {
        return appName;
    }
}
