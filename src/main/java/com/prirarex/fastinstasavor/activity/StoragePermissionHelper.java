/*
 * Gates saves for MainActivity on WRITE_EXTERNAL_STORAGE. requestSave saves at once when the
 * permission is held. Otherwise it stores one pending request in a static field and either shows
 * the rationale dialog or asks the system with request code 0. handlePermissionResult, fed from
 * onRequestPermissionsResult, runs the pending save on a grant or reports the denial, then clears
 * the field.
 */
package com.prirarex.fastinstasavor.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import com.prirarex.fastinstasavor.download.MediaDownloader;
import com.prirarex.fastinstasavor.model.Item;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class StoragePermissionHelper {
    private static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static void requestSave(MainActivity activity, Item item, MediaDownloader.DownloadListener callback) {
        if (PermissionUtils.hasSelfPermissions(activity, storagePermissions)) {
            activity.performSave(item, callback);
        } else {
            // Replaces any earlier pending request, so only the latest save resumes after a grant.
            pendingCallback = new PermissionRequestCallback(activity, item, callback);
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
                activity.showPermissionRationale(pendingCallback);
            } else {
                ActivityCompat.requestPermissions(activity, storagePermissions, 0);
            }
        }
    }

    static void handlePermissionResult(MainActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == 0) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                if (pendingCallback != null) {
                    pendingCallback.grant();
                }
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
                activity.onStoragePermissionNeverAsk();
            } else {
                activity.onStoragePermissionDenied();
            }
            // Cleared after every answer with code 0, whatever the answer was.
            pendingCallback = null;
        }
    }

    /**
     * Static, so it outlives the activity; it holds the activity only weakly.
     */
    private static GrantableRequest pendingCallback;

    private static final class PermissionRequestCallback implements GrantableRequest {
        /**
         * Weak so the static pending request does not keep a destroyed activity alive; each method
         * does nothing once the reference is cleared.
         */
        private final WeakReference<MainActivity> activityRef;
        private final MediaDownloader.DownloadListener saveCallback;
        private final Item item;

        private PermissionRequestCallback(MainActivity activity, Item item, MediaDownloader.DownloadListener callback) {
            activityRef = new WeakReference<>(activity);
            this.item = item;
            saveCallback = callback;
        }

        @Override
        public void proceed() {
            final MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Sent after the user accepts the rationale; the answer arrives in
            // handlePermissionResult.
            ActivityCompat.requestPermissions(activity, storagePermissions, 0);
        }

        @Override
        public void cancel() {
            final MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onStoragePermissionDenied();
        }

        @Override
        public void grant() {
            final MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.performSave(item, saveCallback);
        }
    }
}
