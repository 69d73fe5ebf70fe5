// Stand-in for the AMap SDK map view (GL-rendered and native, not usable here): draws no map, keeps the AMap state and shows the open info window.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
    private AMap map;
    private View infoWindow;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Restores the camera kept by onSaveInstanceState. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("map.lat")) {
            getMap().setCamera(new CameraPosition(new LatLng(savedInstanceState.getDouble("map.lat"),
                    savedInstanceState.getDouble("map.lng")), savedInstanceState.getFloat("map.zoom"), 0, 0));
        }
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        showInfoWindow(null);
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map == null ? null : map.getCameraPosition();
        if (camera != null) {
            outState.putDouble("map.lat", camera.target.latitude);
            outState.putDouble("map.lng", camera.target.longitude);
            outState.putFloat("map.zoom", camera.zoom);
        }
    }

    /** Shows one info window view in the middle of the map (null hides it). */
    void showInfoWindow(View view) {
        if (infoWindow != null && infoWindow.getParent() == this) {
            removeView(infoWindow);
        }
        infoWindow = view;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }
}
