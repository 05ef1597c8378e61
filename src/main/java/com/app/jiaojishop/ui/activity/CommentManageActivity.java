/*
 * Shows the signed-in merchant's reviews in a paged, filterable list with a score header, and lets
 * the merchant report a review. The user id read from saved preferences at creation is the
 * merchant key for both the list request and the count request. Each filter callback resets
 * pageIndex to 0 and reloads, load-more increments it, and parseData clears listData only when
 * pageIndex is 0. So the shared pageIndex field decides whether a response replaces the list or
 * extends it. The count request fills the average score, the total and the per-category counts
 * shown in the list header.
 */
package com.app.jiaojishop.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.CommentCntData;
import com.app.jiaojishop.bean.ReportBean;
import com.app.jiaojishop.bean.ShopCommentData;
import com.app.jiaojishop.bean.UserInfoData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.adapter.ShopCommentAdapter;
import com.app.jiaojishop.utils.SpUtils;
import com.app.jiaojishop.utils.StringUtils;
import com.app.jiaojishop.utils.UIUtils;
import com.app.jiaojishop.view.ActionSheet;
import com.app.jiaojishop.view.CommentListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Receives the filter button callbacks of CommentListView through CommentListen; initView
 * registers it with setButtonListen.
 */
public class CommentManageActivity extends AppCompatActivity implements CommentListView.CommentListen {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.shop_comment_list)
    CommentListView mList;
    @BindView(R.id.tv_comment_score)
    TextView tvCommentScore;
    @BindView(R.id.tv_comment_count)
    TextView tvCommentCount;
    @BindView(R.id.loading_pb)
    FrameLayout loadingProgressBar;
    @BindView(R.id.empty_view)
    LinearLayout emptyView;
    private ShopCommentAdapter mAdapter;
    /**
     * Backing list handed to ShopCommentAdapter and changed in place by parseData; the report
     * dialog reads the chosen entry from it by adapter position.
     */
    private ArrayList<ShopCommentData.Entity> listData;
    private LinearLayoutManager layoutManager;
    /**
     * Set from id in initData on each onResume, and sent as the merchant argument of every list
     * request.
     */
    private String merchantNum;
    private String id;
    /**
     * Raw average from the count response; the score shown on screen is half of this value.
     */
    private double avgcount;

    /**
     * Sent to the list request as 1 for image-only comments and 0 for all comments.
     */
    private int imageOnly = 0;
    /**
     * Score filter codes sent as scoreFilter; CATEGORY_ALL (0) is the unfiltered state.
     */
    private final int CATEGORY_ALL = 0;
    private final int CATEGORY_GOOD = 1;
    private final int CATEGORY_MID = 2;
    private final int CATEGORY_BAD = 3;
    private int scoreFilter = CATEGORY_ALL;
    /**
     * Current page, starting at 0, shared by the filter callbacks, load-more, report success, the
     * response check in getCommentData and parseData.
     */
    private int pageIndex = 0;
    /**
     * Last-page threshold: a non-empty page with fewer entries than this ends load-more, for
     * example 1 entry < 2 gives loadMoreComplete(true).
     */
    private int pageSize = 2;
    /**
     * Comment type codes sent as comentType; COMTYPEALL (0) is the unfiltered state.
     */
    private final int COMTYPEALL =0;
    private final int COMTYPEOUT =1;
    private final int COMTYPEDAODIAN =2;
    private final int COMTYPETICKET =3;
    private int comentType =COMTYPEALL;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_manage);
        ButterKnife.bind(this);
        tvTitle.setText("口碑管理");
        // The stored user info must exist before this screen opens, since its id is read without a
        // null check.
        UserInfoData userInfo = (UserInfoData) SpUtils.getBean("userInfo");
        id = userInfo.id;
        initView();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the list and the counts each time the
        // activity returns to the foreground.
        initData();
    }

    /**
     * Each filter callback below changes only its own field and keeps the others, so score,
     * comment type and image-only combine in one request that restarts at page 0.
     */
    @Override
    public void onAllComment(CommentListView mCommentListView) {
        scoreFilter = CATEGORY_ALL;
        pageIndex = 0;
        getCommentData(pageIndex);

    }

    @Override
    public void onGoodComment(CommentListView mCommentListView) {
        scoreFilter = CATEGORY_GOOD;
        pageIndex = 0;
        getCommentData(pageIndex);
    }

    @Override
    public void onMidComment(CommentListView mCommentListView) {
        scoreFilter = CATEGORY_MID;
        pageIndex = 0;
        getCommentData(pageIndex);
    }

    @Override
    public void onBadComment(CommentListView mCommentListView) {
        scoreFilter = CATEGORY_BAD;
        pageIndex = 0;
        getCommentData(pageIndex);
    }

    @Override
    public void onCommentAll(CommentListView mCommentListView) {
        comentType = COMTYPEALL;
        pageIndex = 0;
        getCommentData(pageIndex);
    }

    @Override
    public void onCommentOut(CommentListView mCommentListView) {
        comentType = COMTYPEOUT;
        pageIndex = 0;
        getCommentData(pageIndex);
    }

    @Override
    public void onCommentDaodian(CommentListView mCommentListView) {
        comentType = COMTYPEDAODIAN;
        pageIndex = 0;
        getCommentData(pageIndex);
    }

    @Override
    public void onCommentTicket(CommentListView mCommentListView) {
        comentType = COMTYPETICKET;
        pageIndex = 0;
        getCommentData(pageIndex);
    }

    @Override
    public void onImageOnlyComment(CommentListView mCommentListView, boolean imageOnly) {
        // Maps the toggle to the 0/1 form the request expects.
        this.imageOnly = imageOnly ? 1 : 0;
        pageIndex = 0;
        getCommentData(pageIndex);
    }

    @OnClick(R.id.ib_back)
    public void onClick() {
        finish();
    }


    private void initView() {
        listData = new ArrayList<>();
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mList.setLayoutManager(layoutManager);
        layoutManager.setAutoMeasureEnabled(true);

        mAdapter = new ShopCommentAdapter(listData, this);
        mList.setAdapter(mAdapter);
        mList.setButtonListen(this);
        // Only load-more issues a request; the refresh callback is left empty.
        mList.setLoadingListener(new CommentListView.LoadingListener() {

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Incremented before the request, so both the stale-response check and parseData's
                // append branch see the new page number.
                pageIndex++;
                getCommentData(pageIndex);
            }
        });
        mList.setEmptyView(emptyView);


    }

    /**
     * Starts a fresh first page and fetches the header counts in parallel; the two requests do not
     * depend on each other.
     */
    private void initData() {
        merchantNum = id;
        pageIndex = 0;
        getCommentData(pageIndex);
        getCommentCount();

    }

    /**
     * The final pageIndex parameter is captured by the callback and compared with the field when
     * the response arrives, which lets a newer reload win over an older one.
     */
    private void getCommentData(final int pageIndex) {
        loadingProgressBar.setVisibility(View.VISIBLE);
        // Arguments are page, 0, merchant, score filter, image-only flag and comment type, all
        // taken from the current fields.
        JRequest.getCommentApi().getCommentmcl(pageIndex, 0, merchantNum, scoreFilter, imageOnly,comentType)
                .enqueue(new RetrofitCallback<BaseData<ShopCommentData>>(this) {

                    @Override
                    public void onSuccess(Response<BaseData<ShopCommentData>> response) {
                        // A late page of a request that a filter change or reload has replaced is dropped.
                        if (pageIndex != CommentManageActivity.this.pageIndex) return;
                        if (response != null) {
                            // parseData reads the field pageIndex, which equals this request's
                            // page after the check above.
                            CommentManageActivity.this.parseData(response.body().data);
                        } else {
                            if (response != null) {
                                Toast.makeText(CommentManageActivity.this, response.body().description, Toast.LENGTH_LONG).show();
                            }
                        }

                        loadingProgressBar.setVisibility(View.GONE);
                    }

                    // On failure the entries already listed are kept; the empty view is shown only
                    // if nothing has been loaded.
                    @Override
                    public void onError(String errorString) {
                        loadingProgressBar.setVisibility(View.GONE);
                        mList.loadMoreComplete(true);
                        if (null == listData || listData.size() <= 0) {
                            mList.setIsEmpty(true);
                        }

                    }
                });
    }

    /**
     * Page 0 replaces the list and any later page appends to it, for example pageIndex 0 clears
     * then adds, pageIndex 2 only adds.
     */
    private void parseData(ShopCommentData data) {
        if (pageIndex == 0) {//表示是刷新的
            listData.clear();

        }
        List<ShopCommentData.Entity> commentList = data.getCommentList();
        if (null != commentList && commentList.size() > 0) {
            mList.setIsEmpty(false);
            // Worked case with pageSize 2: a page of 1 entry ends load-more, while a page of 2
            // leaves it open for the next page.
            if (commentList.size() < pageSize) {
                mList.loadMoreComplete(true);
            } else {
                mList.loadMoreComplete(false);
            }
            listData.addAll(commentList);
            mAdapter.notifyDataSetChanged();
            // The item listener is set again on every non-empty page; it resolves the position
            // against listData only when a report is tapped.
            mAdapter.setOnCommentItemListener(new ShopCommentAdapter.OnCommentItemListener() {
                @Override
                public void onAddReport(ShopCommentAdapter.ItemViewHolder viewHolder, final int position) {
                    showAddReportDialog(viewHolder, position);
                }
            });
        } else {
            // An empty page ends load-more; the empty view appears only if earlier pages left no
            // entries, and notifying redraws a list cleared for page 0.
            mList.loadMoreComplete(true);
            if (null == listData || listData.size() <= 0) {
                mList.setIsEmpty(true);
            }
            mAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Offers five report reasons and sends a report for the entry at position in listData.
     */
    private void showAddReportDialog(ShopCommentAdapter.ItemViewHolder viewHolder, final int position) {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelableOnTouchOutside(true)
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("恶意评价", "广告或垃圾信息", "色情低俗内容", "激进时政或意识形态话题", "其他")
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        String reason;
                        // Indexes 0 to 4 follow the button titles in order, so each reason string
                        // matches the button tapped; any other index falls back to the last
                        // reason.
                        switch (index) {
                            case 0:
                                reason = "恶意评价";
                                break;
                            case 1:
                                reason = "广告或垃圾信息";
                                break;
                            case 2:
                                reason = "色情低俗内容";
                                break;
                            case 3:
                                reason = "激进时政或意识形态话题";
                                break;
                            case 4:
                                reason = "其他";
                                break;
                            default:
                                reason = "其他";
                                break;
                        }
                        // The numeric comment id is turned into a string by concatenation, and the
                        // comment text is sent with the reason.
                        addReport(listData.get(position).getId() + "", reason, listData.get(position).getContent());
                        actionSheet.dismiss();
                    }
                }).show();
    }

    /**
     * 获取评论数量
     */
    private void getCommentCount() {
        JRequest.getCommentApi().getCommentCnt(id)
                .enqueue(new RetrofitCallback<BaseData<CommentCntData>>(this) {
                    @Override
                    public void onSuccess(Response<BaseData<CommentCntData>> response) {
                        if (response.body().data != null) {
                            int allcount = StringUtils.parseInt(response.body().data.allCount);
                            int goodcount = StringUtils.parseInt(response.body().data.goodCount);
                            int midcount = StringUtils.parseInt(response.body().data.midCount);
                            int badcount = StringUtils.parseInt(response.body().data.badCount);
                            avgcount = StringUtils.parseDouble(response.body().data.avgCount);
                            // The raw average is halved and shown with one decimal, for example an
                            // avgCount of 9 shows 4.5.
                            tvCommentScore.setText(String.format("%.1f", avgcount / 2.0));
                            tvCommentCount.setText("" + allcount);

                            // Passes the four totals to the list header, which shows the counts
                            // next to the filter buttons.
                            mList.setHeaderComment(allcount, goodcount, midcount, badcount);
                        }
                    }

                    @Override
                    public void onError(String errorString) {

                    }
                });
    }

    /**
     * Shows a progress dialog while the report is sent; on failure only the dialog is closed and
     * the list stays as it was.
     */
    private void addReport(final String orderCommentId, String reason, String content) {
        UIUtils.showPdialog(this);
        ReportBean reportBean = new ReportBean(orderCommentId, reason, content);
        JRequest.getCommentApi().addReport(reportBean).enqueue(new RetrofitCallback<BaseData>(this) {
            @Override
            public void onSuccess(Response<BaseData> response) {
                UIUtils.dismissPdialog();
                // Stores a true flag keyed by the comment id string before reloading page 0.
                SpUtils.putBoolean(orderCommentId, true);
                pageIndex = 0;
                getCommentData(pageIndex);
            }

            @Override
            public void onError(String errorString) {
                UIUtils.dismissPdialog();
            }
        });
    }


}
