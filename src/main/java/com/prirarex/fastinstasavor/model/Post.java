/*
 * Fetches a post page over HTTPS, takes the JSON assigned to window._sharedData out of its HTML,
 * and turns it into a Post entity with one Item per media node. createPostFromUrl chains
 * getContentFromUrl, extractJson and the JSON constructor. Image and video posts yield one item,
 * sidecar posts one per child, and other types none. The items relation is the backlink of
 * Item.post, and equality is decided by url alone.
 */
package com.prirarex.fastinstasavor.model;

import android.support.annotation.Keep;

import com.prirarex.fastinstasavor.download.Logger;
import com.prirarex.fastinstasavor.download.UserAgent;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Backlink;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;
import io.objectbox.relation.ToMany;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
@Entity
public class Post {
    public static final String TYPE_GRAPH_IMAGE = "GraphImage";
    public static final String TYPE_GRAPH_VIDEO = "GraphVideo";
    public static final String TYPE_GRAPH_SIDECAR = "GraphSidecar";

    transient BoxStore __boxStore;

    @Id
    public long id;
    public String type;
    public long timestamp;
    public String ownerId;
    public String ownerAvatarUrl;
    public String ownerUsername;
    public int likes;
    public String description;

    /**
     * Indexed so stored posts can be looked up by page URL.
     */
    @Index
    public String url;

    /**
     * Backlink of Item.post: it lists the items whose post relation targets this post.
     */
    @Backlink
    public ToMany<Item> items = new ToMany<>(this, PostEntityInfo.itemsRelation);

    Post() {
    }

    Post(String url, String json) throws JSONException {
        this.url = url;
        JSONObject jObject = new JSONObject(json);
        JSONArray postPages = jObject.getJSONObject("entry_data").getJSONArray("PostPage");
        // Only the first PostPage entry is read; any missing required key throws JSONException and
        // fails the whole parse.
        JSONObject media = postPages.getJSONObject(0).getJSONObject("graphql").getJSONObject("shortcode_media");
        type = media.getString("__typename");
        JSONObject owner = media.getJSONObject("owner");
        ownerId = owner.getString("id");
        ownerAvatarUrl = owner.getString("profile_pic_url");
        ownerUsername = owner.getString("username");
        // Caption and like count are optional: a missing key leaves description null and likes 0.
        try {
            description = media.getJSONObject("edge_media_to_caption").getJSONArray("edges").getJSONObject(0).getJSONObject("node").getString("text");
        } catch (JSONException ignored) {
        }
        try {
            likes = media.getJSONObject("edge_media_preview_like").getInt("count");
        } catch (JSONException ignored) {
        }
        timestamp = media.getLong("taken_at_timestamp");
        if (TYPE_GRAPH_SIDECAR.equals(type)) {
            JSONObject sideCar = media.optJSONObject("edge_sidecar_to_children");
            // A sidecar without children yields a post with no items rather than an error.
            if (sideCar == null) {
                return;
            }
            JSONArray edges = sideCar.getJSONArray("edges");
            for (int i = 0, l = edges.length(); i < l; i++) {
                JSONObject node = edges.getJSONObject(i).getJSONObject("node");
                // Passing this post makes each Item's constructor point its post relation here.
                items.add(new Item(this, node));
            }
        } else if (TYPE_GRAPH_IMAGE.equals(type) || TYPE_GRAPH_VIDEO.equals(type)) {
            items.add(new Item(this, media));
        }
    }

    public static Post createPostFromUrl(String url) throws IOException, JSONException {
        String content = Post.getContentFromUrl(url);
        String json = Post.extractJson(content);
        if (json == null) {
            // Missing shared data is raised as JSONException, so callers handle it together with
            // parse errors.
            throw new JSONException("no shared data in " + url);
        }
        return new Post(url, json);
    }

    /**
     * The group is greedy up to the last ";</script>" on that line, since "." does not cross line
     * breaks; e.g. window._sharedData = {"a":1};</script> captures {"a":1}.
     */
    private static final Pattern PATTERN = Pattern.compile("<script\\s+type=\"text/javascript\">window\\._sharedData\\s+=\\s+(.+);</script>");

    static String getContentFromUrl(String url) throws IOException {
        URL u = new URL(url);
        // Requires an https URL for the cast; getInputStream throws IOException when the server
        // answers with an HTTP error status.
        HttpsURLConnection connection = (HttpsURLConnection) u.openConnection();
        String defaultUserAgent = UserAgent.getUserAgent();
        Logger.debug("defaultUserAgent: %s", defaultUserAgent);
        connection.setRequestProperty("User-Agent", defaultUserAgent);
        InputStream inputStream = connection.getInputStream();
        try {
            // The body is decoded as UTF-8 regardless of any charset the server declares.
            return IOUtils.toString(inputStream, "utf-8");
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    static String extractJson(String content) {
        Matcher matcher = PATTERN.matcher(content);
        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "Post{" +
                "type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", ownerId='" + ownerId + '\'' +
                ", ownerUsername='" + ownerUsername + '\'' +
                ", ownerAvatarUrl='" + ownerAvatarUrl + '\'' +
                ", description='" + description + '\'' +
                ", items=" + Arrays.toString(items.toArray(new Item[items.size()])) +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Post post = (Post) o;

        // Two posts with the same url are equal whatever their ids, and hashCode follows the same
        // rule.
        return url.equals(post.url);

    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
