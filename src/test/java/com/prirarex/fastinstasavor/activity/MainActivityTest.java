/*
 * Runs MainActivity under Robolectric and checks what the user meets on the main screen. That
 * covers the toolbar menu and tabs, the first-run guide overlay, and the clipboard service with
 * its foreground notification. It also covers the rate prompt, the external-app menu item, the
 * help guide and the exit confirmation. Each test calls store() first, so it is skipped where the
 * ObjectBox native library cannot load. The base class resets shared process state after each
 * test. findGuide finds the guide overlay among the decor view's children.
 */
package com.prirarex.fastinstasavor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.format.DateUtils;
import android.app.Notification;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.insgot.ins.R;
import com.prirarex.fastinstasavor.AppTest;
import com.prirarex.fastinstasavor.service.ListenClipboardService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 1, 2 and 13 to 15 on the main screen. The class is the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void launchShowsMenuTabsServiceAndFirstRunGuide() {
        // Called so the test is skipped where the store cannot open; the returned store itself is
        // not used.
        store();
        final ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();

        final Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getMenu();
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
        assertEquals("Help", menu.findItem(R.id.action_help).getTitle().toString());
        assertEquals("Instagram", menu.findItem(R.id.action_instagram).getTitle().toString());

        final TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Feed", tabs.getTabAt(0).getText().toString());
        assertEquals("Gallery", tabs.getTabAt(1).getText().toString());

        // On this first launch the guide overlay must be attached to the decor view.
        final TapTargetView guide = findGuide(activity);
        assertNotNull(guide);
        assertEquals("How to save a post", ((TextView) guide.getChildAt(0)).getText().toString());
        // The guide title's top must not be above the toolbar's bottom, so the text does not cover
        // the toolbar.
        assertTrue(guide.getChildAt(0).getTop()
                >= activity.findViewById(R.id.toolbar_actionbar).getBottom());
        final Spanned content = (Spanned) ((TextView) guide.getChildAt(1)).getText();
        // The guide's body text must carry two inline images as ImageSpans.
        assertEquals(2, content.getSpans(0, content.length(), ImageSpan.class).length);

        final Application app = RuntimeEnvironment.getApplication();
        // Robolectric only records the service start, so the test builds and runs the service
        // itself. It then reads the notification the service put in the foreground.
        final Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ListenClipboardService.class.getName(), started.getComponent().getClassName());
        final ListenClipboardService service = Robolectric.buildService(
                ListenClipboardService.class, started).create().startCommand(0, 1).get();
        final Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Watching the clipboard for post links",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Destroying the first activity and launching a second checks that the guide is not shown
        // again.
        controller.pause().stop().destroy();
        final MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(findGuide(second));
    }

    @Test
    public void rateDialogAfterThreeDaysAndFiveLaunchesOffersFeedbackByMail() {
        store();
        final Application app = RuntimeEnvironment.getApplication();
        // Seeds the prompt's stored state with a first launch four days ago and a launch count of
        // 3. The first setup below must show no dialog and the second must show it.
        app.getSharedPreferences("rate_prompt", Context.MODE_PRIVATE).edit()
                .putLong("first_launch", System.currentTimeMillis() - 4 * DateUtils.DAY_IN_MILLIS)
                .putInt("launches", 3).apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enjoying the app?", shadowOf(dialog).getTitle().toString());
        assertEquals("Please rate it, or send us your feedback.", shadowOf(dialog).getMessage().toString());
        assertEquals("Feedback", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The feedback button must open a chooser that wraps a mailto intent.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so work posted by the click runs before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());

        // Resets the answered flag so the next launch shows the prompt again.
        app.getSharedPreferences("rate_prompt", Context.MODE_PRIVATE).edit()
                .putBoolean("answered", false).apply();
        // With activity checks on, starting an intent that nothing resolves throws. The feedback
        // path must therefore fall back to a toast.
        shadowOf(app).checkActivities(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No email app installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void instagramMenuOpensTheAppItsStorePageOrAToast() {
        store();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_instagram);
        assertEquals("market://details?id=com.instagram.android",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Registers the package and a launcher activity for it, so a launch intent resolves. The
        // same menu item must then start that activity.
        final Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.instagram.android");
        final ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.instagram.android";
        info.activityInfo.name = "com.instagram.android.Main";
        final PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = "com.instagram.android";
        shadowOf(activity.getPackageManager()).installPackage(packageInfo);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launch, info);
        shadowOf(activity).clickMenuItem(R.id.action_instagram);
        assertEquals("com.instagram.android.Main",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Once the package is removed and activity checks are on, even the store intent cannot
        // resolve, so only the toast remains.
        shadowOf(activity.getPackageManager()).deletePackage("com.instagram.android");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_instagram);
        assertEquals("Please install Instagram", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpShowsTheGuideAgainAndItsTapOpensInstagram() {
        store();
        // The first launch shows and consumes the first-run guide, so the second activity starts
        // without it.
        Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(findGuide(activity));

        // Records the menu item's centre in window coordinates before the guide covers it. The
        // guide is tapped there and one item-width to the left.
        final View item = activity.findViewById(R.id.action_instagram);
        final int[] center = new int[2];
        item.getLocationInWindow(center);
        center[0] += item.getWidth() / 2;
        center[1] += item.getHeight() / 2;
        shadowOf(activity).clickMenuItem(R.id.action_help);
        shadowOf(Looper.getMainLooper()).idle();
        // A tap off the target dismisses the guide without starting anything.
        tap(findGuide(activity), center[0] - item.getWidth(), center[1]);
        assertNull(findGuide(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity).clickMenuItem(R.id.action_help);
        shadowOf(Looper.getMainLooper()).idle();
        // A tap on the target dismisses the guide and acts like the menu item. Since the package
        // is absent, that opens the store page.
        tap(findGuide(activity), center[0], center[1]);
        assertNull(findGuide(activity));
        assertEquals("market://details?id=com.instagram.android",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Sends a down and an up at the same point with zero times, which the view handles as a tap.
     */
    private static void tap(View view, int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void backAsksBeforeLeaving() {
        store();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        // The exit dialog is a support-library AlertDialog, so it is read through ShadowDialog.
        android.support.v7.app.AlertDialog dialog =
                (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit the app?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Negative must keep the activity running; the positive button below must finish it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Checks only the decor view's direct children and returns the first TapTargetView, or null
     * when there is none.
     */
    static TapTargetView findGuide(MainActivity activity) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) {
                return (TapTargetView) decor.getChildAt(i);
            }
        }
        return null;
    }
}
