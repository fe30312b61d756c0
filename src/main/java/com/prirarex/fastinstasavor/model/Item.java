/*
 * Describes one downloadable image or video of a post, stored with ObjectBox and passed between
 * components as a Parcelable. The JSON constructor reads one media node, links the item to its
 * Post and fixes the local file name. getDownloadFile and isFileDownloaded resolve that name
 * inside the configured download folder. When not already set, the name is a SHA-1 hex of
 * displayUrl, so the same media maps to the same file and a completed download can be detected by
 * the file's existence.
 */
package com.prirarex.fastinstasavor.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.prirarex.fastinstasavor.Application;
import com.prirarex.fastinstasavor.util.AppConfig;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToOne;

import java.io.File;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
@Entity
public class Item implements Parcelable {

    /**
     * Set by ItemCursor.attachBoxStore after each put; transient keeps it from being stored as a
     * property.
     */
    transient BoxStore __boxStore;

    @Id
    public long id;
    public boolean isVideo;
    public String videoUrl;
    public String displayUrl;
    public int width;
    public int height;
    public ToOne<Post> post = new ToOne<>(this, ItemEntityInfo.postRelation);

    /**
     * Package-private so ItemCursor can read it when storing; null on items built by the no-arg
     * constructor until getDownloadFile fills it.
     */
    String localFilename;

    public Item() {
    }

    public Item(Post post, JSONObject itemNode) throws JSONException {
        this.post.setTarget(post);
        displayUrl = itemNode.getString("display_url");
        isVideo = itemNode.getBoolean("is_video");
        if (isVideo) {
            // videoUrl stays null for images; a video node lacking video_url throws JSONException,
            // which aborts the whole Post parse.
            videoUrl = itemNode.getString("video_url");
        }
        JSONObject dimensions = itemNode.getJSONObject("dimensions");
        width = dimensions.getInt("width");
        height = dimensions.getInt("height");
        initLocalFilenameIfNeeded();
    }

    @Override
    public String toString() {
        return "Item{" +
                "id=" + id +
                ", isVideo=" + isVideo +
                ", videoUrl='" + videoUrl + '\'' +
                ", displayUrl='" + displayUrl + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", post=" + post +
                ", localFilename='" + localFilename + '\'' +
                '}';
    }

    public boolean isFileDownloaded() {
        // True only for an existing regular file; MediaDownloader deletes partial files, so a
        // failed download reads as false.
        return getDownloadFile().isFile();
    }

    public File getDownloadFile() {
        // Filling the name lazily here covers items created without the JSON constructor, such as
        // those from the no-arg constructor.
        initLocalFilenameIfNeeded();
        return new File(AppConfig.getInstance(Application.instance).getDownloadPath(), localFilename);
    }

    private void initLocalFilenameIfNeeded() {
        if (localFilename == null) {
            // e.g. a video gets 40 hex characters plus ".mp4"; two items with the same displayUrl
            // and type share one file.
            localFilename = DigestUtils.sha1Hex(displayUrl) + (isVideo ? ".mp4" : ".jpg");
        }
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Item item = (Item) o;

        // Equality uses id, isVideo, videoUrl and displayUrl only; width, height, file name and
        // post are ignored, and hashCode combines the same four fields so equal items hash alike.
        if (id != item.id) return false;
        if (isVideo != item.isVideo) return false;
        if (videoUrl != null ? !videoUrl.equals(item.videoUrl) : item.videoUrl != null)
            return false;
        return !(displayUrl != null ? !displayUrl.equals(item.displayUrl) : item.displayUrl != null);

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its two halves; e.g. id 5 gives 5, then 31 * 5
        // + 1 = 156 for a video.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (isVideo ? 1 : 0);
        result = 31 * result + (videoUrl != null ? videoUrl.hashCode() : 0);
        result = 31 * result + (displayUrl != null ? displayUrl.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Item(Parcel) must read in exactly this order; the post relation and box store are not
        // written, so they are not carried across.
        dest.writeLong(this.id);
        dest.writeByte(this.isVideo ? (byte) 1 : (byte) 0);
        dest.writeString(this.videoUrl);
        dest.writeString(this.displayUrl);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.localFilename);
    }

    protected Item(Parcel in) {
        this.id = in.readLong();
        this.isVideo = in.readByte() != 0;
        this.videoUrl = in.readString();
        this.displayUrl = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.localFilename = in.readString();
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
