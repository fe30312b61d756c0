/*
 * Renders a paged list of Posts as cards, each with the owner's avatar and name, a ViewPager of
 * the post's media, likes, relative time and caption. bindPost fills a PostViewHolder and tags the
 * save, repost and share buttons with the Item on the first page; for posts with more than one
 * item, a page-change listener retags them on each swipe, so the shared click listeners act on the
 * page in view. Save, repost and share go through the activity to download an item that is not on
 * disk yet, with repost and share then sharing it after a successful download. The more button's
 * menu deletes the post and its items from the ObjectBox boxes. Each of these actions logs a
 * Firebase Analytics event.
 */
package com.prirarex.fastinstasavor.adapter;

import android.arch.paging.PagedListAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.borjabravo.readmoretextview.ReadMoreTextView;
import com.bumptech.glide.Priority;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.insgot.ins.R;
import com.prirarex.fastinstasavor.GlideApp;
import com.prirarex.fastinstasavor.activity.MainActivity;
import com.prirarex.fastinstasavor.download.MediaDownloader;
import com.prirarex.fastinstasavor.download.Sharer;
import com.prirarex.fastinstasavor.model.Item;
import com.prirarex.fastinstasavor.model.Post;
import com.prirarex.fastinstasavor.widget.AspectRatioFrameLayout;

import io.objectbox.Box;
import io.objectbox.relation.ToMany;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Adapter that renders instagram post as cards.
 *
 */
public class PostFeedAdapter extends PagedListAdapter {
    /**
     * Both boxes are used only by the delete menu action.
     */
    private Box<Post> postBox;
    private Box<Item> itemBox;
    private MainActivity activity;
    private FirebaseAnalytics analytics;
    /**
     * Handed to every MediaPagerAdapter created in bindPost, so image clicks report the feed row,
     * the post and the page.
     */
    private MediaPagerAdapter.OnImageClickListener clickListener;

    /**
     * Rows are matched by Post id in areItemsTheSame; their contents count as unchanged only when
     * Post.equals holds in areContentsTheSame.
     */
    private static final DiffUtil.ItemCallback<Post> ITEM_DIFF_CALLBACK = new DiffUtil.ItemCallback<Post>() {
        @Override
        public boolean areItemsTheSame(Post oldItem, Post newItem) {
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(Post oldItem, Post newItem) {
            return oldItem.equals(newItem);
        }
    };

    public PostFeedAdapter(MainActivity activity, Box<Post> postBox, Box<Item> itemBox, MediaPagerAdapter.OnImageClickListener clickListener) {
        super(ITEM_DIFF_CALLBACK);
        this.activity = activity;
        this.postBox = postBox;
        this.itemBox = itemBox;
        this.clickListener = clickListener;
        analytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPostViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPost((PostViewHolder) holder, position);
    }

    /**
     * The play and camera icons follow the item's isVideo flag together; this runs on bind and on
     * each page change, so in a mixed post they show only on video pages.
     */
    private void updateVideoIndicators(PostViewHolder holder, Item item) {
        if (item.isVideo) {
            holder.videoPlayIcon.setVisibility(View.VISIBLE);
            holder.cameraIcon.setVisibility(View.VISIBLE);
        } else {
            holder.videoPlayIcon.setVisibility(View.GONE);
            holder.cameraIcon.setVisibility(View.GONE);
        }
    }

    public PostViewHolder createPostViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_feed_total, parent, false);
        return new PostViewHolder(itemView);
    }

    public void bindPost(final PostViewHolder holder, int position) {
        final Post post = (Post) getItem(position);
        // PagedListAdapter gives null for a placeholder row that is not loaded yet; clear resets
        // only the avatar and username.
        if (post == null) {
            holder.clear();
        } else {
            holder.setPost(post);
            ToMany<Item> items = post.items;
            // The ratio comes from the first item alone, so every page of the post shares that
            // frame; for example 1080 by 1350 gives 0.8. The post must have at least one item, and
            // a height of 0 makes the float division give Infinity or NaN.
            holder.imageLayout.setAspectRatio((float) items.get(0).width / (float) items.get(0).height);
            // A recycled holder still carries the listener from its previous post, which would
            // retag the buttons with that post's items; clearing first leaves only the listener
            // added below.
            holder.pager.clearOnPageChangeListeners();
            if (items.size() > 1) {
                // Only posts with more than one item need page tracking; a single-item post keeps
                // the tags set further down.
                holder.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // The page number shown is 1-based: page index 2 of 5 items is displayed
                        // as 3 of 5.
                        holder.pageIndicator.setText(activity.getString(R.string.feed_page_indicator,
                                position + 1, holder.pager.getAdapter().getCount()));

                        // The item is read through whatever adapter is set on the pager at swipe
                        // time, not through the post captured by this bind.
                        Item item = ((MediaPagerAdapter) holder.pager.getAdapter())
                                .getPost()
                                .items
                                .get(position);
                        updateVideoIndicators(holder, item);
                        holder.saveButton.setTag(R.id.view_tag_item, item);
                        holder.repostButton.setTag(R.id.view_tag_item, item);
                        holder.shareButton.setTag(R.id.view_tag_item, item);
                    }
                });
                holder.pageIndicator.setVisibility(View.VISIBLE);
                holder.pageIndicator.setText(activity.getString(R.string.feed_page_indicator, 1, items.size()));
            } else {
                holder.pageIndicator.setVisibility(View.GONE);
            }

            // Tags start on the first item because a freshly set adapter starts at page 0.
            Item item = items.get(0);
            updateVideoIndicators(holder, item);
            holder.saveButton.setTag(R.id.view_tag_item, item);
            holder.repostButton.setTag(R.id.view_tag_item, item);
            holder.shareButton.setTag(R.id.view_tag_item, item);

            // A new MediaPagerAdapter is built on every bind, carrying this row's position for its
            // click reports.
            holder.pager.setAdapter(new MediaPagerAdapter(post, position, clickListener));
            GlideApp.with(activity)
                    .load(post.ownerAvatarUrl)
                    .placeholder(R.drawable.ic_avatar_profile_30dp)
                    .priority(Priority.LOW)
                    .into(holder.avatar);
            holder.username.setText(post.ownerUsername);
            // Locale.US fixes the grouping separator, so 12345 likes always shows as 12,345
            // whatever the device locale.
            holder.likes.setText(NumberFormat.getNumberInstance(Locale.US).format(post.likes));
            // The timestamp is in seconds; the long literal 1000L keeps the product in long
            // arithmetic when converting to milliseconds, and MINUTE_IN_MILLIS as minimum
            // resolution reports anything under a minute in minutes.
            holder.postTime.setText(
                    DateUtils.getRelativeTimeSpanString(post.timestamp * 1000L,
                            System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
                            DateUtils.FORMAT_ABBREV_RELATIVE));
            holder.caption.setText(post.description);
            // These listener instances are shared by every row; they find their target through the
            // view tags set above, not through the holder.
            holder.saveButton.setOnClickListener(onSaveClickListener);
            holder.repostButton.setOnClickListener(onRepostClickListener);
            holder.shareButton.setOnClickListener(onShareClickListener);
            holder.moreButton.setTag(R.id.view_tag_post, post);
            holder.moreButton.setOnClickListener(onMoreClickListener);
        }
    }

    private View.OnClickListener onSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag holds the item of the page currently shown, set in bindPost and by the
            // page-change listener.
            Item item = (Item) view.getTag(R.id.view_tag_item);

            // An item already on disk only gets a toast; the event is logged in both cases.
            if (item.isFileDownloaded()) {
                Toast.makeText(activity, "Already downloaded", Toast.LENGTH_SHORT).show();
            } else {
                // Passing no listener means nothing runs after the download finishes.
                activity.saveItem(item, null);
            }
            analytics.logEvent("download_item", null);
        }
    };

    private View.OnClickListener onRepostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Item item = (Item) view.getTag(R.id.view_tag_item);

            if (item.isFileDownloaded()) {
                // Repost and share differ only in the flag passed to Sharer.share.
                Sharer.share(activity, item, true);
            } else {
                // Downloads first and shares only in onSuccess; onFailure does nothing, so a
                // failed download leads to no share.
                activity.saveItem(item, new MediaDownloader.DownloadListener() {
                    @Override
                    public void onSuccess(Item item) {
                        Sharer.share(activity, item, true);
                    }

                    @Override
                    public void onFailure(Item item) {
                    }
                });
            }
            analytics.logEvent("repost_item", null);
        }
    };

    private View.OnClickListener onShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Item item = (Item) view.getTag(R.id.view_tag_item);

            if (item.isFileDownloaded()) {
                Sharer.share(activity, item, false);
            } else {
                activity.saveItem(item, new MediaDownloader.DownloadListener() {
                    @Override
                    public void onSuccess(Item item) {
                        Sharer.share(activity, item, false);
                    }

                    @Override
                    public void onFailure(Item item) {
                    }
                });
            }
            analytics.logEvent("share_item", null);
        }
    };

    private View.OnClickListener onMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The post was tagged on the more button in bindPost.
            final Post post = (Post) view.getTag(R.id.view_tag_post);

            PopupMenu popupMenu = new PopupMenu(activity, view);
            popupMenu.getMenuInflater().inflate(R.menu.menu_item, popupMenu.getMenu());
            // The chosen MenuItem is not inspected, so every entry of menu_item triggers the
            // deletion.
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Removes the post, then the items reached through its ToMany relation.
                    postBox.remove(post);
                    itemBox.remove(post.items);
                    analytics.logEvent("delete_item", null);
                    return true;
                }
            });
            popupMenu.show();
        }
    };

    /**
     * Holds the card's child views, looked up once by id, plus the Post last bound to it.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView username;
        ViewPager pager;
        TextView pageIndicator;
        TextView likes, postTime;
        ReadMoreTextView caption;
        AspectRatioFrameLayout imageLayout;
        ImageView videoPlayIcon;
        ImageView cameraIcon;
        Post post;

        ImageButton saveButton;
        ImageButton repostButton;
        ImageButton shareButton;
        ImageButton moreButton;

        PostViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.insta_profile);
            username = (TextView) itemView.findViewById(R.id.insta_username);
            pager = (ViewPager) itemView.findViewById(R.id.insta_feed_image_pager);
            pageIndicator = (TextView) itemView.findViewById(R.id.insta_feed_image_indicator);
            likes = (TextView) itemView.findViewById(R.id.insta_likes);
            postTime = (TextView) itemView.findViewById(R.id.insta_post_time);
            caption = (ReadMoreTextView) itemView.findViewById(R.id.insta_caption);
            imageLayout = (AspectRatioFrameLayout) itemView.findViewById(R.id.insta_feed_image_layout);
            videoPlayIcon = (ImageView) itemView.findViewById(R.id.insta_video_play);
            cameraIcon = (ImageView) itemView.findViewById(R.id.insta_camera_cam);
            saveButton = (ImageButton) itemView.findViewById(R.id.insta_btn_save);
            repostButton = (ImageButton) itemView.findViewById(R.id.insta_btn_repost);
            shareButton = (ImageButton) itemView.findViewById(R.id.insta_btn_share);
            moreButton = (ImageButton) itemView.findViewById(R.id.insta_extra);
        }

        void setPost(Post post) {
            this.post = post;
        }

        /**
         * Only the avatar and username are reset; the other views keep what the previous bind
         * showed.
         */
        void clear() {
            avatar.setImageResource(R.drawable.ic_avatar_profile_30dp);
            username.setText(null);
        }

        /**
         * The false argument jumps straight to the page with no scroll animation.
         */
        public void setPage(int page) {
            pager.setCurrentItem(page, false);
        }

        public Post getPost() {
            return post;
        }

        /**
         * Calls instantiateItem directly; with MediaPagerAdapter this returns the cached ImageView
         * for the page, creating it if needed, reattaching it to the pager and reloading its
         * image.
         */
        public View getPageView(int page) {
            return (View) pager.getAdapter().instantiateItem(pager, page);
        }
    }
}
