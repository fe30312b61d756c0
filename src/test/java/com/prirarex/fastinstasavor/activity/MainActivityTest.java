package com.prirarex.fastinstasavor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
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

/**
 * Job 1, launching the app: this test class is the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void launchShowsMenuTabsServiceAndFirstRunGuide() {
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

        final TapTargetView guide = findGuide(activity);
        assertNotNull(guide);
        assertEquals("How to save a post", ((TextView) guide.getChildAt(0)).getText().toString());
        final Spanned content = (Spanned) ((TextView) guide.getChildAt(1)).getText();
        assertEquals(2, content.getSpans(0, content.length(), ImageSpan.class).length);

        final Application app = RuntimeEnvironment.getApplication();
        final Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ListenClipboardService.class.getName(), started.getComponent().getClassName());
        final ListenClipboardService service = Robolectric.buildService(
                ListenClipboardService.class, started).create().startCommand(0, 1).get();
        final Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Watching the clipboard for post links",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        controller.pause().stop().destroy();
        final MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(findGuide(second));
    }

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
