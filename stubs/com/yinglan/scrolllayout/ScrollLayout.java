// Stand-in for the ScrollLayout library (com.yinglan.scrolllayout.ScrollLayout): a sheet whose content
// is dragged between opened (scrollY 0) and closed (scrollY -height/2) and settles on release.
package com.yinglan.scrolllayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ScrollLayout extends FrameLayout {
    private OnScrollChangedListener listener;
    private int touchSlop;
    private float downX, downY;
    private int downScrollY;
    private boolean dragging;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    // true when some view inside can still scroll its content up (towards its top)
    private static boolean canScrollUp(View v) {
        if (v.canScrollVertically(-1)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (canScrollUp(g.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downScrollY = getScrollY();
        dragging = false;
    }

    private boolean startDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) < Math.abs(ev.getX() - downX)) {
            return false;
        }
        if (dy > 0) {
            dragging = getScrollY() > -getHeight() / 2 && !canScrollUp(this);
        } else {
            dragging = getScrollY() < 0;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                return dragging || startDrag(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                // only touches on the (moved) content belong to the sheet; the rest reach the map
                return getChildCount() > 0 && ev.getY() >= getChildAt(0).getTop() - getScrollY();
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDrag(ev)) {
                    int y = downScrollY - (int) (ev.getY() - downY);
                    scrollTo(0, Math.max(-getHeight() / 2, Math.min(0, y)));
                    if (listener != null) {
                        listener.onScrollProgressChanged(getHeight() == 0 ? 0 : -getScrollY() / (getHeight() / 2f));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    Status status = getScrollY() > -getHeight() / 4 ? Status.OPENED : Status.CLOSED;
                    // This jumps straight to the end position, where the library animates the
                    // settle with a scroller.
                    scrollTo(0, status == Status.OPENED ? 0 : -getHeight() / 2);
                    if (listener != null) {
                        listener.onScrollProgressChanged(status == Status.OPENED ? 0 : 1);
                        listener.onScrollFinished(status);
                    }
                }
                return true;
        }
        return true;
    }

    /**
     * Only two states here; the library's Status also has EXIT, and its offsets come from setters
     * rather than fixed 0 and -height/2.
     */
    public enum Status {
        OPENED, CLOSED
    }

    public interface OnScrollChangedListener {
        void onScrollProgressChanged(float currentProgress);

        void onScrollFinished(Status currentStatus);

        /**
         * This stub never calls onChildScroll; in the library the scrolling content inside the
         * sheet reports its position through it.
         */
        void onChildScroll(int top);
    }
}
