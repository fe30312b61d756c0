/*
 * Shares an item's downloaded file through an ACTION_SEND intent, either sent straight to one
 * fixed app package or offered through the system chooser. The file is exposed as a FileProvider
 * content URI, and nothing happens when the item's file does not exist.
 */
package com.prirarex.fastinstasavor.download;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.prirarex.fastinstasavor.model.Item;

import java.io.File;

public class Sharer {

    public static void share(Activity activity, Item item, boolean instagram) {
        // Only the existence of the local file is checked, so an item that was never downloaded,
        // or whose file was removed, is skipped without any message.
        if (item.isFileDownloaded()) {
            if (item.isVideo) {
                shareFile(activity, "video/*", item.getDownloadFile(), instagram);
            } else {
                shareFile(activity, "image/*", item.getDownloadFile(), instagram);
            }
        }
    }

    private static void shareFile(Activity activity, String mimeType, File file, boolean instagram) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(mimeType);
        // The authority must match a FileProvider declared in the manifest and the file must lie
        // under one of its configured paths, otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, "com.insgot.ins.provider", file);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        if (instagram) {
            // Setting the package sends the intent to that one app with no chooser.
            shareIntent.setPackage("com.instagram.android");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(shareIntent);
        } else {
            activity.startActivity(Intent.createChooser(shareIntent, "Share to"));
        }
    }
}
