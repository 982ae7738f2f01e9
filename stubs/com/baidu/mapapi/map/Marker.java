// Stand-in for Baidu map's Marker (com.baidu.mapapi.map): a marker shown as an ImageView child of the
// MapView; the view's tag is its current BitmapDescriptor.
package com.baidu.mapapi.map;

import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private final BaiduMap map;
    final LatLng position;
    final ImageView view;

    Marker(BaiduMap map, LatLng position, ImageView view) {
        this.map = map;
        this.position = position;
        this.view = view;
    }

    public void setIcon(BitmapDescriptor icon) {
        view.setImageResource(icon.getResourceId());
        view.setTag(icon);
        map.place(view, position);
    }
}
