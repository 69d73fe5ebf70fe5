/*
 * Shows one given place on a map. The "lat" extra is split at the comma into latitude and
 * longitude, and a marker is placed there. The marker takes its title from "address" and its
 * snippet from "address_details". Its info window is drawn with a custom layout and opened right
 * away, and the camera is centered on the point. Every lifecycle event is passed on to the
 * MapView, which needs them to run.
 */
package com.caltenix.cum.liuchixiang.activity.MyActActivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.baidu.mobstat.StatService;
import com.caltenix.cum.liuchixiang.R;

public class MapLocActivity extends AppCompatActivity implements AMap.InfoWindowAdapter {
    private MapView mapView;
    private AMap aMap;
    private String lag_lat;
    private View infoWindow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_loc);
        mapView = findViewById(R.id.mapView);
        // The MapView has to get the activity's savedInstanceState before getMap is used; its
        // later lifecycle calls are forwarded below.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        lag_lat = getIntent().getStringExtra("lat");
        // For example, "34.3,108.9" gives latitude 34.3 and longitude 108.9. Callers open this
        // screen only for a place with coordinates.
        String[] lagLat =lag_lat.split(",");
        LatLng latLng = new LatLng(Double.parseDouble(lagLat[0]), Double.parseDouble(lagLat[1]));
        Marker marker=  aMap.addMarker(new MarkerOptions().position(latLng).title(getIntent().getStringExtra("address"))
                .snippet(getIntent().getStringExtra("address_details")));
        // The adapter is set before showInfoWindow, so the first window already uses the custom
        // layout.
        aMap.setInfoWindowAdapter(this);
        marker.showInfoWindow();
        // The camera is centered on the same point at zoom 15, with no tilt and no bearing.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                new LatLng(Double.parseDouble(lagLat[0]), Double.parseDouble(lagLat[1])), 15, 0, 0)));


    }

    public void click(View v) {
        switch (v.getId()) {
            case R.id.myFinish:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // One view is inflated once and reused; render rewrites its title and snippet on every
        // call, so it always shows the current marker.
        if (infoWindow == null) {
            infoWindow = LayoutInflater.from(MapLocActivity
                    .this).inflate(
                    R.layout.custom_info_window, null);
        }
        render(marker, infoWindow);
        return infoWindow;
    }

    /**
     * 自定义View并且绑定数据方法
     *
     * @param marker 点击的Marker对象
     * @param view   Infow弹出的View对象
     */
    public void render(Marker marker, View view) {
        TextView title = view.findViewById(R.id.title);
        TextView sn = view.findViewById(R.id.snippet);
        title.setText(marker.getTitle());
        sn.setText(marker.getSnippet());
    }

    @Override
    public View getInfoContents(Marker marker) {
        // getInfoWindow never returns null, so this default-content hook has nothing to supply.
        return null;
    }
}
