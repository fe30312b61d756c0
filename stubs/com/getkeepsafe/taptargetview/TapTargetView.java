package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the TapTargetView library's view (served only for AndroidX): a dimmed layer over
 * the activity's window that shows the target's title and description below the toolbar, at the
 * end where the menu item sits. A tap goes to the listener.
 */
public class TapTargetView extends LinearLayout {

    public static class Listener {
        public void onTargetClick(TapTargetView view) {
            view.dismiss(true);
        }
    }

    TapTargetView(Activity activity, TapTarget target, final Listener listener) {
        super(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        setBackgroundColor(0xCC000000);
        final int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, target.toolbar.getBottom() + padding, padding, padding);
        addText(target.title, 20);
        addText(target.description, 16);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTargetClick(TapTargetView.this);
            }
        });
    }

    private void addText(CharSequence text, int sizeSp) {
        final TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(sizeSp);
        textView.setTextColor(Color.WHITE);
        addView(textView);
    }

    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        final TapTargetView view = new TapTargetView(activity, target, listener);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void dismiss(boolean tappedTarget) {
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }
}
