/*
 * Lets the user pick a place near their location and return it to the calling screen. onResume
 * starts a one-shot location request. Its fix centers the map and starts a POI search within 500
 * metres, and later camera changes repeat that search around the new map center, refilling the
 * shared pois list shown below the map. Typing in the search box requests input tips into the tips
 * list; picking a tip geocodes it and moves the camera there. Tapping a POI finishes the activity
 * with its title, snippet and coordinates under result code 116.
 */
package com.app.jiaojishop.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.app.jiaojishop.R;
import com.app.jiaojishop.ui.adapter.MapListAdapter;
import com.app.jiaojishop.ui.adapter.MapSearchTipListAdapter;
import com.app.jiaojishop.utils.UIUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own location, camera, POI-search and text listener, so every callback works on the
 * fields below.
 */
@NBSInstrumented
public class SelectPositionActivity extends AppCompatActivity
        implements AMapLocationListener, AMap.OnCameraChangeListener, PoiSearch.OnPoiSearchListener, TextWatcher {
    @BindView(R.id.ib_back)
    ImageButton ibBack;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.lv_poi_list)
    ListView lvPoiList;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.lv_search_tips)
    ListView lvSearchTips;

    /**
     * Set once in initMap and kept for the activity's life; the null check there keeps the
     * adapters from being built twice.
     */
    private AMap aMap;
    private MapView mapView;
    private AMapLocationClient mLocationClient;

    /**
     * Last successful location fix; written only in onLocationChanged.
     */
    private double userLat;
    private double userLng;

    /**
     * Backing list of the tip adapter. It is cleared and refilled in place rather than replaced,
     * because the adapter was built over this same list object.
     */
    private List<Tip> tips = new ArrayList<>();

    private MapSearchTipListAdapter mapSearchTipListAdapter;
    private MapListAdapter mapListAdapter;

    /**
     * Same in-place rule as tips: onPoiSearched clears and refills it, and the POI click handler
     * reads it by row position, so the list and the list view must stay in step.
     */
    private ArrayList<PoiItem> pois = new ArrayList<>();

    private GeocodeSearch geocoderSearch;//地址解析

    /**
     * Built once in initSearch, before any search can run; search passes it as the category filter
     * of every POI query.
     */
    private String queryRange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_position);

        ButterKnife.bind(this);

        // The MapView is looked up by hand rather than bound, and its onCreate must receive the
        // saved state before initMap calls getMap.
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);

        // initMap must run before location and listeners are set up, because onLocationChanged and
        // onPoiSearched use aMap and mapListAdapter.
        initMap();

        initLocData();
        initSearch();

        // The dialog stays up until the first fix, or its failure, reaches onLocationChanged.
        UIUtils.showPdialog(this);

        // One instance serves every tip selection; geocodeSearch replaces its listener on each
        // call.
        geocoderSearch = new GeocodeSearch(this);

        lvPoiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // Reads the tapped row from pois by position, matching what the adapter currently
                // shows.
                Intent intent = new Intent();
                intent.putExtra("address", pois.get(position).getTitle());
                intent.putExtra("addressDet", pois.get(position).getSnippet());
                intent.putExtra("lat", pois.get(position).getLatLonPoint().getLatitude());
                intent.putExtra("lng", pois.get(position).getLatLonPoint().getLongitude());
                // The caller tells this result apart by the code 116 rather than RESULT_OK.
                setResult(116, intent);
                finish();
                NBSEventTraceEngine.onItemClickExit();
            }
        });

        etSearch.addTextChangedListener(this);
        lvSearchTips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // The tip's name becomes the geocoding address and its adcode narrows the lookup
                // to that area.
                String address = tips.get(position).getName();
                String adcode = tips.get(position).getAdcode();
                geocodeSearch(address, adcode);
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

    /**
     * Only configures the client; startLocation is called in onResume and stopLocation in onPause.
     */
    private void initLocData() {
        mLocationClient = new AMapLocationClient(this.getApplicationContext());
        mLocationClient.setLocationListener(this);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();

        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        // One-shot mode: each start yields a single fix, after which the map no longer follows the
        // device.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(true);
        mLocationOption.setInterval(2000);

        mLocationClient.setLocationOption(mLocationOption);
    }

    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            mapListAdapter = new MapListAdapter(this, pois);
            lvPoiList.setAdapter(mapListAdapter);
            mapSearchTipListAdapter = new MapSearchTipListAdapter(this, tips);
            lvSearchTips.setAdapter(mapSearchTipListAdapter);
        }

        // Zoom and UI settings are applied on every call, even when aMap already existed.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16.12f));
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setLogoPosition(2);//设置logo显示的位置
        // Registering this listener is what turns map panning into POI searches through
        // onCameraChange.
        aMap.setOnCameraChangeListener(this);
    }

    private void initSearch() {
        // Pipe-separated POI category names; the search keyword is empty, so results are filtered
        // only by these categories and the search radius.
        queryRange = "汽车服务" +
                "|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务" +
                "|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜" +
                "|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务" +
                "|公司企业|道路附属设施|地名地址信息";
    }

    /**
     * 逆编码和地理编码监听
     *
     * @param address
     * @param adCode
     */
    private void geocodeSearch(String address, String adCode) {
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rcode) {
                // 1000 is the success code; any other code leaves the map, tip list and keyboard
                // unchanged.
                if (rcode == 1000) {
                    if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null &&
                            geocodeResult.getGeocodeAddressList().size() > 0) {
                        // Only the first geocoding match is used.
                        GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                        double lat = address.getLatLonPoint().getLatitude();
                        double lng = address.getLatLonPoint().getLongitude();
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));
                        lvSearchTips.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });

        GeocodeQuery query = new GeocodeQuery(address, adCode);// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
        geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
    }

    /**
     * Asynchronous; results arrive in onPoiSearched. Only the first page of up to 10 POIs within a
     * 500 m radius of (lat, lng) is requested, with an empty city argument.
     */
    private void search(double lat, double lng) {
        PoiSearch.Query query = new PoiSearch.Query("", queryRange, "");
        query.setPageSize(10);
        query.setPageNum(0);

        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lng), 500));
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Error code 0 means a valid fix; both branches dismiss the progress dialog shown in
            // onCreate.
            if (amapLocation.getErrorCode() == 0) {
                userLat = amapLocation.getLatitude();
                userLng = amapLocation.getLongitude();
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(userLat, userLng)));
                search(userLat, userLng);
                UIUtils.dismissPdialog();
                // The map is revealed only after a successful fix.
                mapView.setVisibility(View.VISIBLE);
            } else {
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                UIUtils.dismissPdialog();
                Toast.makeText(SelectPositionActivity.this, "定位失败, 请开启GPS", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Runs a new POI search for each reported camera target, so panning keeps the list tied to
        // the map center.
        double lat = cameraPosition.target.latitude;
        double lng = cameraPosition.target.longitude;
        search(lat, lng);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    @Override
    public void onPoiSearched(PoiResult result, int i) {
        // Cleared first so a null result or null POI list leaves the list empty instead of showing
        // stale places.
        pois.clear();
        if (result != null && result.getPois() != null) {
            pois.addAll(result.getPois());
        }
        mapListAdapter.notifyDataSetChanged();
        // Returns to the first row so the new results are seen from the top.
        lvPoiList.smoothScrollToPosition(0);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A non-blank key requests tips with an empty city string; the reply replaces the whole
        // tip list.
        String key = s.toString().trim();
        if (!key.isEmpty()) {
            InputtipsQuery inputquery = new InputtipsQuery(key, "");
            Inputtips inputTips = new Inputtips(this, inputquery);
            inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
                @Override
                public void onGetInputtips(List<Tip> tipList, int i) {
                    tips.clear();
                    if (tipList != null) {
                        tips.addAll(tipList);
                    }
                    mapSearchTipListAdapter.notifyDataSetChanged();
                }
            });
            inputTips.requestInputtipsAsyn();
        }

        // Checks the field's current text rather than s; when it is blank the tip list is emptied
        // at once.
        if (etSearch.getText().toString().trim().isEmpty()) {
            tips.clear();
            mapSearchTipListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }



    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Each resume starts a new one-shot request, so returning to this screen recenters the map
        // on the device.
        mLocationClient.startLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        mLocationClient.stopLocation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        mLocationClient.onDestroy();
    }

    @OnClick({R.id.ib_back, R.id.tv_cancel, R.id.et_search})
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.et_search:
                // Tapping the search box opens an empty tip list over the POI list.
                tips.clear();
                mapSearchTipListAdapter.notifyDataSetChanged();
                lvSearchTips.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_cancel:
                lvSearchTips.setVisibility(View.GONE);
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Clearing the text fires onTextChanged with an empty key, which empties the tips
                // again.
                etSearch.setText("");
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

}
