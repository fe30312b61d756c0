/*
 * Binds Items into a grid RecyclerView whose cells are MediaGrid views, with list updates diffed
 * by item id and Item.equals. The constructor reads a placeholder drawable from the current theme
 * and keeps the RecyclerView so that the column width can be worked out from its grid layout
 * manager on first bind. Each bind first prepares the cell with that width and placeholder, then
 * gives it the item and registers this adapter as its click listener. A cell click is passed on to
 * the optional item listener together with the holder's current adapter position.
 */
package com.prirarex.fastinstasavor.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.recyclerview.extensions.ListAdapter;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.insgot.ins.R;
import com.prirarex.fastinstasavor.model.Item;
import com.prirarex.fastinstasavor.widget.MediaGrid;

/**
 * Grid adapter for media items.
 */
public class MediaGridAdapter extends ListAdapter
    implements MediaGrid.OnMediaGridClickListener {
  /**
   * Resolved once from the theme; the same drawable reference goes into every cell's selection.
   */
  private final Drawable placeholder;
  private final RecyclerView recyclerView;
  /**
   * Zero means not yet computed, so the first bind computes it and later binds reuse it.
   */
  private int columnWidth;
  private OnMediaItemClickListener itemClickListener;

  /**
   * Items are the same in areItemsTheSame when their ids are equal; their contents match in
   * areContentsTheSame when Item.equals holds.
   */
  private static final DiffUtil.ItemCallback<Item> ITEM_DIFF_CALLBACK =
      new DiffUtil.ItemCallback<Item>() {
        @Override
        public boolean areItemsTheSame(Item oldItem, Item newItem) {
          return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(Item oldItem, Item newItem) {
          return oldItem.equals(newItem);
        }
      };

  public MediaGridAdapter(Context context, RecyclerView recyclerView) {
    super(ITEM_DIFF_CALLBACK);

    // The item_placeholder attribute is resolved against the context's theme; recycle has to come
    // after getDrawable, since index 0 is read from the array first.
    TypedArray ta = context.getTheme().obtainStyledAttributes(
        new int[]{R.attr.item_placeholder});
    placeholder = ta.getDrawable(0);
    ta.recycle();
    this.recyclerView = recyclerView;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createGridViewHolder(parent, viewType);
  }

  public MediaGridViewHolder createGridViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView attaches item views itself; the layout's root
    // must be a MediaGrid, since the holder casts to it.
    View view = LayoutInflater.from(parent.getContext()).
        inflate(R.layout.media_grid_item, parent, false);
    return new MediaGridViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindGridViewHolder((MediaGridViewHolder) holder, position);
  }

  public void bindGridViewHolder(MediaGridViewHolder holder, int position) {
    // The cell gets its width, placeholder and holder before the item is bound, and the holder is
    // what a later click hands back to onMediaGridClick.
    holder.grid.preBind(new MediaGrid.MediaGridSelection(
        getColumnWidth(holder.grid.getContext()), placeholder, false, holder));

    Item item = getItemAt(position);
    holder.grid.bindMedia(item);
    // Set again on every bind because holders are recycled; this adapter is the one listener
    // shared by all cells.
    holder.grid.setOnMediaGridClickListener(this);
  }

  public Item getItemAt(int position) {
    // The raw ListAdapter returns an untyped value, so it is cast to Item here.
    return (Item) super.getItem(position);
  }

  @Override
  public long getItemId(int position) {
    // The Item id serves as the RecyclerView item id; RecyclerView only relies on it for stable
    // ids if those are enabled on the adapter.
    return getItemAt(position).id;
  }

  @Override
  public Object getItem(int position) {
    return getItemAt(position);
  }

  @Override
  public void onMediaGridClick(ImageView imageView, Item item, RecyclerView.ViewHolder holder) {
    if (itemClickListener != null) {
      // The position is read when the click happens, so it follows list changes made after
      // binding; RecyclerView returns NO_POSITION (-1) for a holder that is no longer bound.
      itemClickListener.onMediaItemClick(imageView, item, holder.getAdapterPosition());
    }
  }

  /**
   * Computed once and cached. The layout manager must be a GridLayoutManager, and the span count
   * comes from its getSpanCount(). For example, width 1080, spacing 4 and 3 spans give
   * (1080 - 8) / 3 = 357, with integer division dropping the remainder. A later change of width or
   * span count is not picked up.
   */
  private int getColumnWidth(Context context) {
    if (columnWidth == 0) {
      final int spanCount = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
      final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
      final int availableWidth = screenWidth - context.getResources().getDimensionPixelSize(
          R.dimen.media_grid_spacing) * (spanCount - 1);
      columnWidth = availableWidth / spanCount;
    }
    return columnWidth;
  }

  public void setItemClickListener(OnMediaItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  static class MediaGridViewHolder extends RecyclerView.ViewHolder {
    private MediaGrid grid;

    MediaGridViewHolder(View itemView) {
      super(itemView);
      // The inflated root itself is the MediaGrid, so the item view and the grid are one object.
      grid = (MediaGrid) itemView;
    }
  }

  public interface OnMediaItemClickListener {
    void onMediaItemClick(View view, Item item, int position);
  }
}
