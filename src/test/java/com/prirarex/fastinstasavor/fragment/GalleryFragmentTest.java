/*
 * Opens the second tab of MainActivity and checks the gallery grid as posts arrive. The grid first
 * shows its empty view, then three cells from a two-item sidecar and a one-item video, ordered by
 * descending item id. The checks cover the three columns and single decoration, the video mark,
 * the thumbnail's transition name, and that a tap starts AlbumPreviewActivity at the tapped
 * position. The posts are stored after the grid is shown, so the grid has to pick up store changes
 * by itself.
 */
package com.prirarex.fastinstasavor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.insgot.ins.R;
import com.prirarex.fastinstasavor.AppTest;
import com.prirarex.fastinstasavor.activity.AlbumPreviewActivity;
import com.prirarex.fastinstasavor.activity.MainActivity;
import com.prirarex.fastinstasavor.model.Post;
import com.prirarex.fastinstasavor.model.Posts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 10: the gallery grid of all stored items.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest extends AppTest {

    @Test
    public void galleryShowsAllItemsNewestFirstAndOpensTheAlbum() throws Exception {
        store();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // The adapter is set after the tab switch, so the test waits for it.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gallery_empty).getVisibility());

        // Stored while the grid is already showing; the wait below depends on the grid reacting to
        // the new rows.
        store().boxFor(Post.class).put(Posts.post("https://www.instagram.com/p/a/",
                Posts.json(Post.TYPE_GRAPH_SIDECAR, "alice", null,
                        Posts.node("https://h/a1.jpg", null), Posts.node("https://h/a2.jpg", null))));
        store().boxFor(Post.class).put(Posts.post("https://www.instagram.com/p/b/",
                Posts.json(Post.TYPE_GRAPH_VIDEO, "bob", null, Posts.node("https://h/b.jpg", "https://h/b.mp4"))));
        // Two items come from alice's sidecar and one from bob's video, and position 2 must also
        // be bound before the cells are read.
        waitFor(() -> grid.getAdapter().getItemCount() == 3 && grid.findViewHolderForAdapterPosition(2) != null);

        assertEquals(View.GONE, activity.findViewById(R.id.gallery_empty).getVisibility());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(1, grid.getItemDecorationCount());
        // Ids fall along the grid, so bob's video, stored last, comes first and carries the video
        // mark.
        assertTrue(grid.getAdapter().getItemId(0) > grid.getAdapter().getItemId(1));
        assertTrue(grid.getAdapter().getItemId(1) > grid.getAdapter().getItemId(2));
        final View cell = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.video_indicator).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.video_indicator).getVisibility());
        final View thumbnail = cell.findViewById(R.id.media_thumbnail);
        // The name is built from the item id, and since the ids differ, every cell's name differs
        // too.
        assertEquals("transition_grid_" + grid.getAdapter().getItemId(1),
                ViewCompat.getTransitionName(thumbnail));

        thumbnail.performClick();
        final Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumPreviewActivity.class.getName(), album.getComponent().getClassName());
        // The album opens at the tapped grid position, here 1.
        assertEquals(1, album.getIntExtra("extra_start_position", -1));
    }
}
