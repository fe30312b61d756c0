/*
 * Builds MainActivity over posts saved in the test store and checks the cards of the feed
 * RecyclerView. It covers their text and indicators, the delete menu, saving behind the storage
 * permission, share and repost intents, and taps that open the preview or a video viewer. Each
 * test saves its posts before launch(), which waits until the adapter holds the expected count and
 * the first card is bound. Storage is mounted with ample free space before each test, so downloads
 * get past the storage checks and reach the URLs that serve() returns.
 */
package com.prirarex.fastinstasavor.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.insgot.ins.R;
import com.prirarex.fastinstasavor.AppTest;
import com.prirarex.fastinstasavor.activity.MainActivity;
import com.prirarex.fastinstasavor.activity.PostPreviewActivity;
import com.prirarex.fastinstasavor.model.Item;
import com.prirarex.fastinstasavor.model.Post;
import com.prirarex.fastinstasavor.model.Posts;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 5 to 9: the feed's cards and their buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch(); every helper that reads cards needs launch() to have run first.
     */
    private MainActivity activity;
    private RecyclerView feed;

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers equal total, free and available block counts, far above the 20000 that
        // MediaDownloaderTest finds too small.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /**
     * urls holds display and video URL pairs, with null as the video of an image; four strings
     * make two nodes, and an odd last string is dropped by the integer halving.
     */
    private Post save(String type, String owner, String... urls) throws Exception {
        final org.json.JSONObject[] nodes = new org.json.JSONObject[urls.length / 2];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = Posts.node(urls[2 * i], urls[2 * i + 1]);
        }
        final Post post = Posts.post("https://www.instagram.com/p/" + owner + "/",
                Posts.json(type, owner, "Caption of " + owner, nodes));
        // Stored before launch so that the feed loads the post when it starts.
        store().boxFor(Post.class).put(post);
        return post;
    }

    private void launch(int posts) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        feed = (RecyclerView) activity.findViewById(R.id.rv_feed_list);
        // Also waits for the view holder at position 0, since card() dereferences it; with zero
        // posts only the count is awaited.
        waitFor(() -> feed.getAdapter().getItemCount() == posts
                && (posts == 0 || feed.findViewHolderForAdapterPosition(0) != null));
    }

    /**
     * An exact layout 20000 pixels tall puts every card on screen, so later positions also get
     * view holders.
     */
    private void layOutAllCards() {
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 1080, 20000);
    }

    private View card(int position) {
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void feedShowsSavedPostsNewestFirst() throws Exception {
        // Alice is saved first and bob second, so newest-first places bob at position 0.
        save(Post.TYPE_GRAPH_SIDECAR, "alice", "https://h/a1.jpg", null, "https://h/a2.jpg", null);
        save(Post.TYPE_GRAPH_VIDEO, "bob", "https://h/b.jpg", "https://h/b.mp4");
        launch(2);
        layOutAllCards();

        final View bob = card(0);
        assertEquals("bob", text(bob, R.id.insta_username));
        // The text is the 12345 like count from Posts.json, formatted with a grouping separator.
        assertEquals("12,345", text(bob, R.id.insta_likes));
        assertEquals("Caption of bob", text(bob, R.id.insta_caption));
        // Posts.json sets taken_at_timestamp to 1500000000, which falls in mid-July 2017 in any
        // time zone.
        assertTrue(text(bob, R.id.insta_post_time).contains("2017"));
        // A single-item post hides the page indicator, and a video shows the play and camera
        // marks.
        assertEquals(View.GONE, bob.findViewById(R.id.insta_feed_image_indicator).getVisibility());
        assertEquals(View.VISIBLE, bob.findViewById(R.id.insta_video_play).getVisibility());
        assertEquals(View.VISIBLE, bob.findViewById(R.id.insta_camera_cam).getVisibility());
        // The image area follows the item's 1080 by 1350 dimensions at the 1080 pixel width: 1080
        // × 1350 / 1080 = 1350.
        assertEquals(1350, bob.findViewById(R.id.insta_feed_image_layout).getHeight());

        final View alice = card(1);
        assertEquals("alice", text(alice, R.id.insta_username));
        // A two-item sidecar shows current page over count, starting at 1/2.
        assertEquals("1/2", text(alice, R.id.insta_feed_image_indicator));
        assertEquals(View.VISIBLE, alice.findViewById(R.id.insta_feed_image_indicator).getVisibility());
        assertEquals(View.GONE, alice.findViewById(R.id.insta_video_play).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.feed_empty).getVisibility());
    }

    @Test
    public void deleteRemovesThePostAndItsItems() throws Exception {
        save(Post.TYPE_GRAPH_SIDECAR, "alice", "https://h/a1.jpg", null, "https://h/a2.jpg", null);
        launch(1);
        assertEquals(View.GONE, activity.findViewById(R.id.feed_empty).getVisibility());

        // The overflow button opens a popup whose list holds the menu entries, with Delete first.
        card(0).findViewById(R.id.insta_extra).performClick();
        final PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        final ListView entries = (ListView) popup.getContentView();
        assertEquals("Delete", entries.getAdapter().getItem(0).toString());
        // The counts are read straight after this click, so the delete reaches the store
        // synchronously.
        entries.performItemClick(null, 0, 0);

        assertEquals(0, store().boxFor(Post.class).count());
        assertEquals(0, store().boxFor(Item.class).count());
        // The adapter updates later, so the test waits for it before checking the empty view.
        waitFor(() -> feed.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.feed_empty).getVisibility());
    }

    @Test
    public void saveAsksForStorageThenDownloadsTheItem() throws Exception {
        final byte[] image = "jpeg bytes".getBytes(StandardCharsets.UTF_8);
        // The server sends the 10 image bytes in chunks of 4, 4 and 2, so the written file has to
        // join several reads.
        final Post post = save(Post.TYPE_GRAPH_IMAGE, "alice",
                serve("/a.jpg", new MockResponse().setChunkedBody(new okio.Buffer().write(image), 4)), null);
        launch(1);

        // Without the permission, save requests it instead of downloading.
        card(0).findViewById(R.id.insta_btn_save).performClick();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        grantStorage();
        // Delivers the grant with request code 0, which carries on with the pending save and shows
        // the progress dialog.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Downloading image ",
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // The Saved toast marks the end of the download.
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));

        final File file = post.items.get(0).getDownloadFile();
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));
        // The first broadcast asks the media scanner to index the new file by its file URI.
        final Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());
        // Reads the item back from the store, so the flag must be persisted and not only set on
        // the object in memory.
        assertTrue(store().boxFor(Item.class).get(post.items.get(0).id).isFileDownloaded());

        // A second save of a downloaded item only toasts and does not download again.
        card(0).findViewById(R.id.insta_btn_save).performClick();
        assertEquals("Already downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAndRepostSendTheFileDownloadingItFirst() throws Exception {
        // Granted up front, so share and repost need no permission request.
        grantStorage();
        final Post post = save(Post.TYPE_GRAPH_SIDECAR, "alice",
                "https://h/a1.jpg", null, serve("/a2.jpg", new MockResponse().setBody("a2")), null);
        // Writes a one-byte file where the first item downloads to, so sharing can use it as it
        // is; the second item has no file and must be fetched.
        final File first = post.items.get(0).getDownloadFile();
        Files.write(first.toPath(), new byte[]{1});
        launch(1);

        card(0).findViewById(R.id.insta_btn_share).performClick();
        // Share starts a chooser that wraps an ACTION_SEND of the image.
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's file provider authority, not a file URI.
        assertEquals("com.insgot.ins.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(first.getName()));

        card(0).findViewById(R.id.insta_btn_repost).performClick();
        // Repost addresses its intent to one app package.
        assertEquals("com.instagram.android", shadowOf(activity).getNextStartedActivity().getPackage());

        ((ViewPager) card(0).findViewById(R.id.insta_feed_image_pager)).setCurrentItem(1);
        // With the pager on the second page, share must first download that item, so the activity
        // starts only later.
        card(0).findViewById(R.id.insta_btn_share).performClick();
        // Peeking leaves the intent queued for getNextStartedActivity below.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        final Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()
                .endsWith(post.items.get(1).getDownloadFile().getName()));
    }

    @Test
    public void tapOpensImagePreviewOrVideoViewerAndReturnMovesThePager() throws Exception {
        // Bob's video is saved first and alice's sidecar second, so the sidecar is card 0 and the
        // video is card 1.
        save(Post.TYPE_GRAPH_VIDEO, "bob", "https://h/b.jpg", "https://h/b.mp4");
        save(Post.TYPE_GRAPH_SIDECAR, "alice", "https://h/a1.jpg", null, "https://h/a2.jpg", null);
        launch(2);
        layOutAllCards();

        final ViewPager pager = (ViewPager) card(0).findViewById(R.id.insta_feed_image_pager);
        // Tapping an image page opens PostPreviewActivity with both items, the starting page and
        // the feed position.
        pager.getChildAt(0).performClick();
        final Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(2, preview.getParcelableArrayListExtra("extra_items").size());
        assertEquals(0, preview.getIntExtra("extra_start_position", -1));
        assertEquals(0, preview.getIntExtra("extra_feed_position", -1));

        ((ViewPager) card(1).findViewById(R.id.insta_feed_image_pager)).getChildAt(0).performClick();
        // Tapping a video page opens an external viewer on the video URL instead of the preview.
        final Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://h/b.mp4", viewer.getDataString());
        assertEquals("video/*", viewer.getType());

        // Returning from the preview with return position 1 for feed card 0 moves that card's
        // pager to its second page.
        activity.onActivityReenter(Activity.RESULT_OK, new Intent()
                .putExtra("extra_start_position", 0)
                .putExtra("extra_return_position", 1)
                .putExtra("extra_feed_position", 0));
        assertEquals(1, pager.getCurrentItem());
        // Drains work queued on the main looper, so nothing is left pending when the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
