/*
 * Lists the merchant's bad reviews with pull-to-refresh and load-more, and opens a detail screen
 * when a row is tapped. Every list request uses score filter 3, the same code
 * CommentManageActivity uses for bad reviews, with the image filter and comment type both 0. The
 * page field is reset to 0 by refresh and by push events of kind 3, incremented by load-more, and
 * decremented when a load-more fails. Push events arrive only between onResume and onPause,
 * because EventBus registration follows those two calls.
 */
package com.app.jiaojishop.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.CommentCntData;
import com.app.jiaojishop.bean.PushData;
import com.app.jiaojishop.bean.ShopCommentData;
import com.app.jiaojishop.bean.UserInfoData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.adapter.BadCommentListAdapter;
import com.app.jiaojishop.utils.SpUtils;
import com.app.jiaojishop.utils.StringUtils;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

/**
 * 评价消息
 */
public class CommentMesActivity extends AppCompatActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.lv_comment)
    ListView lvComment;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.refresh_layout)
    PtrClassicFrameLayout refreshLayout;
    /**
     * Backing list of BadCommentListAdapter; a refresh clears it and every page adds to it in
     * place.
     */
    List<ShopCommentData.Entity> commentList = new ArrayList<>();
    private BadCommentListAdapter badCommentListAdapter;
    /**
     * Page of the last request; refresh sets it to 0 and load-more increments it before asking.
     */
    private int page = 0;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_mes);
        ButterKnife.bind(this);
        tvTitle.setText("评价");
        UserInfoData userInfo = (UserInfoData) SpUtils.getBean("userInfo");
        id = userInfo.id;
        initCommentList();
        // The first load starts through the refresh layout rather than by a direct request, so the
        // refresh indicator shows during it.
        autoRefresh();
        getCommentCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A push of kind 3 reloads from page 0 as a refresh, replacing the listed entries.
     */
    @Subscribe
    public void onEvent(PushData pushData) {
        if (pushData.event == 3) {
            page = 0;
            getCommentData(true, page);
        }
    }

    @OnClick(R.id.ib_back)
    public void onClick() {
        finish();
    }

    /**
     * 获取数据
     */
    private void getCommentData(final boolean isRefresh, int index) {
        // isRefresh chooses between clearing the list and ending the refresh, or keeping it and
        // ending load-more; index is the page sent to the server.
        JRequest.getCommentApi().getCommentmcl(index, 0, id, 3, 0, 0)
                .enqueue(new RetrofitCallback<BaseData<ShopCommentData>>(this) {

                    @Override
                    public void onSuccess(Response<BaseData<ShopCommentData>> response) {
                        if (response != null) {
                            if (isRefresh) {
                                commentList.clear();
                                refreshLayout.refreshComplete();
                            } else {
                                // A page of 10 or more entries counts as full and another page may
                                // follow, for example 10 entries pass true here and 7 pass false.
                                if (response.body().data.getCommentList().size() >= 10) {
                                    refreshLayout.loadMoreComplete(true);
                                } else {
                                    refreshLayout.loadMoreComplete(false);
                                }

                            }

                            // Load-more stays enabled only after a full page of at least 10, so a
                            // short page disables it for refresh as well as load-more.
                            if (response.body().data.getCommentList().size() >= 10) {
                                refreshLayout.setLoadMoreEnable(true);
                            } else {
                                refreshLayout.setLoadMoreEnable(false);
                            }
                            // The empty view shows only when no comment is listed at all.
                            if (response.body().data.getCommentList().size() == 0 && commentList.isEmpty()) {
                                llEmpty.setVisibility(View.VISIBLE);
                            } else {
                                llEmpty.setVisibility(View.GONE);
                            }
                            // New entries are appended after the empty-view check, which therefore
                            // sees the list as it was before this page.
                            commentList.addAll(response.body().data.getCommentList());
                            badCommentListAdapter.notifyDataSetChanged();

                        }
                    }

                    @Override
                    public void onError(String errorString) {
                        // The server's error text is shown as is.
                        Toast.makeText(CommentMesActivity.this, errorString, Toast.LENGTH_LONG).show();
                        if (isRefresh) {
                            refreshLayout.refreshComplete();
                        } else {
                            // The failed page is asked for again at the next load-more.
                            page--;
                            refreshLayout.loadMoreComplete(true);
                        }
                    }
                });
    }

    /**
     * 初始化评论列表
     */
    private void initCommentList() {
        // Wires the adapter, refresh and load-more handlers, and row taps; it must run before
        // autoRefresh so the refresh handler exists.
        badCommentListAdapter = new BadCommentListAdapter(this, commentList);
        lvComment.setAdapter(badCommentListAdapter);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 0;
                getCommentData(true, page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                page++;
                getCommentData(false, page);
            }
        });
        lvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // Taps on positions past the end of commentList are ignored.
                if (position < commentList.size()) {
                    Intent intent = new Intent();
                    intent.setClass(CommentMesActivity.this, CommentDetailActivity.class);
                    // The tapped entry is passed whole as the comment extra.
                    intent.putExtra("comment", commentList.get(position));
                    startActivity(intent);
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

    /**
     * Only the bad-review total is kept, saved in preferences under badCommentCount; a failed
     * request changes nothing.
     */
    private void getCommentCount() {
        JRequest.getCommentApi().getCommentCnt(id)
                .enqueue(new RetrofitCallback<BaseData<CommentCntData>>(this) {
                    @Override
                    public void onSuccess(Response<BaseData<CommentCntData>> response) {
                        if (response.body().data != null) {
                            int badcount = StringUtils.parseInt(response.body().data.badCount);

                            SpUtils.putInt("badCommentCount", badcount);
                        }
                    }

                    @Override
                    public void onError(String errorString) {

                    }
                });
    }

    private void autoRefresh() {
        // Starts the layout's own auto-refresh 50 ms after posting, which goes through the handler
        // set in initCommentList and loads page 0.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 50);
    }
}
