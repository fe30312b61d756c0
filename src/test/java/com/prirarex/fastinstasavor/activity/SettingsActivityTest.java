/*
 * Runs the settings screen under Robolectric and checks the version entry and the download folder
 * chooser. The chooser lists only subfolders of the current folder, moves up and down, and rejects
 * a plain file. Its positive button saves the shown folder to AppConfig. rows reads each list
 * row's text, and click taps a row and runs the work it posts.
 */
package com.prirarex.fastinstasavor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.insgot.ins.R;
import com.prirarex.fastinstasavor.AppTest;
import com.prirarex.fastinstasavor.util.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 12: the download folder chooser and the version entry.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTest {

    /**
     * Assumes every row view is a TextView.
     */
    private static List<String> rows(ListView list) {
        final ListAdapter adapter = list.getAdapter();
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(((TextView) adapter.getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    private static void click(ListView list, int position) {
        // A null view still reaches the item click listener with this position and id.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chooserWalksFoldersAndSavesTheDownloadPath() throws Exception {
        // Builds a tree under external storage: insgot holds four folders (one hidden), a file and
        // alpha/gone.
        final File root = Environment.getExternalStorageDirectory();
        final File download = new File(root, "insgot");
        for (String name : new String[]{"alpha", "Zeta", ".hidden", "beta"}) {
            new File(download, name).mkdirs();
        }
        new File(download, "notes.txt").createNewFile();
        final File gone = new File(download, "alpha/gone");
        gone.mkdir();

        final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final PreferenceFragment fragment = (PreferenceFragment)
                activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("InsGot", fragment.findPreference("pref_version").getTitle().toString());
        assertEquals("Version 1.0", fragment.findPreference("pref_version").getSummary().toString());

        // Row 0 of the preference list opens the chooser, which starts in the insgot folder.
        click((ListView) fragment.getView().findViewById(android.R.id.list), 0);
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        final ListView list = dialog.getListView();
        // Only folders are listed, each with a trailing slash, after the ".." row that goes up.
        // Names sort case-sensitively, so ".hidden" and "Zeta" come before lower-case names, and
        // notes.txt is left out.
        assertEquals(Arrays.asList("..", ".hidden/", "Zeta/", "alpha/", "beta/"), rows(list));

        // Going up shows the storage root in the title. The root has no ".." row, so insgot/ comes
        // first.
        click(list, 0);
        assertEquals(root.getAbsolutePath(), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("insgot/", rows(list).get(0));
        // Back inside insgot, row 3 is alpha/ in the order above.
        click(list, rows(list).indexOf("insgot/"));
        click(list, 3);
        final File alpha = new File(download, "alpha");
        assertEquals(alpha.getAbsolutePath(), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(Arrays.asList("..", "gone/"), rows(list));

        // Replaces the already listed gone folder with a plain file. Tapping it must show a toast
        // and stay in alpha.
        gone.delete();
        gone.createNewFile();
        click(list, 1);
        assertEquals("Please choose a folder", ShadowToast.getTextOfLatestToast());

        // The positive button saves the folder shown in the title as the download path and reports
        // it in a toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(alpha.getAbsolutePath(), AppConfig.getInstance(activity).getDownloadPath());
        assertEquals("Download folder set to " + alpha.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }
}
