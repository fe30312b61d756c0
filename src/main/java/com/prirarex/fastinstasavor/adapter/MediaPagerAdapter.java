/*
 * Shows each Item of one Post as a ViewPager page, loading it into a center-cropped ImageView with
 * Glide. ImageViews are cached in an array indexed by page, so a page that is instantiated again
 * reuses its view, while destroyItem only detaches it. The adapter also keeps the post's row
 * position in the outer feed, and every image click reports that row, the post and the page index.
 */
package com.prirarex.fastinstasavor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.insgot.ins.R;
import com.prirarex.fastinstasavor.GlideApp;
import com.prirarex.fastinstasavor.model.Item;
import com.prirarex.fastinstasavor.model.Post;

/**
 * Pager adapter showing the media items of a post.
 */
public class MediaPagerAdapter extends PagerAdapter {
    private Post post;
    /**
     * Row of the post in the outer feed, not a page index.
     */
    private int position;
    /**
     * Sized to the item count at construction; index i holds the view for page i once it has been
     * created.
     */
    private ImageView[] imageViews;
    private OnImageClickListener listener;

    MediaPagerAdapter(Post post, int position, OnImageClickListener listener) {
        this.post = post;
        this.position = position;
        this.listener = listener;
        this.imageViews = new ImageView[post.items.size()];
    }

    @Override
    public int getCount() {
        return post.items.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final Context context = container.getContext();

        ImageView imageView;
        if (imageViews[position] != null) {
            imageView = imageViews[position];
        } else {
            imageView = new ImageView(context);
            imageViews[position] = imageView;
        }

        // A cached view can still have a parent, and addView throws for a child that already has
        // one, so the view is removed from the container first.
        if (imageView.getParent() != null) {
            container.removeView(imageView);
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final Item item = post.items.get(position);
        // Runs on every instantiation, including for a reused view, so the image is requested
        // again each time.
        GlideApp.with(context)
                .load(item.displayUrl)
                .priority(Priority.HIGH)
                .placeholder(R.drawable.ic_grid_loading_view)
                .error(R.drawable.ic_grid_loading_view_deleted)
                .centerCrop()
                .into(imageView);
        if (listener != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // MediaPagerAdapter.this.position is the feed row, while the bare position is
                    // the page index captured from instantiateItem's parameter.
                    listener.onImageClick(v, MediaPagerAdapter.this.position, post, position);
                }
            });
        }
        // The transition name is built from the item id, so a shared-element transition can pair
        // this image with a view given the same name.
        ViewCompat.setTransitionName(imageView,
                context.getString(R.string.transition_card_id, item.id));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in imageViews for the next instantiateItem of that
        // page.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the ImageView itself as the page key, so an identity check is
        // enough.
        return view == o;
    }

    public Post getPost() {
        return post;
    }

    public interface OnImageClickListener {
        void onImageClick(View view, int pos, Post post, int page);
    }
}
