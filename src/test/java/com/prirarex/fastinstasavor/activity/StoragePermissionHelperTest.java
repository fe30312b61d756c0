/*
 * Drives MainActivity.saveItem through each branch of the storage permission flow, using one
 * activity and one stored image item. With the rationale flag set, a dialog explains the need:
 * declining toasts a denial and requests nothing, while accepting requests the permission with
 * code 0. Denied results then toast differently depending on whether the rationale flag is still
 * set. Once the permission is granted, a save goes straight to the download progress dialog. Every
 * step shares the activity and Robolectric's shadow state, so the order of the steps matters.
 */
package com.prirarex.fastinstasavor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.prirarex.fastinstasavor.AppTest;
import com.prirarex.fastinstasavor.model.Item;
import com.prirarex.fastinstasavor.model.Post;
import com.prirarex.fastinstasavor.model.Posts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The storage permission flow before a save: rationale, denial and never-ask.
 */
@RunWith(RobolectricTestRunner.class)
public class StoragePermissionHelperTest extends AppTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void rationaleDenialAndNeverAsk() throws Exception {
        // Called before MainActivity is built; the returned store is not needed here.
        store();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Item item = Posts.post("https://www.instagram.com/p/a/", Posts.json(
                Post.TYPE_GRAPH_IMAGE, "alice", null, Posts.node("https://h/a.jpg", null))).items.get(0);
        // With the rationale flag true, a save shows the explanation dialog instead of requesting
        // the permission at once.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);

        activity.saveItem(item, null);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Storage access is needed to save media to your device.",
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so that work posted by the click, such as the toast, has run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Storage permission denied", ShadowToast.getTextOfLatestToast());
        // The negative button requests nothing, so no permission request has been recorded.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        activity.saveItem(item, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button records a request with code 0, the code that the results below
        // reuse.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);

        final int[] denied = {PackageManager.PERMISSION_DENIED};
        // Both denial paths toast the same text as the negative button, so the old toast is
        // cleared first.
        ShadowToast.reset();
        activity.onRequestPermissionsResult(0, new String[]{STORAGE}, denied);
        assertEquals("Storage permission denied", ShadowToast.getTextOfLatestToast());
        // With the rationale flag now false, a denial reads as never-ask and points the user to
        // the app settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        activity.onRequestPermissionsResult(0, new String[]{STORAGE}, denied);
        assertEquals("Storage permission denied. Allow it in the app settings.",
                ShadowToast.getTextOfLatestToast());

        // Once the permission is granted, saveItem skips the dialogs and starts the download at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.saveItem(item, null);
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Downloading image ", shadowOf(progress).getTitle().toString());
        // Waits until the progress dialog closes, so the download does not run past the end of the
        // test.
        waitFor(() -> !progress.isShowing());
    }
}
