/*
 * Builds the JSON and HTML that Post reads, so tests can make posts without a network. node()
 * makes one media node, and json() wraps nodes in the entry_data, PostPage, graphql,
 * shortcode_media path with a fixed owner, like count and timestamp. page() embeds that JSON in a
 * _sharedData script, and post() hands a URL and JSON to the Post constructor.
 */
package com.prirarex.fastinstasavor.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Post pages and posts made by the tests, in the shape Post parses.
 */
public final class Posts {

    /**
     * is_video follows whether a video URL is given, and every node gets 1080 by 1350 dimensions.
     */
    public static JSONObject node(String displayUrl, String videoUrl) throws JSONException {
        final JSONObject node = new JSONObject()
                .put("display_url", displayUrl)
                .put("is_video", videoUrl != null)
                .put("dimensions", new JSONObject().put("width", 1080).put("height", 1350));
        return videoUrl == null ? node : node.put("video_url", videoUrl);
    }

    /** The _sharedData JSON of a post; an image or video takes its one node's fields. */
    public static String json(String type, String owner, String caption, JSONObject... nodes)
            throws JSONException {
        // An image or video copies its first node's fields through a toString round trip, so the
        // puts below leave the caller's node unchanged; a sidecar starts empty. A non-sidecar
        // needs at least one node.
        final JSONObject media = type.equals(Post.TYPE_GRAPH_SIDECAR) ? new JSONObject()
                : new JSONObject(nodes[0].toString());
        media.put("__typename", type)
                .put("owner", new JSONObject().put("id", "42").put("username", owner)
                        .put("profile_pic_url", "https://127.0.0.1:1/avatar.jpg"))
                .put("edge_media_preview_like", new JSONObject().put("count", 12345))
                .put("taken_at_timestamp", 1500000000L);
        // A null caption leaves out the caption edge entirely, which Post reads as a null
        // description.
        if (caption != null) {
            media.put("edge_media_to_caption", new JSONObject().put("edges", new JSONArray()
                    .put(new JSONObject().put("node", new JSONObject().put("text", caption)))));
        }
        // Sidecar nodes become child edges in the order they are given.
        if (type.equals(Post.TYPE_GRAPH_SIDECAR)) {
            final JSONArray edges = new JSONArray();
            for (JSONObject node : nodes) {
                edges.put(new JSONObject().put("node", node));
            }
            media.put("edge_sidecar_to_children", new JSONObject().put("edges", edges));
        }
        return new JSONObject().put("entry_data", new JSONObject().put("PostPage", new JSONArray()
                .put(new JSONObject().put("graphql", new JSONObject()
                        .put("shortcode_media", media))))).toString();
    }

    /**
     * Wraps the JSON in the script assignment that Post.extractJson looks for.
     */
    public static String page(String json) {
        return "<html><head><script type=\"text/javascript\">window._sharedData = " + json
                + ";</script></head><body></body></html>";
    }

    public static Post post(String url, String json) throws JSONException {
        return new Post(url, json);
    }
}
