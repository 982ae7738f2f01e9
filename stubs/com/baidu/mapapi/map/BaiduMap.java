// Stand-in for Baidu map's BaiduMap (com.baidu.mapapi.map): keeps the map status, the user's location
// and the markers, and places marker views in its MapView by a linear projection around the centre;
// clear() removes the markers.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * No tiles are drawn and setMapType has no effect. animateMapStatus jumps at once, with no
 * animation. addOverlay takes only MarkerOptions, and any other option fails its cast. Positions
 * use a linear projection rather than Web Mercator. The user's position shows only with a
 * customMarker and has no accuracy circle, where the SDK draws its own default icon.
 */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView mapView;
    private LatLng center = new LatLng(39.915, 116.404);
    private float zoom = 12;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfig;
    private ImageView myLocationView;
    private List<Marker> markers = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        showMyLocation();
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        showMyLocation();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration config) {
        locationConfig = config;
        showMyLocation();
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.status.target != null) {
            center = update.status.target;
        }
        if (update.status.zoom != null) {
            zoom = update.status.zoom;
        }
        layoutOverlays();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Overlay addOverlay(OverlayOptions options) {
        MarkerOptions o = (MarkerOptions) options;
        ImageView view = new ImageView(mapView.getContext());
        view.setContentDescription("marker" + markers.size());
        view.setZ(o.zIndex);
        final Marker marker = new Marker(this, o.position, view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        mapView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        markers.add(marker);
        marker.setIcon(o.icon);
        return marker;
    }

    public void clear() {
        for (Marker m : markers) {
            mapView.removeView(m.view);
        }
        markers.clear();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    // puts the bottom centre of the view on the point; 256 px per 360 degrees at zoom 0
    void place(ImageView view, LatLng point) {
        double scale = 256 * mapView.getResources().getDisplayMetrics().density * Math.pow(2, zoom) / 360;
        Drawable d = view.getDrawable();
        int w = d == null ? 0 : d.getIntrinsicWidth();
        int h = d == null ? 0 : d.getIntrinsicHeight();
        view.setTranslationX((float) (mapView.getWidth() / 2 + (point.longitude - center.longitude) * scale - w / 2));
        view.setTranslationY((float) (mapView.getHeight() / 2 - (point.latitude - center.latitude) * scale - h));
    }

    void layoutOverlays() {
        for (Marker m : markers) {
            place(m.view, m.position);
        }
        showMyLocation();
    }

    private void showMyLocation() {
        if (!myLocationEnabled || locationData == null || locationConfig == null || locationConfig.customMarker == null) {
            return;
        }
        if (myLocationView == null) {
            myLocationView = new ImageView(mapView.getContext());
            myLocationView.setContentDescription("mylocation");
            mapView.addView(myLocationView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        myLocationView.setImageResource(locationConfig.customMarker.getResourceId());
        place(myLocationView, new LatLng(locationData.latitude, locationData.longitude));
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
