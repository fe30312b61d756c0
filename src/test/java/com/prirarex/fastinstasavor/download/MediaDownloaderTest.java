/*
 * Runs MediaDownloader.startDownload through four failures in turn: storage removed, too little
 * free space, an HTTP 404 from the mock server, and no active network. Each run waits for the
 * listener's onFailure, then checks the latest toast and that the item is not marked as
 * downloaded. All cases share one activity and the failures list. The storage state and disk stats
 * set for one case carry into the next.
 */
package com.prirarex.fastinstasavor.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.prirarex.fastinstasavor.AppTest;
import com.prirarex.fastinstasavor.model.Item;
import com.prirarex.fastinstasavor.model.Post;
import com.prirarex.fastinstasavor.model.Posts;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The download's failure results: each toast, the listener's failure and no file left behind.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaDownloaderTest extends AppTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Grows by one for each failed download; download() waits on its size rather than for a fixed
     * time.
     */
    private final List<Item> failures = new ArrayList<>();

    private void download(String url, String toast) throws Exception {
        final Item item = Posts.post("https://www.instagram.com/p/a/",
                Posts.json(Post.TYPE_GRAPH_IMAGE, "alice", null, Posts.node(url, null))).items.get(0);
        // Takes the count before starting, so the wait below ends on this download's failure and
        // not an earlier one.
        final int failed = failures.size();
        MediaDownloader.startDownload(activity, item, new MediaDownloader.DownloadListener() {
            @Override
            public void onSuccess(Item item) {
            }

            @Override
            public void onFailure(Item item) {
                failures.add(item);
            }
        });
        waitFor(() -> failures.size() > failed);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(item.isFileDownloaded());
    }

    @Test
    public void failuresGiveTheirToasts() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        download("https://h/a.jpg", "No storage available");

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 20000 available blocks fail the space check, while the 30000 registered below pass it,
        // so the threshold lies between the two.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 20000, 20000);
        download("https://h/a.jpg", "Not enough free space");

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 30000, 30000);
        download(serve("/missing.jpg", new MockResponse().setResponseCode(404)),
                "Download failed. Check your connection.");

        // Clearing the active network gives the connection toast even though the mock server would
        // answer.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        download(serve("/a.jpg", new MockResponse().setBody("a")), "Download failed. Check your connection.");
    }
}
