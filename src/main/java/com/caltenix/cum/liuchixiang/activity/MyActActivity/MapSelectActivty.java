/*
 * Lets the user pick a place and hands it back to the caller. Once coarse location permission is
 * settled, a location client starts, and each fix sets the selection (loc, name) and starts a
 * nearby POI search. Typing a keyword or tapping a list entry starts a keyword search. Because
 * both searches report to onPoiSearched, the shared type field tells their results apart. A
 * keyword hit moves the marker and camera, becomes the selection, and chains a nearby search
 * around itself. A nearby result refills the list. Confirm returns "loc" as "latitude,longitude"
 * and "name" with result code 1.
 */
package com.caltenix.cum.liuchixiang.activity.MyActActivity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.baidu.mobstat.StatService;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.adapter.MapListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MapSelectActivty extends AppCompatActivity implements AMapLocationListener, AMap.InfoWindowAdapter, PoiSearch.OnPoiSearchListener {
    private MapView mapView;
    private AMap aMap;
    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明定位回调监听器
    public AMapLocationListener mLocationListener = this;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
    private EditText locEdit;
    private ListView mapListView;
    private TextView location;
    /**
     * The same instance is owned by MapListAdapter, so it is changed in place with clear/addAll
     * and never reassigned.
     */
    private List<PoiItem> list = new ArrayList<>();
    private MapListAdapter mAdapter;
    private PoiSearch poiSearch;
    public PoiSearch.Query query;
    /**
     * Selected point as "latitude,longitude"; it stays null until a fix or a keyword hit arrives,
     * and confirm refuses while it is empty.
     */
    private String loc;
    /**
     * 0 for a keyword search, 1 for a nearby search; it is set when a search starts and read when
     * a result arrives, so it always reflects the last search started.
     */
    private int type = 0;
    private View infoWindow;
    /**
     * Created on the first keyword hit and moved in place afterwards, so the map shows at most one
     * such marker.
     */
    private Marker marker;
    /**
     * Text returned as "name": the POI name of a fix, or the snippet of a keyword hit.
     */
    private String name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_select_activty);
        mapView = findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        // Without the permission, the views and the map are set up only in
        // onRequestPermissionsResult, after the user answers the prompt.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        } else {
            initView();
            initData();
            initMap();
        }
    }

    public void initView() {
        locEdit = findViewById(R.id.locEdit);
        mAdapter = new MapListAdapter(this, list);
        mapListView = findViewById(R.id.mapListView);
        mapListView.setAdapter(mAdapter);
        location = findViewById(R.id.location);
        mapListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a nearby entry runs a keyword search on its title, which makes that
                // place the selection.
                searchKeyword(list.get(i).getTitle());
            }
        });
        locEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action with non-empty text starts a search; returning
                // false leaves the key's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(locEdit.getText().toString())) {
                        searchKeyword(locEdit.getText().toString());
                    }
                }
                return false;
            }
        });
    }

    public void initMap() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        if (null != mLocationClient) {
            mLocationClient.setLocationOption(option);
            //重置定位，确保每次都是新的
            mLocationClient.stopLocation();
            mLocationClient.startLocation();
        }
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationType(1);//定位蓝点展现模式
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_map));
        myLocationStyle.strokeColor(getResources().getColor(R.color.alpha));// 设置圆形的边框颜色
        myLocationStyle.strokeWidth(5);// 设置圆形的边框粗细
        myLocationStyle.radiusFillColor(getResources().getColor(R.color.normalBlue20));// 设置圆形的填充颜色
        aMap.setMyLocationStyle(myLocationStyle);
        myLocationStyle.interval(2000);
        aMap.setMyLocationStyle(myLocationStyle);
        //选择定位模式：自动切换，同时使用网络定位和GPS定位,优先返回最高精度的定位结果，以及对应的地址描述信息.（默认）
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.getUiSettings().setGestureScaleByMapCenter(true);
        aMap.getUiSettings().setZoomGesturesEnabled(true);
        aMap.getUiSettings().setScrollGesturesEnabled(true);
        // A fixed starting view at zoom 15, shown until a keyword hit moves the camera.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                new LatLng(34.341568, 108.940174), 15, 0, 0)));
        aMap.setInfoWindowAdapter(this);
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Each fix overwrites loc and name, replacing any place picked by search. It also starts a
        // nearby search around the fix. A failed fix (error code not 0) has no place and changes
        // nothing.
        if (location.getErrorCode() != 0) return;
        // For example, 34.3 and 108.9 give "34.3,108.9", the same comma format MapLocActivity
        // splits.
        loc = location.getLatitude() + "," + location.getLongitude();
        searchNearby("", location.getLatitude(), location.getLongitude());
        this.location.setText(location.getPoiName());
        name = location.getPoiName();
    }

    public void searchNearby(String str, double lat, double lng) {
        // Marks the result as nearby, so onPoiSearched fills the list instead of moving the
        // marker.
        type = 1;
        query = new PoiSearch.Query(str, "", "");
        query.setPageSize(10);
        poiSearch = new PoiSearch(MapSelectActivty.this, query);
        poiSearch.setOnPoiSearchListener(this);
        // With no keyword, the search covers POIs inside a 1000 m circle around the point and
        // returns up to 10 per page.
        poiSearch.setBound(new PoiSearch.SearchBound(
                new LatLonPoint(lat, lng), 1000));
        poiSearch.searchPOIAsyn();
    }

    public void searchKeyword(String str) {
        // A keyword search has no city and no bound, and returns up to 10 hits; only the first hit
        // is used as the selection.
        type = 0;
        query = new PoiSearch.Query(str, "", "");
        query.setPageSize(10);
        poiSearch = new PoiSearch(MapSelectActivty.this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    public void click(View v) {
        switch (v.getId()) {
            case R.id.myFinish:
                finish();
                break;
            case R.id.confirm:
                // Before any fix or keyword hit, loc is null and a toast asks the user to pick a
                // place. Leaving through myFinish sets no result, so the caller gets the default
                // canceled result.
                if (!TextUtils.isEmpty(loc)) {
                    Intent intent = new Intent();
                    intent.putExtra("loc", loc);
                    intent.putExtra("name", name);
                    setResult(1, intent);
                    finish();
                } else {
                    Toast.makeText(this, "请选取地点后再确认", Toast.LENGTH_SHORT).show();
                }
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
    public void onPoiSearched(PoiResult poiResult, int i) {
        // nothing to show when the search found no place
        if (poiResult == null || poiResult.getPois() == null || poiResult.getPois().isEmpty()) {
            return;
        }
        // Every branch below works from the first POI only; the empty check above guarantees that
        // index 0 exists.
        LatLng latLng = new LatLng(poiResult.getPois().get(0).getLatLonPoint().getLatitude(), poiResult.getPois().get(0).getLatLonPoint().getLongitude());
        // Only a keyword result with code 1000 updates the selection; nearby results and keyword
        // results with any other code all go to the list branch.
        if (type == 0 && i == 1000) {
            loc = latLng.latitude + "," + latLng.longitude;
            location.setText(poiResult.getPois().get(0).getSnippet());
            name = poiResult.getPois().get(0).getSnippet();
            if (marker == null)
                marker = aMap.addMarker(new MarkerOptions().position(latLng).title(poiResult.getPois().get(0).getTitle())
                        .snippet(poiResult.getPois().get(0).getSnippet()));
            else {
                marker.setMarkerOptions(new MarkerOptions().position(latLng).title(poiResult.getPois().get(0).getTitle())
                        .snippet(poiResult.getPois().get(0).getSnippet()));
            }
            marker.showInfoWindow();
            // The camera centers 0.003 degrees north of the hit, so at zoom 15 the marker and its
            // info window sit below the screen center.
            LatLng latLng1 = new LatLng(poiResult.getPois().get(0).getLatLonPoint().getLatitude() + 0.003, poiResult.getPois().get(0).getLatLonPoint().getLongitude());
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    latLng1, 15f, 0, 0)));
            // The chained search sets type to 1, so its answer fills the list and does not move
            // the marker again.
            searchNearby("", poiResult.getPois().get(0).getLatLonPoint().getLatitude(), poiResult.getPois().get(0).getLatLonPoint().getLongitude());
        } else {
            list.clear();
            list.addAll(poiResult.getPois());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // One inflated view is reused for every info window, and render refreshes its text on each
        // call.
        if (infoWindow == null) {
            infoWindow = LayoutInflater.from(MapSelectActivty
                    .this).inflate(
                    R.layout.custom_info_window, null);
        }
        render(marker, infoWindow);
        return infoWindow;
    }

    public void render(Marker marker, View view) {
        TextView title = view.findViewById(R.id.title);
        TextView sn = view.findViewById(R.id.snippet);
        title.setText(marker.getTitle());
        sn.setText(marker.getSnippet());
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Setup runs whether or not the permission was granted; on denial the toast is shown as
        // well.
        initView();
        initData();
        initMap();
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "请允许用户权限，否则无法为您定位", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Has no body, so the initData calls in onCreate and in the permission callback do nothing.
     */
    public void initData() {
    }


}
