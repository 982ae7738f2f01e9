// Stand-in for the PullLayout library (com.xiaosu.pulllayout.PullLayout): wraps one scrolling child;
// pulling it down at its top calls onRefresh, pulling it up at its end calls onLoad, until finishPull.
package com.xiaosu.pulllayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.xiaosu.pulllayout.base.BasePullLayout;

public class PullLayout extends BasePullLayout {
    private OnPullCallBackListener listener;
    private boolean pullDownEnable = true;
    private int touchSlop;
    private float downY;
    // 1 = pulling down (refresh), -1 = pulling up (load), 0 = not dragging
    private int direction;
    private boolean working;

    public PullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPullListener(OnPullCallBackListener listener) {
        this.listener = listener;
    }

    public void setPullDownEnable(boolean enable) {
        pullDownEnable = enable;
    }

    public void finishPull() {
        working = false;
        if (getChildCount() > 0) {
            getChildAt(0).setTranslationY(0);
        }
    }

    private int threshold() {
        int t = (int) (60 * getResources().getDisplayMetrics().density);
        if (getHeight() > 0 && getHeight() / 4 < t) {
            t = getHeight() / 4;
        }
        return t;
    }

    private boolean startDrag(float dy) {
        if (working || getChildCount() == 0 || Math.abs(dy) <= touchSlop) {
            return false;
        }
        View child = getChildAt(0);
        if (dy > 0 && pullDownEnable && !child.canScrollVertically(-1)) {
            direction = 1;
        } else if (dy < 0 && !child.canScrollVertically(1)) {
            direction = -1;
        }
        return direction != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                direction = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                return direction != 0 || startDrag(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                direction = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (direction == 0 && !startDrag(dy)) {
                    return true;
                }
                // only the direction the drag started in moves the child
                getChildAt(0).setTranslationY(direction > 0 ? Math.max(dy, 0) / 2 : Math.min(dy, 0) / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (direction == 0) {
                    return true;
                }
                int d = direction;
                direction = 0;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy * d >= threshold()) {
                    // stays pulled out by half the threshold until finishPull()
                    working = true;
                    getChildAt(0).setTranslationY(d * threshold() / 2);
                    if (listener != null) {
                        if (d > 0) {
                            listener.onRefresh();
                        } else {
                            listener.onLoad();
                        }
                    }
                } else {
                    getChildAt(0).setTranslationY(0);
                }
                return true;
        }
        return true;
    }
}
