/*
 * Supplies one preview fragment per Item to a view pager, with the items kept in this adapter's
 * own list that grows through addItems. The fragment state pager asks getItem for a fragment
 * whenever it needs a page. Each time the pager marks a page as primary, the optional listener is
 * told that position, so a caller can follow the page on screen.
 */
package com.prirarex.fastinstasavor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.prirarex.fastinstasavor.fragment.PreviewItemFragment;
import com.prirarex.fastinstasavor.model.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for media item previews.
 */
public class ItemPagerAdapter extends FragmentStatePagerAdapter {
  private ArrayList<Item> items = new ArrayList<>();
  /**
   * Optional; may be null, in which case page changes are not reported.
   */
  private OnPageSelectedListener listener;
  private boolean fromGrid;

  public ItemPagerAdapter(FragmentManager fm,
                          OnPageSelectedListener listener,
                          boolean fromGrid) {
    super(fm);
    this.listener = listener;
    this.fromGrid = fromGrid;
  }

  @Override
  public Fragment getItem(int position) {
    // A new fragment is built on every call, so each one gets the fromGrid flag given to the
    // constructor.
    return PreviewItemFragment.newInstance(items.get(position), fromGrid);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    super.setPrimaryItem(container, position, object);
    // The listener is called on every setPrimaryItem call, with no check that the position differs
    // from the last one.
    if (listener != null) {
      listener.onPageSelected(position);
    }
  }

  public void addItems(List<Item> list) {
    // Appends after the current items, so positions already in use keep the same item.
    items.addAll(list);
  }

  public interface OnPageSelectedListener {
    void onPageSelected(int position);
  }
}
