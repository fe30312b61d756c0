/*
 * Runs the two preview screens under Robolectric. The post preview gets its items and positions
 * from the intent. It pages through them, opens a video in another app and resets zoom when the
 * page changes. The album preview loads its items from the store. Both must report positions in
 * their result intent when closing. page gets a page's view through the pager adapter.
 */
package com.prirarex.fastinstasavor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.insgot.ins.R;
import com.prirarex.fastinstasavor.AppTest;
import com.prirarex.fastinstasavor.model.Item;
import com.prirarex.fastinstasavor.model.Post;
import com.prirarex.fastinstasavor.model.Posts;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 11: the post and album previews.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest extends AppTest {

    private static View page(ViewPager pager, int position) {
        // Gets the page's view from the fragment the adapter returns for that position.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    @Test
    public void postPreviewPagesPlaysVideoResetsZoomAndReturnsPositions() throws Exception {
        // A two-item sidecar post: the first node has only an image, the second has an image and a
        // video URL.
        final Post post = Posts.post("https://www.instagram.com/p/a/", Posts.json(
                Post.TYPE_GRAPH_SIDECAR, "alice", null, Posts.node("https://h/a.jpg", null),
                Posts.node("https://h/b.jpg", "https://h/b.mp4")));
        // Opens on item 1. Feed position 4 is only carried through to the result.
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostPreviewActivity.class)
                .putParcelableArrayListExtra("extra_items", new ArrayList<Item>(post.items))
                .putExtra("extra_start_position", 1)
                .putExtra("extra_feed_position", 4);
        final PostPreviewActivity activity =
                Robolectric.buildActivity(PostPreviewActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        final View video = page(pager, 1);
        assertEquals(View.GONE, page(pager, 0).findViewById(R.id.video_play_button).getVisibility());
        // The play button opens the video URL in another app. With activity checks on and no
        // handler, a toast appears instead.
        video.findViewById(R.id.video_play_button).performClick();
        assertEquals("https://h/b.mp4", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        video.findViewById(R.id.video_play_button).performClick();
        assertEquals("No app can play this video", ShadowToast.getTextOfLatestToast());

        // Zooms the video page, then switches away from it; its scale must be back to 1.
        video.findViewById(R.id.image_view).setScaleX(2f);
        pager.setCurrentItem(0, false);
        assertEquals(1f, video.findViewById(R.id.image_view).getScaleX(), 0f);

        // The result reports the current page as the return position and echoes the start and feed
        // positions.
        activity.finishAfterTransition();
        final Intent result = shadowOf(activity).getResultIntent();
        assertEquals(0, result.getIntExtra("extra_return_position", -1));
        assertEquals(1, result.getIntExtra("extra_start_position", -1));
        assertEquals(4, result.getIntExtra("extra_feed_position", -1));
    }

    @Test
    public void albumPreviewShowsStoredItemsFromTheStartPage() throws Exception {
        // The album reads posts from the store, so a three-item post is saved first and the intent
        // carries no items.
        store().boxFor(Post.class).put(Posts.post("https://www.instagram.com/p/a/", Posts.json(
                Post.TYPE_GRAPH_SIDECAR, "alice", null, Posts.node("https://h/a.jpg", null),
                Posts.node("https://h/b.jpg", null), Posts.node("https://h/c.jpg", null))));
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumPreviewActivity.class)
                .putExtra("extra_start_position", 2);
        final AlbumPreviewActivity activity =
                Robolectric.buildActivity(AlbumPreviewActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Items arrive through work posted to the main looper, so the test waits until the adapter
        // holds all three.
        waitFor(() -> pager.getAdapter().getCount() == 3);
        assertEquals(2, pager.getCurrentItem());

        activity.finishAfterTransition();
        final Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2, result.getIntExtra("extra_return_position", -1));
        assertEquals(2, result.getIntExtra("extra_start_position", -1));
        // With no feed position in the intent, the result must carry none.
        assertFalse(result.hasExtra("extra_feed_position"));
    }
}
