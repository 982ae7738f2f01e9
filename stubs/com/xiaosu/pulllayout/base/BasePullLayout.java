// Stand-in for PullLayout's BasePullLayout (com.xiaosu.pulllayout.base): base class of PullLayout
// and home of its pull callback.
package com.xiaosu.pulllayout.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BasePullLayout extends FrameLayout {

    public BasePullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnPullCallBackListener {
        void onRefresh();

        void onLoad();
    }
}
