/*
 * Builds posts from Posts.json and checks what Post parses: owner fields, caption, likes,
 * timestamp, and the items of image, video and sidecar posts. It also covers absent fields,
 * unknown types, a missing owner, and pulling the JSON out of a page. Further checks cover an
 * Item's download file name, its round trip through a Parcel, and how IdConverter folds long ids
 * into ints.
 */
package com.prirarex.fastinstasavor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;
import android.os.Parcel;

import com.prirarex.fastinstasavor.util.IdConverter;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Post parsing, Item file names and parcels, and IdConverter.
 */
@RunWith(RobolectricTestRunner.class)
public class PostTest {
    private static final String URL = "https://www.instagram.com/p/a/";

    @Test
    public void parsesEachTypeIntoItsItems() throws Exception {
        final Post image = Posts.post(URL, Posts.json(Post.TYPE_GRAPH_IMAGE, "alice", "Hi",
                Posts.node("https://h/a.jpg", null)));
        // These values come from the fixed fields that Posts.json writes for every post.
        assertEquals("42", image.ownerId);
        assertEquals("alice", image.ownerUsername);
        assertEquals("https://127.0.0.1:1/avatar.jpg", image.ownerAvatarUrl);
        assertEquals("Hi", image.description);
        assertEquals(12345, image.likes);
        assertEquals(1500000000L, image.timestamp);
        assertEquals(1, image.items.size());
        assertFalse(image.items.get(0).isVideo);
        assertEquals("https://h/a.jpg", image.items.get(0).displayUrl);
        // The 1080 by 1350 dimensions are the ones Posts.node gives every node.
        assertEquals(1080, image.items.get(0).width);
        assertEquals(1350, image.items.get(0).height);

        final Item video = Posts.post(URL, Posts.json(Post.TYPE_GRAPH_VIDEO, "bob", null,
                Posts.node("https://h/b.jpg", "https://h/b.mp4"))).items.get(0);
        assertTrue(video.isVideo);
        assertEquals("https://h/b.mp4", video.videoUrl);

        // Sidecar items keep the order of the child edges, and each keeps its own video flag.
        final Post sidecar = Posts.post(URL, Posts.json(Post.TYPE_GRAPH_SIDECAR, "carol", null,
                Posts.node("https://h/1.jpg", null), Posts.node("https://h/2.jpg", "https://h/2.mp4")));
        assertEquals(2, sidecar.items.size());
        assertEquals("https://h/1.jpg", sidecar.items.get(0).displayUrl);
        assertTrue(sidecar.items.get(1).isVideo);
    }

    @Test
    public void missingPartsAreOptionalOrFail() throws Exception {
        final JSONObject json = new JSONObject(Posts.json(Post.TYPE_GRAPH_IMAGE, "alice", null,
                Posts.node("https://h/a.jpg", null)));
        // media is a live part of json, so edits to it show up in json.toString() when the post is
        // parsed again.
        final JSONObject media = json.getJSONObject("entry_data").getJSONArray("PostPage")
                .getJSONObject(0).getJSONObject("graphql").getJSONObject("shortcode_media");
        // Without a caption or a like count the post still parses, with a null description and
        // zero likes.
        media.remove("edge_media_preview_like");
        final Post post = Posts.post(URL, json.toString());
        assertNull(post.description);
        assertEquals(0, post.likes);

        // A sidecar without child edges yields no items rather than failing, and so does an
        // unknown type.
        media.put("__typename", Post.TYPE_GRAPH_SIDECAR);
        assertEquals(0, Posts.post(URL, json.toString()).items.size());
        media.put("__typename", "GraphStory");
        assertEquals(0, Posts.post(URL, json.toString()).items.size());

        // The owner is required, and without it the constructor throws JSONException.
        media.remove("owner");
        try {
            Posts.post(URL, json.toString());
            fail("a post without its owner parses");
        } catch (JSONException expected) {
        }
        // extractJson returns the JSON assigned in the page's _sharedData script unchanged, and
        // gives null for a script without that assignment.
        assertEquals("{\"a\":1}", Post.extractJson(Posts.page("{\"a\":1}")));
        assertNull(Post.extractJson("<html><script>var a = 1;</script></html>"));
    }

    @Test
    public void itemFileNameAndParcel() throws Exception {
        final Item image = Posts.post(URL, Posts.json(Post.TYPE_GRAPH_IMAGE, "alice", null,
                Posts.node("abc", null))).items.get(0);
        final File file = image.getDownloadFile();
        // The name is a fixed hex stem plus an extension, and the file sits in an insgot folder on
        // external storage.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d.jpg", file.getName());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "insgot"), file.getParentFile());
        // The video item gets the same stem with .mp4, so the extension follows isVideo.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d.mp4", Posts.post(URL, Posts.json(
                Post.TYPE_GRAPH_VIDEO, "bob", null, Posts.node("abc", "https://h/b.mp4")))
                .items.get(0).getDownloadFile().getName());

        // Sets an id so that the round trip also carries a non-default id.
        image.id = 7;
        final Parcel parcel = Parcel.obtain();
        image.writeToParcel(parcel, 0);
        // Rewinds before reading; otherwise the read would start past the written data.
        parcel.setDataPosition(0);
        final Item copy = Item.CREATOR.createFromParcel(parcel);
        assertEquals(image, copy);
        assertEquals(1350, copy.height);
        // The copy must resolve to the same download file as the original.
        assertEquals(file, copy.getDownloadFile());
    }

    @Test
    public void idConverterKeepsTheLowBitsAndAddsOneHundred() {
        // 5 becomes 5 + 100 = 105, and (1L << 32) + 5 loses its high 32 bits to leave 5, which
        // also gives 105.
        assertEquals(105, IdConverter.toInt(5));
        assertEquals(105, IdConverter.toInt((1L << 32) + 5));
    }
}
