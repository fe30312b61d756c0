/*
 * Shows saved items from the ObjectBox store in the preview pager, starting at the position passed
 * in the intent. Each change to the ViewModel's observed item list goes to the shared pager
 * adapter, and only the first delivery jumps to the start page.
 */
package com.prirarex.fastinstasavor.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;

import com.prirarex.fastinstasavor.Application;
import com.prirarex.fastinstasavor.download.Logger;
import com.prirarex.fastinstasavor.model.Item;
import com.prirarex.fastinstasavor.model.ItemViewModel;

import io.objectbox.Box;

import java.util.List;

public class AlbumPreviewActivity extends MediaPreviewActivity {

    /**
     * Set on the first onChanged so later list updates refresh the pages without moving the user
     * back to the start position.
     */
    private boolean mInitialScrollDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Box<Item> itemBox = Application.getBoxStore().boxFor(Item.class);
        final ItemViewModel itemViewModel = ViewModelProviders.of(this).get(ItemViewModel.class);

        // 设置初始position
        startPosition = getIntent().getIntExtra("extra_start_position", 0);

        itemViewModel.getItems(itemBox).observe(this, new Observer<List<Item>>() {
            @Override
            public void onChanged(List<Item> items) {
                Logger.verbose("onChanged, items size: %d", items == null ? 0 : items.size());

                pagerAdapter.addItems(items);
                pagerAdapter.notifyDataSetChanged();

                if (!mInitialScrollDone) { // 处理初始滚动
                    mInitialScrollDone = true;
                    // The jump has no animation, and currentPosition is set to match the page now
                    // shown, so the next swipe's onPageSelected resets zoom on this page.
                    pager.setCurrentItem(startPosition, false);
                    currentPosition = startPosition;
                }
            }
        });
    }

    @Override
    protected boolean isFromGrid() {
        return true;
    }
}
