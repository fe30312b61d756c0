/*
 * Base for full-screen preview screens: a ViewPager of item pages that subclasses fill after
 * super.onCreate, and for which they also set startPosition and currentPosition. The enter
 * transition is postponed, and the enter shared-element callback maps the image of whichever page
 * is current. finishAfterTransition returns the current and start positions plus any subclass
 * extras. Each page change resets zoom on the page being left and logs an analytics event.
 */
package com.prirarex.fastinstasavor.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.insgot.ins.R;
import com.prirarex.fastinstasavor.adapter.ItemPagerAdapter;
import com.prirarex.fastinstasavor.fragment.PreviewItemFragment;

import java.util.List;
import java.util.Map;

public abstract class MediaPreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    protected ViewPager pager;
    protected ItemPagerAdapter pagerAdapter;
    protected int startPosition;
    /**
     * -1 means no page has been selected yet. onPageSelected then skips resetting zoom on a
     * previous page.
     */
    protected int currentPosition = -1;
    protected FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_media_preview);

        // The translucent status flag is added only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The enter transition waits until supportStartPostponedEnterTransition is called.
        supportPostponeEnterTransition();

        ActivityCompat.setEnterSharedElementCallback(this, sharedElementCallback);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.addOnPageChangeListener(this);
        // No items are passed here; subclasses add them after super.onCreate. isFromGrid is called
        // during the base onCreate, so overrides must not rely on fields the subclass sets later.
        pagerAdapter = new ItemPagerAdapter(getSupportFragmentManager(), null, isFromGrid());
        pager.setAdapter(pagerAdapter);

        analytics = FirebaseAnalytics.getInstance(getApplicationContext());
    }

    protected abstract boolean isFromGrid();

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (currentPosition != -1 && currentPosition != position) {
            final PreviewItemFragment fragment =
                    (PreviewItemFragment) pagerAdapter.instantiateItem(pager, currentPosition);
            fragment.resetZoom();
        }
        currentPosition = position;
        analytics.logEvent("preview_item", null);
    }

    /**
     * Subclasses add fields to the result intent here; the base adds none.
     */
    protected Bundle getExtraResults() {
        return new Bundle(0);
    }

    @Override
    public void finishAfterTransition() {
        // The page on screen now can differ from startPosition after swiping; both go back so the
        // caller can tell which page to return to.
        final int currentItem = pager.getCurrentItem();
        final Intent intent = new Intent();
        intent.putExtra("extra_return_position", currentItem);
        intent.putExtra("extra_start_position", startPosition);
        intent.putExtras(getExtraResults());
        setResult(RESULT_OK, intent);
        super.finishAfterTransition();
    }

    private SharedElementCallback sharedElementCallback = new SharedElementCallback() {

        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            final int currentPosition = pager.getCurrentItem();
            final Fragment fragment =
                    (Fragment) pagerAdapter.instantiateItem(pager, currentPosition);
            final View root = fragment.getView();
            // If the page has no view yet, the default mapping is kept.
            if (root == null) {
                return;
            }
            final View sharedView = root.findViewById(R.id.image_view);
            final String name = ViewCompat.getTransitionName(sharedView);

            // Replaces the mapping with the single image view of the page now shown, under its own
            // transition name.
            names.clear();
            names.add(name);
            sharedElements.clear();
            sharedElements.put(name, sharedView);
        }
    };

}
