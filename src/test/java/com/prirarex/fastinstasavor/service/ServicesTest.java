/*
 * Covers ListenClipboardService and UrlCrawlerService. The clipboard listener starts the crawler
 * for a plain-text clip holding a tv link and passes the whole clip text as the url extra; the
 * three other clips tried start nothing. The crawler, run by crawl() on its own thread against a
 * mock server page, saves the parsed post and its items and posts a notification keyed by
 * IdConverter.toInt of the post id. A page without post data saves nothing and posts one error
 * notification.
 */
package com.prirarex.fastinstasavor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.SpannableString;

import com.prirarex.fastinstasavor.AppTest;
import com.prirarex.fastinstasavor.model.Item;
import com.prirarex.fastinstasavor.model.Post;
import com.prirarex.fastinstasavor.model.Posts;
import com.prirarex.fastinstasavor.util.IdConverter;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 3 and 4: a post link on the clipboard starts the crawler, which fetches, parses and saves
 * the post.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void onlyPlainTextPostLinksStartTheCrawler() {
        // The service is only created, not started, and clip changes still reach it.
        Robolectric.buildService(ListenClipboardService.class).create();
        final ClipboardManager clipboard =
                (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

        // None of these three clips starts the crawler, not even the plain text that contains a
        // /p/ link.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "Look https://www.instagram.com/p/Ab1/"));
        clipboard.setPrimaryClip(ClipData.newRawUri("", Uri.parse("https://www.instagram.com/p/Ab1/")));
        clipboard.clearPrimaryClip();
        // Idles the main looper so any work the listener posted has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        // A code with an underscore and a hyphen plus a query string still match, and the extra
        // keeps the full text, including the trailing word.
        final String text = "https://www.instagram.com/tv/Ab_c-1/?utm_source=ig copied";
        // Styled text inside a plain-text clip is also read as text.
        clipboard.setPrimaryClip(ClipData.newPlainText("", new SpannableString(text)));
        shadowOf(Looper.getMainLooper()).idle();
        final Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UrlCrawlerService.class.getName(), started.getComponent().getClassName());
        assertEquals(text, started.getStringExtra("url"));
    }

    @Test
    public void crawlerSavesThePostAndNotifies() throws Exception {
        // The store must start empty, so that get(0) below is this crawl's post.
        final List<Post> before = store().boxFor(Post.class).getAll();
        assertEquals(0, before.size());
        // serve returns the mock server's URL for the path, which also becomes the saved post's
        // url.
        final String url = serve("/p/abc/", new MockResponse().setBody(Posts.page(Posts.json(
                Post.TYPE_GRAPH_SIDECAR, "alice", "Sunny day",
                Posts.node("https://127.0.0.1:1/a.jpg", null),
                Posts.node("https://127.0.0.1:1/b.jpg", "https://127.0.0.1:1/b.mp4")))));

        crawl(url);

        final Post post = store().boxFor(Post.class).getAll().get(0);
        assertEquals(url, post.url);
        assertEquals("alice", post.ownerUsername);
        final List<Item> items = store().boxFor(Item.class).getAll();
        assertEquals(2, items.size());
        // The second item links back to the saved post through its relation target id.
        assertEquals(post.id, items.get(1).post.getTargetId());
        final Notification notification = shadowOf(notifications())
                .getNotification(IdConverter.toInt(post.id));
        assertEquals("alice", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New album saved", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Sunny day", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNull(shadowOf(notifications()).getNotification(2));
    }

    @Test
    public void aPageWithoutPostDataGivesTheErrorNotification() throws Exception {
        store();
        // The page has no _sharedData script, so createPostFromUrl throws, and the crawler turns
        // that into a notification instead.
        final String url = serve("/p/gone/", new MockResponse().setBody("<html>Sorry, this page isn't available.</html>"));
        try {
            Post.createPostFromUrl(url);
            fail("a page without post data parses");
        } catch (JSONException expected) {
        }
        crawl(url);

        // Nothing is saved, and exactly one notification, under id 3, carries the error title.
        assertEquals(0, store().boxFor(Post.class).count());
        assertEquals(1, shadowOf(notifications()).size());
        assertEquals("Could not read the post", shadowOf(notifications()).getNotification(3)
                .extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The service's worker thread, while the main looper runs what it posts (Glide's results). */
    private static void crawl(String url) throws Exception {
        // Because the service is only created, onHandleIntent is called directly rather than
        // through the service's own queue.
        final UrlCrawlerService service = Robolectric.buildService(UrlCrawlerService.class).create().get();
        final Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // The link goes in the url extra, the same extra the clipboard listener sets.
                service.onHandleIntent(new Intent().putExtra("url", url));
            }
        });
        worker.start();
        // Ends once onHandleIntent returns, whether it saved a post or took the error path.
        waitFor(() -> !worker.isAlive());
    }
}
