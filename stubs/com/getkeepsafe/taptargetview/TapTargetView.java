package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the TapTargetView library's view (served only for AndroidX): a dimmed layer over
 * the activity's window that rings the target's menu item and shows the title and description
 * below the toolbar. A tap on the item goes to the listener; a tap elsewhere closes the layer.
 */
public class TapTargetView extends LinearLayout
        implements ViewTreeObserver.OnGlobalLayoutListener {

    public static class Listener {
        public void onTargetClick(TapTargetView view) {
            view.dismiss();
        }
    }

    private final TapTarget target;
    private final Listener listener;
    private final int padding;
    private final Rect itemBounds = new Rect();
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

    TapTargetView(Activity activity, TapTarget target, Listener listener) {
        super(activity);
        this.target = target;
        this.listener = listener;
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        setBackgroundColor(0xCC000000);
        padding = (int) (16 * getResources().getDisplayMetrics().density);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(padding / 4f);
        ring.setColor(Color.WHITE);
        addText(target.title, 20);
        addText(target.description, 16);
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
        view.getViewTreeObserver().addOnGlobalLayoutListener(view);
        return view;
    }

    /**
     * Runs after each layout of the window, once the toolbar and its items have their places:
     * takes the item's bounds in this layer's coordinates and moves the text below the toolbar.
     */
    @Override
    public void onGlobalLayout() {
        final int[] origin = new int[2];
        final int[] location = new int[2];
        getLocationInWindow(origin);
        target.toolbar.getLocationInWindow(location);
        final int top = location[1] - origin[1] + target.toolbar.getHeight() + padding;
        final View item = target.toolbar.findViewById(target.menuItemId);
        if (item != null) {
            item.getLocationInWindow(location);
            itemBounds.set(location[0] - origin[0], location[1] - origin[1],
                    location[0] - origin[0] + item.getWidth(),
                    location[1] - origin[1] + item.getHeight());
            invalidate();
        }
        if (getPaddingTop() != top) {
            setPadding(padding, top, padding, padding);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!itemBounds.isEmpty()) {
            canvas.drawCircle(itemBounds.exactCenterX(), itemBounds.exactCenterY(),
                    Math.max(itemBounds.width(), itemBounds.height()) / 2f, ring);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (itemBounds.contains((int) event.getX(), (int) event.getY())) {
                listener.onTargetClick(this);
            } else {
                // A tap outside the target removes the layer without telling the listener, whereas
                // the library passes such a tap to its listener's cancel callback, which by
                // default dismisses.
                dismiss();
            }
        }
        return true;
    }

    /**
     * Removes the layer at once, whereas the library's dismiss takes a flag for whether the target
     * was tapped and animates the view out first.
     */
    public void dismiss() {
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }
}
