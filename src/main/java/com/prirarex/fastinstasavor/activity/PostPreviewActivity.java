package com.prirarex.fastinstasavor.activity;

import android.content.Intent;
import android.os.Bundle;

import com.prirarex.fastinstasavor.model.Item;

/**
 * Preview for one post's items, which the intent passes as "extra_items". Its pages use the feed
 * card transition names.
 */
public class PostPreviewActivity extends MediaPreviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        // 初始化数据
        // Items are added before the start position is applied. The list is null if the extra is
        // missing.
        pagerAdapter.addItems(intent.<Item>getParcelableArrayListExtra("extra_items"));
        pagerAdapter.notifyDataSetChanged();

        // 设置初始position
        startPosition = intent.getIntExtra("extra_start_position", 0);
        pager.setCurrentItem(startPosition, false);
        currentPosition = startPosition;
    }

    @Override
    protected Bundle getExtraResults() {
        final Bundle extras = new Bundle(1);
        // Returns the caller's feed position with the result (default 0), next to the return and
        // start positions added by the base class.
        extras.putInt("extra_feed_position",
                getIntent().getIntExtra("extra_feed_position", 0));
        return extras;
    }

    @Override
    protected boolean isFromGrid() {
        return false;
    }
}
