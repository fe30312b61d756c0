/*
 * Hosts the two-tab home screen of feed and gallery fragments and links them to app-wide actions.
 * Callers use saveItem, which routes through StoragePermissionHelper. The helper calls back
 * performSave, showPermissionRationale or the denied and never-ask toasts, and
 * onRequestPermissionsResult feeds the system's answer back to it. onCreate also starts the
 * clipboard listener service, which onDestroy stops, and shows the first-run guide and the rating
 * prompt. Shared-element mapping and reenter results from other screens go to whichever tab is
 * current, when it implements the matching nested interface.
 */
package com.prirarex.fastinstasavor.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.insgot.ins.R;
import com.kobakei.ratethisapp.RateThisApp;
import com.prirarex.fastinstasavor.adapter.TabPagerAdapter;
import com.prirarex.fastinstasavor.download.AppLaunchUtils;
import com.prirarex.fastinstasavor.download.MediaDownloader;
import com.prirarex.fastinstasavor.fragment.FeedFragment;
import com.prirarex.fastinstasavor.fragment.GalleryFragment;
import com.prirarex.fastinstasavor.model.Item;
import com.prirarex.fastinstasavor.service.ListenClipboardService;

import java.util.List;
import java.util.Map;

import jonathanfinerty.once.Once;
import permissions.dispatcher.PermissionRequest;

public class MainActivity extends BaseActivity {

    private Toolbar toolbar;
    private ViewPager viewPager;

    /** 对外暴露检查外部存储权限的API */
    public void saveItem(Item item, MediaDownloader.DownloadListener callback) {
        // No download starts here. The helper either calls performSave at once when write access
        // is held, or keeps the item and callback until the permission answer arrives.
        StoragePermissionHelper.requestSave(this, item, callback);
    }

    /**
     * Package-private so StoragePermissionHelper can call it once permission is granted; it does
     * no permission check of its own.
     */
    void performSave(Item item, MediaDownloader.DownloadListener callback) {
        MediaDownloader.startDownload(this, item, callback);
    }

    /**
     * Allow forwards to callback.proceed() and deny to callback.cancel(). Dismissing the dialog any
     * other way calls neither.
     */
    void showPermissionRationale(final PermissionRequest callback) {
        // 给用户一个说服权限有用的理由
        new AlertDialog.Builder(this)
                .setMessage(R.string.permission_external_storage_rationale)
                .setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.proceed();
                    }
                })
                .setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.cancel();
                    }
                })
                .show();
    }

    void onStoragePermissionDenied() {
        Toast.makeText(
                this, R.string.permission_external_storage_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reached when a request is refused and the system no longer offers a rationale, the state
     * after the user chose not to be asked again.
     */
    void onStoragePermissionNeverAsk() {
        Toast.makeText(
                this, R.string.permission_external_storage_neverask, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Must reach the helper so a pending save resumes or the denial is reported; the helper
        // ignores request codes other than 0.
        StoragePermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                openSettings();
                return true;
            case R.id.action_help:
                showUsageGuide();
                return true;
            case R.id.action_instagram:
                openInstagram();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Launches the app package when it is installed, otherwise starts the intent from
     * getMarketIntent. If no activity can handle either start, the ActivityNotFoundException
     * becomes a toast.
     */
    private void openInstagram() {
        try {
            if (AppLaunchUtils.isAppInstalled(this, "com.instagram.android")) {
                startActivity(AppLaunchUtils.getLaunchIntent(this, "com.instagram.android"));
            } else {
                startActivity(AppLaunchUtils.getMarketIntent("com.instagram.android"));
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.toast_install_instagram, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views use
        // it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        toolbar.inflateMenu(R.menu.menu_main);
        setSupportActionBar(toolbar);

        // Registered in onCreate, before any other screen is started from here, so shared-element
        // transitions back into this activity can be remapped to the current tab's views.
        ActivityCompat.setExitSharedElementCallback(this, sharedElementCallback);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new FeedFragment(), getString(R.string.tab_feed));
        pagerAdapter.addFragment(new GalleryFragment(), getString(R.string.tab_gallery));
        // Tab order sets pager positions: 0 is the feed and 1 the gallery, and getCurrentFragment
        // finds a fragment by that position.
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Both run on every onCreate, but each decides for itself whether to show anything.
        showGuideOnFirstRun();

        showFeedbackDialog();

        startClipboardService();
    }

    private void startClipboardService() {
        Intent intent = new Intent(this, ListenClipboardService.class);
        // From API level O an app may not start a plain background service, so
        // startForegroundService is used, and the service must then call startForeground soon
        // after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    private void showFeedbackDialog() {
        // The two counts are the days since install and the number of launches that RateThisApp
        // checks before showing the prompt.
        final RateThisApp.Config builder = new RateThisApp.Config(3, 5);
        builder.setTitle(R.string.dlg_feedback_title);
        builder.setMessage(R.string.dlg_feedback_content);
        builder.setYesButtonText(R.string.dlg_feedback_positive_text);
        builder.setNoButtonText(R.string.dlg_feedback_negative_text);
        RateThisApp.init(builder);

        // Only onNoClicked does work. It opens a chooser for a mailto intent, and an
        // ActivityNotFoundException becomes a toast instead of a crash.
        RateThisApp.setCallback(new RateThisApp.Callback() {
            @Override
            public void onYesClicked() {

            }

            @Override
            public void onNoClicked() {
                Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:feedback@app.example"));
                try {
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.dlg_feedback_negative_text)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, R.string.toast_install_email_client, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelClicked() {

            }
        });
        // onCreate records this launch for the library's counters and must come before
        // showRateDialogIfNeeded, which shows the dialog only once its conditions hold.
        RateThisApp.onCreate(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

    private void showGuideOnFirstRun() {
        // Scoped to THIS_APP_INSTALL, so the guide appears once per install; the help menu item
        // calls showUsageGuide directly and ignores this flag.
        final boolean shown = Once.beenDone(Once.THIS_APP_INSTALL, "SHOW_GUIDE");
        if (!shown) {
            showUsageGuide();

            Once.markDone("SHOW_GUIDE");
        }
    }

    private void showUsageGuide() {
        final String content = getString(R.string.usage_content);
        final SpannableString highlight = new SpannableString(content);
        final ImageSpan instagramSpan = new ImageSpan(this, R.drawable.ic_instagram, ImageSpan.ALIGN_BOTTOM);
        final ImageSpan moreSpan = new ImageSpan(this, R.drawable.ic_guide_more, ImageSpan.ALIGN_BASELINE);
        int start;
        // The usage string must contain both $1 and $2, or indexOf gives -1 and setSpan rejects
        // the range. Each two-character token is covered by an icon. For "Tap $1 then $2", start
        // is 4 and the span covers 4 to 6; the second start is 12.
        start = content.indexOf("$1");
        highlight.setSpan(instagramSpan, start, start + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        start = content.indexOf("$2");
        highlight.setSpan(moreSpan, start, start + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Targets the toolbar's action_instagram menu item, so the toolbar menu must already be
        // inflated when this runs, as onCreate ensures.
        final TapTarget behavior = TapTarget.forToolbarMenuItem(toolbar, R.id.action_instagram,
                getString(R.string.usage_title), highlight);
        TapTargetView.showFor(this, behavior, new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                // super.onTargetClick runs first, then the package is opened.
                super.onTargetClick(view);
                openInstagram();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The service started in onCreate is stopped together with this activity.
        stopService(new Intent(this, ListenClipboardService.class));
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly. It finishes only through OK in the confirm
        // dialog, and cancel just dismisses the dialog.
        confirmExit();
    }

    private void confirmExit() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.exit_app_confirm_dialog_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);

        // Called when an activity started from here returns with a transition. For previews, the
        // data is the intent built in MediaPreviewActivity.finishAfterTransition, and the current
        // tab can use it before the return animation.
        final Fragment fragment = getCurrentFragment();
        if (fragment instanceof ActivityReenterListener) {
            ((ActivityReenterListener) fragment).onReenter(resultCode, data);
        }
    }

    /**
     * When shared elements are mapped, the decision goes to the visible tab's fragment. Tabs that
     * do not implement SharedElementListener keep the default mapping.
     */
    private SharedElementCallback sharedElementCallback = new SharedElementCallback() {

        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            final int currentPosition = viewPager.getCurrentItem();
            final TabPagerAdapter pagerAdapter = (TabPagerAdapter) viewPager.getAdapter();
            final Fragment fragment = pagerAdapter.getItem(currentPosition);
            if (fragment instanceof SharedElementListener) {
                ((SharedElementListener) fragment).onSharedElementsReady(names, sharedElements);
            }
        }
    };

    private Fragment getCurrentFragment() {
        final TabPagerAdapter pagerAdapter = (TabPagerAdapter) viewPager.getAdapter();
        return pagerAdapter.getItem(viewPager.getCurrentItem());
    }

    /**
     * Implemented by tab fragments that want to rewrite the names and views used for a
     * shared-element transition.
     */
    public interface SharedElementListener {
        void onSharedElementsReady(List<String> names, Map<String, View> sharedElements);
    }

    public interface ActivityReenterListener {
        void onReenter(int resultCode, Intent extras);
    }
}
