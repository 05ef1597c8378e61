/*
 * Lists announcements for the shop's site with pull-to-refresh and paged load-more, and opens the
 * detail screen for a tapped item. The site id comes from the user info bean stored in
 * preferences. Every page request goes through getAnnoList, which clears the list on a refresh and
 * appends each page to the shared annos list behind the adapter. It turns load-more on or off by
 * whether the page held at least 20 items. The field page tracks the last requested page: a
 * refresh resets it to 1, load-more increments it, and a failed load-more rolls it back.
 */
package com.app.jiaojishop.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.JjShopApplication;
import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.AnnoListData;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.UserInfoData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.adapter.AnnoListAdapter;
import com.app.jiaojishop.utils.SpUtils;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * desc: 公告页面
 */

public class AnnoActivity extends AppCompatActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.lv_anno)
    ListView lvAnno;
    @BindView(R.id.refresh_layout)
    PtrClassicFrameLayout refreshLayout;

    private List<AnnoListData> annos = new ArrayList<>();
    private AnnoListAdapter annoListAdapter;
    /**
     * Stays null if no user info was stored, and is then passed as is with every request.
     */
    private String siteId;
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anno);
        ButterKnife.bind(this);
        tvTitle.setText("公告");
        UserInfoData userInfo = (UserInfoData) SpUtils.getBean("userInfo");
        if (userInfo != null) {
            siteId = userInfo.siteId;
        }
        // Called before initAnnoList installs the refresh handler; this works because autoRefresh
        // only posts the refresh for later, so the handler is in place when it fires.
        autoRefresh();
        initAnnoList();
    }

    private void initAnnoList() {
        annoListAdapter = new AnnoListAdapter(this, annos);
        lvAnno.setAdapter(annoListAdapter);

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                getAnnoList(true, page);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                page++;
                getAnnoList(false, page);
            }
        });

        lvAnno.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // Ignores taps on positions past the end of annos.
                if (position < annos.size()) {
                    String annoId = annos.get(position).id;

                    Intent intent = new Intent(JjShopApplication.getContext(), AnnoDetActivity.class);
                    intent.putExtra("id", annoId);
                    startActivity(intent);
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

    /**
     * The page parameter shadows the field of the same name, which is why the error path below
     * writes AnnoActivity.this.page explicitly.
     */
    private void getAnnoList(final boolean isRefresh, int page) {
        JRequest.getShopApi()
                .getListAnno(siteId, 1, page)
                .enqueue(new RetrofitCallback<BaseData<List<AnnoListData>>>(this) {
                    @Override
                    public void onSuccess(Response<BaseData<List<AnnoListData>>> response) {
                        // A null data list leaves the list and both the refresh and load-more
                        // indicators untouched.
                        if (response.body().data != null) {
                            if (isRefresh) {
                                annos.clear();
                                refreshLayout.refreshComplete();
                            } else {
                                // A page of 20 or more items tells the footer more may follow; for
                                // example a third page of 13 items ends load-more with no further
                                // pages, and load-more is then switched off below.
                                if (response.body().data.size() >= 20) {
                                    refreshLayout.loadMoreComplete(true);
                                } else {
                                    refreshLayout.loadMoreComplete(false);
                                }
                            }

                            if (response.body().data.size() >= 20) {
                                refreshLayout.setLoadMoreEnable(true);
                            } else {
                                refreshLayout.setLoadMoreEnable(false);
                            }

                            annos.addAll(response.body().data);
                            annoListAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        Toast.makeText(AnnoActivity.this, message, Toast.LENGTH_SHORT).show();
                        // Called on both paths so a failed refresh also stops its spinner.
                        refreshLayout.refreshComplete();
                        if (!isRefresh) {
                            // The failed page is asked for again at the next load-more.
                            AnnoActivity.this.page--;
                            refreshLayout.loadMoreComplete(true);
                        }
                    }
                });
    }

    private void autoRefresh() {
        // Posting defers the refresh until after onCreate has returned.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 50);
    }

    @OnClick(R.id.ib_back)
    public void onClick() {
        finish();
    }
}
