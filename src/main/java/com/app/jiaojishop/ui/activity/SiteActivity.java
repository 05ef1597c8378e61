/*
 * Lets the user pick a site near them and returns it to the caller. A one-shot fix from the AMap
 * location client triggers a request for sites at that position. The results are tagged with a
 * pinyin initial, sorted by it and listed, and a side letter bar jumps to each initial. Tapping a
 * row returns its id and name with result code 118 and closes the screen. The client is started,
 * stopped and destroyed across onResume, onPause and onDestroy.
 */
package com.app.jiaojishop.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.SiteEntity;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.adapter.SiteAdapter;
import com.app.jiaojishop.utils.DividerItemDecoration;
import com.app.jiaojishop.utils.ListUtils;
import com.app.jiaojishop.utils.UIUtils;
import com.app.jiaojishop.view.SideLetterBar;
import com.github.promeg.pinyinhelper.Pinyin;
import com.zhy.base.adapter.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Response;

public class SiteActivity extends AppCompatActivity implements AMapLocationListener {
    ArrayList<SiteEntity> siteList = new ArrayList<>();
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.tv_letter_overlay)
    TextView tvLetterOverlay;
    @BindView(R.id.side_letter_bar)
    SideLetterBar sideLetterBar;
    /**
     * Created in initLoc from onCreate, so onResume, onPause and onDestroy can rely on it.
     */
    private AMapLocationClient aMapLocationClient;
    private double userLat;
    private double userLng;
    private SiteAdapter siteListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site);
        ButterKnife.bind(this);
        // initLoc runs first so the client exists by the time onResume runs; initView only builds
        // the empty list and its listeners.
        initLoc();
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client; nothing uses it after this.
        aMapLocationClient.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pause before the single fix stops it, so it is asked for again until the list loads.
        if (ListUtils.isEmpty(siteList)) {
            aMapLocationClient.startLocation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping on pause keeps a pending fix from arriving while the screen is hidden, and
        // onResume restarts it if the list is still empty.
        aMapLocationClient.stopLocation();
    }

    private void initLoc() {
        aMapLocationClient = new AMapLocationClient(this);
        AMapLocationClientOption aMapLocationClientOption = new AMapLocationClientOption();
        // One fix is enough because each fix loads the list once, so continuous updates are not
        // requested; mock locations are accepted too.
        aMapLocationClientOption.setOnceLocation(true);
        aMapLocationClientOption.setMockEnable(true);
        aMapLocationClient.setLocationOption(aMapLocationClientOption);
        aMapLocationClient.setLocationListener(this);
        aMapLocationClient.startLocation();
    }

    private void initView() {
        tvTitle.setText("地址选择");
        siteListAdapter = new SiteAdapter(this, R.layout.item_site, siteList);
        rvList.setAdapter(siteListAdapter);
        rvList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL,
                UIUtils.dip2px(10), UIUtils.dip2px(10)));

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvList.setLayoutManager(linearLayoutManager);
        siteListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                // Reads from siteList, which parseData fills in the same sorted order as the
                // adapter rows, so the position maps to the tapped site.
                String siteId = siteList.get(position).id;
                String siteName = siteList.get(position).fullName;
                Intent intent_sta = new Intent();
                intent_sta.putExtra("siteId", siteId);
                intent_sta.putExtra("siteName", siteName);//上个页面显示数据
                // The caller must check for result code 118 to read siteId and siteName from this
                // intent.
                setResult(118, intent_sta);
                finish();

            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                return false;
            }
        });

        //处理右侧挂件：
        sideLetterBar.setOverlay(tvLetterOverlay);
        sideLetterBar.setOnLetterChangedListener(new SideLetterBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                // Letter touches are ignored until the list loads. Only a non-negative position
                // from the adapter scrolls, and an offset of 0 puts that row at the top of the
                // list.
                if (ListUtils.isEmpty(siteList)) {
                    return;
                }
                int position = siteListAdapter.getLetterPosition(letter);
                if (position >= 0) {
                    linearLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });

    }

    @OnClick(R.id.ib_back)
    public void onClick() {
        finish();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null location is ignored, a nonzero error code shows a toast, and a successful fix is
        // used only when neither coordinate is exactly 0.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                double lat = amapLocation.getLatitude();
                double lng = amapLocation.getLongitude();
                if (lat != 0 && lng != 0) {
                    getSiteList(lat, lng);
                }
            } else {
                Toast.makeText(this, "定位失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void getSiteList(double userLat, double userLng) {
        JRequest.getShopApi()
                .getSiteList(userLat, userLng)
                .enqueue(new RetrofitCallback<BaseData<ArrayList<SiteEntity>>>(this) {
                    @Override
                    public void onSuccess(Response<BaseData<ArrayList<SiteEntity>>> response) {
                        // The body's data goes straight to parseData; on a failed request onError
                        // does nothing, so the list keeps its previous contents.
                        ArrayList<SiteEntity> data = response.body().data;
                        parseData(data);
                    }

                    @Override
                    public void onError(String message) {

                    }
                });
    }

    /**
     * The whole list is replaced on each call, so a repeated fix does not duplicate rows.
     */
    private void parseData(ArrayList<SiteEntity> siteEntityArrayList) {
        siteList.clear();
        ArrayList<SiteEntity> sourceDateList = new ArrayList<>();
        for (SiteEntity site : siteEntityArrayList) {
            // Keeps only the first letter of the pinyin of the name's first character; for
            // example, a name starting with 北 is tagged with the first letter of "bei".
            site.fullNamePinYin = String.valueOf(Pinyin.toPinyin(site.fullName.charAt(0)).charAt(0));
            sourceDateList.add(site);
        }
        // Collections.sort is stable, so sites sharing an initial keep the order the server sent
        // them in.
        Collections.sort(sourceDateList, new PinyinComparator());
        // The adapter and siteList end up with the same elements in the same order, which the item
        // click handler relies on.
        siteListAdapter.setDatas(sourceDateList);
        siteList.addAll(sourceDateList);
        siteListAdapter.notifyDataSetChanged();
    }

    public class PinyinComparator implements Comparator<SiteEntity> {

        @Override
        public int compare(SiteEntity siteF, SiteEntity siteS) {
            // 按名称拼音首字母排序
            return siteF.fullNamePinYin.compareTo(siteS.fullNamePinYin);
        }
    }
}
