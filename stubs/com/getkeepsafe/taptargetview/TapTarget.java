package com.getkeepsafe.taptargetview;

import android.support.v7.widget.Toolbar;

/**
 * Stand-in for the TapTargetView library's TapTarget (served only for AndroidX): the toolbar menu
 * item a TapTargetView points at, with its title and description.
 */
public class TapTarget {
    final Toolbar toolbar;
    final int menuItemId;
    final CharSequence title;
    final CharSequence description;

    private TapTarget(Toolbar toolbar, int menuItemId, CharSequence title,
                      CharSequence description) {
        this.toolbar = toolbar;
        this.menuItemId = menuItemId;
        this.title = title;
        this.description = description;
    }

    public static TapTarget forToolbarMenuItem(Toolbar toolbar, int menuItemId,
                                               CharSequence title, CharSequence description) {
        return new TapTarget(toolbar, menuItemId, title, description);
    }
}
