/*
 * A gallery cell bound to one Item. It shows the video mark only for videos and gives the
 * thumbnail a transition name built from the item id. It loads displayUrl through GlideApp using
 * the square size and placeholder from its MediaGridSelection. preBind must run before bindMedia
 * and before any click, because both read the selection. A click on the thumbnail hands the
 * thumbnail, the bound item and the selection's view holder to the listener.
 */
package com.prirarex.fastinstasavor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.insgot.ins.R;
import com.prirarex.fastinstasavor.GlideApp;
import com.prirarex.fastinstasavor.model.Item;

/**
 * A square gallery cell: the item's thumbnail, a mark on videos, and a click report.
 */
public class MediaGrid extends FrameLayout implements View.OnClickListener {
    private ImageView thumbnail;
    private View videoIndicator;
    private MediaGridSelection selection;
    private Item item;
    private OnMediaGridClickListener listener;

    public MediaGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are looked up once inflation finishes, so the layout must contain
        // media_thumbnail and video_indicator.
        thumbnail = (ImageView) findViewById(R.id.media_thumbnail);
        videoIndicator = findViewById(R.id.video_indicator);
        // Only the thumbnail takes clicks; taps elsewhere in the cell are not reported.
        thumbnail.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the width spec as the height spec too, so the cell is always as tall as it is
        // wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void preBind(MediaGridSelection selection) {
        this.selection = selection;
    }

    public void bindMedia(Item item) {
        this.item = item;
        videoIndicator.setVisibility(item.isVideo ? VISIBLE : GONE);
        // Putting the item id in the name gives each cell's thumbnail its own shared-element name.
        ViewCompat.setTransitionName(thumbnail,
                getContext().getString(R.string.transition_grid_id, item.id));
        // override decodes the image at resize by resize pixels, and centerCrop fills that square
        // by cropping the longer side.
        GlideApp.with(getContext())
                .load(item.displayUrl)
                .override(selection.resize, selection.resize)
                .placeholder(selection.placeholder)
                .centerCrop()
                .into(thumbnail);
    }

    public void setOnMediaGridClickListener(OnMediaGridClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // item is the one from the latest bindMedia call.
            listener.onMediaGridClick(thumbnail, item, selection.viewHolder);
        }
    }

    /**
     * Settings shared by the cells of one list: decode size, placeholder, a checkable flag and the
     * owning view holder.
     */
    public static class MediaGridSelection {
        final int resize;
        final Drawable placeholder;
        final boolean checkable;
        final RecyclerView.ViewHolder viewHolder;

        public MediaGridSelection(int resize, Drawable placeholder, boolean checkable,
                                  RecyclerView.ViewHolder viewHolder) {
            this.resize = resize;
            this.placeholder = placeholder;
            this.checkable = checkable;
            this.viewHolder = viewHolder;
        }
    }

    public interface OnMediaGridClickListener {
        void onMediaGridClick(ImageView imageView, Item item, RecyclerView.ViewHolder holder);
    }
}
