// Stand-in for Baidu map's MapView (com.baidu.mapapi.map): no map is rendered; a light background stands
// for the map, marker views are added as children. It starts with four plain children: the map surface,
// the logo, the zoom buttons and the scale bar.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private BaiduMap map;
    private View scaleView;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFF2EFE9);
        float dp = getResources().getDisplayMetrics().density;
        addView(new View(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new View(context), new LayoutParams((int) (60 * dp), (int) (20 * dp), Gravity.BOTTOM | Gravity.LEFT));
        addView(new View(context), new LayoutParams((int) (40 * dp), (int) (80 * dp), Gravity.BOTTOM | Gravity.RIGHT));
        scaleView = new View(context);
        scaleView.setBackgroundColor(0xFF666666);
        addView(scaleView, new LayoutParams((int) (60 * dp), (int) (2 * dp), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        map = new BaiduMap(this);
    }

    public void showScaleControl(boolean show) {
        scaleView.setVisibility(show ? VISIBLE : GONE);
    }

    public void onResume() {
        // nothing is rendered, so there is nothing to resume, pause or destroy
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.layoutOverlays();
    }
}
