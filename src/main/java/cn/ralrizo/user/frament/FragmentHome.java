/*
 * Drives the home tab: a Baidu map showing the user's position and numbered shop markers above a
 * pull-up shop list. onCreateView asks for runtime permissions and builds the views. initView
 * registers the location listener and starts the location client. Each fix stores the position and
 * looks up the region id; on the first fix, or the first one after a refresh tap, it also clears
 * everything and reloads page 1 of nearby shops. getData fills shopList for the adapter, and for
 * page 1 only it also fills markers, whose indexes match list rows, so a marker tap can highlight
 * its icon and scroll to row i.
 */
package cn.ralrizo.user.frament;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrizo.user.R;
import cn.ralrizo.user.adapter.AdapterShop;
import cn.ralrizo.user.base.YueChaBaseFragment;
import cn.ralrizo.user.module.Model;
import cn.ralrizo.user.module.OnRequestCallBack;
import cn.ralrizo.user.module.shop.ActivityShopScreen;
import cn.ralrizo.user.module.shop.ActivityShopSearch;
import cn.ralrizo.user.module.shop.entity.Shop;
import cn.ralrizo.user.util.AppUtil;
import cn.ralrizo.user.util.HttpAddress;
import cn.ralrizo.user.util.LogUtil;
import cn.ralrizo.user.util.UserData;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;
import com.xiaosu.pulllayout.PullLayout;
import com.xiaosu.pulllayout.base.BasePullLayout;
import com.yinglan.scrolllayout.ScrollLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页: the map, the shop list, location and permissions of the home tab.
 */
public class FragmentHome extends YueChaBaseFragment implements View.OnClickListener, BasePullLayout.OnPullCallBackListener, MKOfflineMapListener {
    TextView screen;
    PullLayout pull;
    RecyclerView recy;
    EditText search;
    ImageView refresh;
    ScrollLayout scrollLayout;
    ImageView image;
    MapView mMapView;
    BaiduMap mBaiduMap;
    MKOfflineMap mOffline;
    UserData userData;
    /**
     * Points of every loaded shop across all pages; only the page-1 points become markers.
     */
    List<LatLng> mList = new ArrayList<>();
    //回到顶部
    ImageView goTop;
    LocationClient mLocClient;
    BDLocation mLocation;
    /**
     * True until a fix has loaded page 1; the refresh button sets it again to force one more
     * reload.
     */
    boolean isFirstLoc = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // These lists and the page counter are fields of the fragment, so they outlive a view.
        // They are reset before a new view is built so stale rows and markers do not carry over.
        index = 0;
        shopList.clear();
        mList.clear();
        markers.clear();
        isFirstLoc = true;
        mOffline = new MKOfflineMap();
        userData = new UserData(getActivity());
        mOffline.init(this);
        View v = inflater.inflate(R.layout.fragment_home, null);
        // Permissions are requested before initView starts the location client; once the user
        // answers, onRequestPermissionsResult starts the client again.
        getPermissions();
        initView(v);
        return v;
    }

    @Override
    protected void initView(View v) {
        screen = (TextView) v.findViewById(R.id.screen);
        pull = (PullLayout) v.findViewById(R.id.pull);
        recy = (RecyclerView) v.findViewById(R.id.recy);
        search = (EditText) v.findViewById(R.id.search);
        refresh = (ImageView) v.findViewById(R.id.refresh);
        scrollLayout = (ScrollLayout) v.findViewById(R.id.scroll_layout);
        image = (ImageView) v.findViewById(R.id.image);
        mMapView = (MapView) v.findViewById(R.id.mapview);//侧标去掉
        // Index 2 is removed before index 1 because removing a child shifts later children down.
        // Removing 1 first would make the second call remove a different view.
        mMapView.removeViewAt(2);
        mMapView.removeViewAt(1);
        mMapView.showScaleControl(false);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        // Starts at zoom level 17; each later recentre only moves the centre and keeps this zoom.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(17).build()));
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mLocClient = new LocationClient(getActivity());
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // The fix is kept in three places: this field for getData and getRegion, the
                // static AppUtil.mLocation for other screens, and UserData so initLocation can
                // centre the map before the next fix arrives.
                mLocation = bdLocation;
                AppUtil.mLocation = bdLocation;
                userData.setLatitude(bdLocation.getLatitude());
                userData.setLongitude(bdLocation.getLongitude());
                LogUtil.d("TAG", bdLocation.getCityCode() + "-------" + bdLocation.getLongitude());
                if (bdLocation == null || mMapView == null) {
                    return;
                }
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(bdLocation.getRadius())
                                // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(0)
                        .latitude(bdLocation.getLatitude())
                        .longitude(bdLocation.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);
                // Region is looked up on every fix, while shops are loaded and the map recentred
                // only on the first fix, or on the next fix after a refresh tap, which reloads the
                // list and markers from page 1.
                getRegion();
                if (isFirstLoc) {
                    index = 0;
                    shopList.clear();
                    mList.clear();
                    // mBaiduMap.clear() removes the marker overlays, and markers is emptied with
                    // it so that marker indexes keep matching list rows from 0.
                    mBaiduMap.clear();
                    markers.clear();
                    // Notifies the adapter before the request so the old rows vanish at once
                    // instead of staying until the reply.
                    adapter.notifyDataSetChanged();
                    getData();
                    // Cleared right after the request is sent, so the GPS results that keep
                    // arriving (setLocationNotify) only update the blue dot and the region.
                    isFirstLoc = false;
                    LatLng ll = new LatLng(bdLocation.getLatitude(),
                            bdLocation.getLongitude());
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                    mBaiduMap.animateMapStatus(u);
                }

            }
        });
        initLocation();
        goTop = (ImageView) v.findViewById(R.id.go_top);
        setView(v);
    }

    @Override
    protected void setView(View v) {
        pull.setPullDownEnable(false);
        pull.setOnPullListener(this);
        screen.setOnClickListener(this);
        search.setOnClickListener(this);
        refresh.setOnClickListener(this);
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Walks every marker: the tapped one gets its selected icon, and all others get
                // their normal numbered icon back, so exactly one marker is highlighted.
                for (int i = 0; i < markers.size(); i++) {
                    if (markers.get(i) == marker) {
                        // For a tap on marker 6 or later (i >= 5) while exactly 10 rows are
                        // listed, the next page is fetched. This adds rows below the tapped shop's
                        // row so the scroll can bring it to the top.
                        if (i >= 5 && adapter.getItemCount() == 10) {
                            getData();
                        }
                        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(iconsSelect[i]);
                        marker.setIcon(bitmap);
                        // An offset of 0 puts row i at the top of the list, pairing the
                        // highlighted marker with its shop.
                        linearLayoutManager.scrollToPositionWithOffset(i, 0);
                    } else {
                        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(icons[i]);
                        markers.get(i).setIcon(bitmap);
                    }
                }
                return false;
            }
        });
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recy.setLayoutManager(linearLayoutManager);
        adapter = new AdapterShop(getActivity(), shopList);
        recy.setAdapter(adapter);
        scrollLayout.setOnScrollChangedListener(new ScrollLayout.OnScrollChangedListener() {
            @Override
            public void onScrollProgressChanged(float currentProgress) {

            }

            @Override
            public void onScrollFinished(ScrollLayout.Status currentStatus) {
                // Swaps the handle arrow to match the sheet's final state; intermediate scroll
                // progress is ignored.
                switch (currentStatus) {
                    case OPENED:
                        image.setBackgroundResource(R.mipmap.btn_pullup);
                        break;
                    case CLOSED:
                        image.setBackgroundResource(R.mipmap.bnt_pulldown);
                        break;
                }

            }

            @Override
            public void onChildScroll(int top) {

            }
        });
        goTop.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each view of this fragment makes its own client, map and offline map, so they are
        // released here (a tab switch replaces and destroys the fragment).
        mLocClient.stop();
        mMapView.onDestroy();
        mOffline.destroy();
    }

    /**
     * Created in setView, which runs inside initView before the first location fix can reach the
     * listener that uses it.
     */
    AdapterShop adapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * Ten numbered marker icons, indexed by marker position. iconsSelect holds the highlighted
     * variant at the same index.
     */
    int[] icons = {R.mipmap.icon_location1_n, R.mipmap.icon_location2_n, R.mipmap.icon_location3_n, R.mipmap.icon_location4_n,
            R.mipmap.icon_location5_n, R.mipmap.icon_location6_n, R.mipmap.icon_location7_n, R.mipmap.icon_location8_n, R.mipmap.icon_location9_n, R.mipmap.icon_location10_n};
    int[] iconsSelect = {R.mipmap.icon_locationa_s, R.mipmap.icon_locationb_s, R.mipmap.icon_locationc_s, R.mipmap.icon_locationd_s,
            R.mipmap.icon_locatione_s, R.mipmap.icon_locationf_s, R.mipmap.icon_locationg_s, R.mipmap.icon_locationh_s, R.mipmap.icon_locationi_s, R.mipmap.icon_locationj_s};
    /**
     * Markers in page-1 order; markers.get(i) belongs to shopList row i.
     */
    List<Marker> markers = new ArrayList<>();
    List<Shop> shopList = new ArrayList<>();
    /**
     * Page last requested; 0 means none, so the next getData asks for page 1.
     */
    int index = 0;

    private void getData() {
        // A TreeMap keeps the request parameters ordered by key name.
        Map<String, Object> map = new TreeMap<>();
        // Incremented before the request, so after a reset the first call sends index 1. A failed
        // request still advances the counter.
        index++;
        boolean isTest = new UserData(getActivity()).getIsTest();
        // In test mode a fixed point is sent instead of the fix, so getData works even while
        // mLocation is still null.
        if (isTest) {
            map.put("lng", 104.755714);
            map.put("lat", 31.468968);
        } else {
            map.put("lng", mLocation.getLongitude());
            map.put("lat", mLocation.getLatitude());
        }
        map.put("name", "");
        map.put("index", index);
        // Ten shops per page, the same as the number of marker icons and the row count checked on
        // a marker tap.
        map.put("size", "10");
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                LogUtil.d("TAG", result + "--");
                try {
                    JSONObject object = new JSONObject(result);
                    // Only code 0 adds rows; any other code, or a JSONException, leaves the list
                    // unchanged, and the pull is still finished below.
                    if (object.optInt("code") == 0) {
                        JSONArray arr = object.optJSONArray("data");
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject value = arr.getJSONObject(i);
                                JSONObject info = value.optJSONObject("MainInfo");
                                // mList is cleared before page 1 is loaded, so on page 1 mList.get(i)
                                // is the point just added for shop i.
                                mList.add(new LatLng(info.optDouble("Lat"), info.optDouble("Lng")));
                                // Markers are drawn only for page 1, so pull-up pages add rows
                                // without map markers.
                                if (index == 1) {
                                    setMapData(mList.get(i), i);
                                }
                                Shop shop = new Shop();
                                shop.setId(info.optString("Id"));
                                shop.setShopName(info.optString("Name"));
                                shop.setDistance(info.optInt("Distance"));
                                shop.setPrice(info.optInt("MinMoney"));
                                shop.setAddress(info.optString("DetailedAddress"));
                                // StarLavel is halved before display, e.g. 9 becomes 4.5.
                                shop.setEvaluate(info.optDouble("StarLavel") / 2);
                                shop.setImage(value.optString("ShowImg"));
                                // A shop without ActivityList gets no tags.
                                JSONArray activitys = value.optJSONArray("ActivityList");
                                if (activitys != null && activitys.length() > 0) {
                                    List<String> tags = new ArrayList<>();
                                    for (int x = 0; x < activitys.length(); x++) {
                                        JSONObject tig = activitys.getJSONObject(x).optJSONObject("TigImgResourcesInfoDto");
                                        if (tig != null) {
                                            tags.add(tig.optString("Paths"));
                                        }
                                    }
                                    shop.setTag(tags);
                                }
                                shopList.add(shop);
                            }
                            // Notified once after the whole page is parsed rather than once per
                            // row.
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Ends the pull-up animation whether or not the reply parsed.
                pull.finishPull();
            }

            @Override
            public void onFailure() {
                pull.finishPull();
            }
        }, HttpAddress.ADDRESS_GET_MAP_SHOP);
    }

    private void setMapData(LatLng point, int position) {
        BitmapDescriptor bitmap;
        // Marker 0 starts highlighted, to match the top list row. zIndex 10 - position draws
        // earlier markers above later ones: position 0 gets 10, position 9 gets 1.
        if (position == 0) {
            bitmap = BitmapDescriptorFactory.fromResource(iconsSelect[position]);
        } else {
            bitmap = BitmapDescriptorFactory.fromResource(icons[position]);
        }
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .zIndex(10 - position)
                .icon(bitmap);
        Marker marker = (Marker) mBaiduMap.addOverlay(option);
        markers.add(marker);
    }

    // 初始化定位
    private void initLocation() {
        // When a stored position exists (both values nonzero), the map is centred on it right away
        // instead of waiting for a fresh fix.
        if (userData.getLatitude() != 0 && userData.getLongitude() != 0) {
            MapStatusUpdate mapstatusUpdatePoint = MapStatusUpdateFactory.newLatLng(new LatLng(userData.getLatitude(), userData.getLongitude()));
            mBaiduMap.setMapStatus(mapstatusUpdatePoint);
        }
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        // bd09ll results are Baidu map coordinates, so a fix can be passed straight to LatLng and
        // the map.
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
        int span = 0;
        // With span 0 each start() yields one fix, which is why refresh and the permission result
        // call start() again; later fixes come only as GPS results (setLocationNotify).
        option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认不杀死
        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤gps仿真结果，默认需要
        mLocClient.setLocOption(option);
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.mipmap.icon_mylocation);
        // NORMAL mode draws the custom icon at the fix without following it; true turns on
        // direction display.
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker);
        // Colour 0 is fully transparent, so no accuracy circle is drawn around the icon.
        config.accuracyCircleStrokeColor = 0;
        config.accuracyCircleFillColor = 0;
        mBaiduMap.setMyLocationConfigeration(config);
        mLocClient.start();
    }

    @Override
    public void onClick(View view) {
        // Stays null for refresh and go_top, which act in place and open no screen.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.screen:
                intent = new Intent(getActivity(), ActivityShopScreen.class);
                break;
            case R.id.search:
                intent = new Intent(getActivity(), ActivityShopSearch.class);
                // Tells the search screen it was opened for typing a query.
                intent.putExtra("isEdit", true);
                break;
            case R.id.refresh:
                // Without a fix the client is restarted; with one the map recentres, isFirstLoc is
                // set and the client is started again, so the new fix reloads shops from page 1.
                if (mLocation == null) {
                    mLocClient.start();
                } else {
                    isFirstLoc = true;
                    LatLng ll = new LatLng(mLocation.getLatitude(),
                            mLocation.getLongitude());
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                    mBaiduMap.animateMapStatus(u);
                    mLocClient.start();
                }
                break;
            case R.id.go_top:
                // Scrolls the list back to row 0, the shop of the first marker.
                recy.smoothScrollToPosition(0);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }


    private String permissionInfo;
    /**
     * Request code for the batched permission request; onRequestPermissionsResult does not check
     * it.
     */
    private final int SDK_PERMISSION_REQUEST = 10012;

    @TargetApi(Build.VERSION_CODES.M)
    private void getPermissions() {
        // Below Android 6.0 permissions are granted at install, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<String>();
            /***
             * 定位权限为必须权限，用户如果禁止，则每次进入都会申请
             */
            // 定位精确位置
            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        /*
         * 读写权限和电话状态权限非必要权限(建议授予)只会申请一次，用户同意或者禁止，只会弹一次
         */
            // 读写权限
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }
            // 读取电话状态权限
            if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
                permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n";
            }

            // Requests everything collected in one dialog, and only if at least one permission is
            // missing.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }

        } else {
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts the location client whatever the result, so a grant made in the dialog produces a
        // fix without reopening the tab.
        mLocClient.start();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoad() {
        // Pull-up loads the next page, appended to the list without new markers. Before the first
        // fix (none yet, or the permission was refused) there is no place to list shops near.
        if (mLocation != null || userData.getIsTest()) {
            getData();
        } else {
            pull.finishPull();
        }
    }

    private void getRegion() {
        // Called from the location listener after mLocation is set, so the city and district of
        // the latest fix are sent.
        Map<String, Object> params = new TreeMap<>();
        params.put("city", mLocation.getCity());
        params.put("name", mLocation.getDistrict());
        new Model().send(params, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0) {
                        JSONObject data = object.getJSONObject("data");
                        // Stores the region id in UserData, where FragmentShopActivity reads it
                        // for its request.
                        new UserData(getActivity()).setRegion(data.optString("Id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, HttpAddress.ADDRESS_GET_REGION);
    }

    @Override
    public void onGetOfflineMapState(int type, int state) {
        LogUtil.d("TAG", "type==" + type + "----state==" + state);
    }
}
