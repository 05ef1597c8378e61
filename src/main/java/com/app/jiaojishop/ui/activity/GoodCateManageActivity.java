/*
 * Manages the shop's goods categories in a list that has two modes. In normal mode each row can
 * delete its category, edit it in GoodCateEditActivity or add goods to it in GoodEditActivity, and
 * the bottom bar adds a new category. In sort mode rows can be dragged, and the new order is
 * either submitted to the server or dropped by reloading. goodCateDataList is the list given to
 * the adapter; every load, sort and delete callback changes it in place before notifying the
 * adapter. Adding and editing start with request code 119, and a result of 120 triggers a reload.
 */
package com.app.jiaojishop.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.GoodCateData;
import com.app.jiaojishop.http.APIException;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.ui.adapter.GoodCateEditActivity;
import com.app.jiaojishop.ui.adapter.GoodCateMangeAdapter;
import com.app.jiaojishop.utils.UIUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.zhy.base.adapter.recyclerview.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 商品分类管理
 */
public class GoodCateManageActivity extends RxAppCompatActivity implements
        BaseQuickAdapter.OnRecyclerViewItemChildClickListener {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.ll_modify)
    LinearLayout llModify;
    @BindView(R.id.ll_sort)
    LinearLayout llSort;

    /**
     * Created once in initList over goodCateDataList. Network callbacks change that list and then
     * notify this adapter.
     */
    private GoodCateMangeAdapter goodCateMangeAdapter;
    /**
     * Kept as one instance for the activity's whole life. Loads clear and refill it instead of
     * reassigning it, because the adapter was built over it.
     */
    private List<GoodCateData> goodCateDataList = new ArrayList<>();
    //排序拖动
    private ItemTouchHelper itemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_cate_manage);
        ButterKnife.bind(this);
        tvTitle.setText("分类管理");
        llModify.setVisibility(View.VISIBLE);
        // initList must run before getGoodCate, because the load callbacks notify the adapter that
        // initList creates.
        initList();
        getGoodCate();
    }


    @OnClick({R.id.ib_back, R.id.tv_cate_sort, R.id.tv_cate_add, R.id.tv_sort_cancel, R.id.tv_cate_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            // Enters sort mode: drag is switched on through the helper from initList, the adapter
            // redraws its rows for sorting, and the sort bar replaces the modify bar.
            case R.id.tv_cate_sort:
                goodCateMangeAdapter.enableDragItem(itemTouchHelper);
                goodCateMangeAdapter.setSort(true);
                goodCateMangeAdapter.notifyDataSetChanged();
                llModify.setVisibility(View.GONE);
                llSort.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_cate_add:
                // 新增分类
                Intent editIntent = new Intent(this, GoodCateEditActivity.class);
                editIntent.putExtra("title", "添加分类");
                // onActivityResult matches 119 together with result 120 to reload the list.
                startActivityForResult(editIntent, 119);
                break;
            // Cancel leaves sort mode and reloads from the server, which throws away any order
            // that was dragged locally.
            case R.id.tv_sort_cancel:
                goodCateMangeAdapter.disableDragItem();
                goodCateMangeAdapter.setSort(false);
                goodCateMangeAdapter.notifyDataSetChanged();
                llModify.setVisibility(View.VISIBLE);
                llSort.setVisibility(View.GONE);
                getGoodCate();
                break;
            // Submit leaves sort mode first, then sends the list in its current, dragged order.
            case R.id.tv_cate_submit:
                goodCateMangeAdapter.disableDragItem();
                goodCateMangeAdapter.setSort(false);
                goodCateMangeAdapter.notifyDataSetChanged();
                llModify.setVisibility(View.VISIBLE);
                llSort.setVisibility(View.GONE);
                sortGoodCate();
                break;
        }
    }

    /**
     * position indexes goodCateDataList. Any exception, such as a position outside the list, is
     * printed and the click does nothing.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            final GoodCateData goodCateData = goodCateDataList.get(position);
            switch (view.getId()) {
                case R.id.btn_add:
                    // Started without asking for a result, so adding goods never reloads this
                    // list.
                    Intent goodEditIntent = new Intent(this, GoodEditActivity.class);
                    goodEditIntent.putExtra("cateName", goodCateData.name);
                    goodEditIntent.putExtra("cateId", goodCateData.id);
                    startActivity(goodEditIntent);
                    break;
                case R.id.iv_delete:
                    // 删除分类
                    deleteCate(goodCateData.id, position);
                    break;
                case R.id.btn_edit:
                    // 编辑分类
                    Intent editIntent = new Intent(this, GoodCateEditActivity.class);
                    editIntent.putExtra("title", "编辑分类");
                    editIntent.putExtra("goodCateData", goodCateData);
                    startActivityForResult(editIntent, 119);
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The drag helper is attached once here, but dragging only takes effect after enableDragItem
     * is called in sort mode.
     */
    private void initList() {
        goodCateMangeAdapter = new GoodCateMangeAdapter(goodCateDataList);
        goodCateMangeAdapter.setOnRecyclerViewItemChildClickListener(this);
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(goodCateMangeAdapter);
        itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(rvList);
        rvList.setAdapter(goodCateMangeAdapter);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));
    }

    /**
     * Loads all categories. The map step turns success == false into an APIException, which skips
     * onNext and goes to onError.
     */
    private void getGoodCate() {
        JRequest.getShopApi()
                .listGoodCateByShopId()
                .compose(this.<BaseData<List<GoodCateData>>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<BaseData<List<GoodCateData>>, List<GoodCateData>>() {
                    @Override
                    public List<GoodCateData> call(BaseData<List<GoodCateData>> listBaseData) {
                        if (!listBaseData.success) {
                            throw new APIException(listBaseData.stateCode, listBaseData.description);
                        }
                        return listBaseData.data;
                    }
                })
                .subscribe(new Subscriber<List<GoodCateData>>() {
                    @Override
                    public void onStart() {
                        UIUtils.showPdialog(GoodCateManageActivity.this);
                    }

                    @Override
                    public void onCompleted() {
                        // The adapter is notified here or in onError, after onNext has already
                        // replaced the list contents.
                        UIUtils.dismissPdialog();
                        goodCateMangeAdapter.notifyDataSetChanged();
                    }

                    // Any error keeps the list as it is shown. Only APIException messages are
                    // shown; network errors stay silent.
                    @Override
                    public void onError(Throwable e) {
                        UIUtils.dismissPdialog();
                        goodCateMangeAdapter.notifyDataSetChanged();
                        if (e instanceof APIException) {
                            Toast.makeText(GoodCateManageActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(List<GoodCateData> goodCateDatas) {
                        // Replaces the contents in place. Null data leaves the list empty instead
                        // of keeping old rows.
                        goodCateDataList.clear();
                        if (goodCateDatas != null) {
                            goodCateDataList.addAll(goodCateDatas);
                        }

                    }
                });
    }

    /**
     * Sends the whole list in its current order. The list the server returns then replaces the
     * local one, so the rows shown follow the server's order.
     */
    private void sortGoodCate() {
        JRequest.getShopApi()
                .sortGoodCate(goodCateDataList)
                .compose(this.<BaseData<List<GoodCateData>>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<BaseData<List<GoodCateData>>, List<GoodCateData>>() {
                    @Override
                    public List<GoodCateData> call(BaseData<List<GoodCateData>> listBaseData) {
                        if (!listBaseData.success) {
                            throw new APIException(listBaseData.stateCode, listBaseData.description);
                        }
                        return listBaseData.data;
                    }
                })
                .subscribe(new Subscriber<List<GoodCateData>>() {
                    @Override
                    public void onStart() {
                        UIUtils.showPdialog(GoodCateManageActivity.this);
                    }

                    @Override
                    public void onCompleted() {
                        UIUtils.dismissPdialog();
                        goodCateMangeAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        UIUtils.dismissPdialog();
                        // The order was not saved: the server's order is loaded again, nothing is erased.
                        getGoodCate();
                        // APIException text is shown as it is, and any other error gets the
                        // network failure message.
                        Toast.makeText(GoodCateManageActivity.this, e instanceof APIException ? e.getMessage() : "网络连接失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(List<GoodCateData> goodCateDatas) {
                        goodCateDataList.clear();
                        if (goodCateDatas != null) {
                            goodCateDataList.addAll(goodCateDatas);
                        }

                    }
                });
    }

    /**
     * Deletes one category by id. The row at the position captured at click time is removed only
     * when the server reports success.
     */
    private void deleteCate(String id, final int position) {
        JRequest.getShopApi()
                .deleteGoodCate(id)
                .compose(this.<BaseData>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseData>() {
                    @Override
                    public void onStart() {
                        UIUtils.showPdialog(GoodCateManageActivity.this);
                    }

                    @Override
                    public void onCompleted() {
                        UIUtils.dismissPdialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        UIUtils.dismissPdialog();
                        Toast.makeText(GoodCateManageActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(BaseData baseData) {
                        if (baseData.success) {
                            // Removing a single row with notifyItemRemoved animates it out instead
                            // of redrawing the whole list.
                            goodCateDataList.remove(position);
                            goodCateMangeAdapter.notifyItemRemoved(position);
                        }
                        // The server's description is shown for both success and refusal. Network
                        // errors go to onError instead.
                        Toast.makeText(GoodCateManageActivity.this, baseData.description, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 119 request that ends with result 120 reloads the list. Backing out of the editor
        // usually returns RESULT_CANCELED, so the list stays as it is.
        if (requestCode == 119 && resultCode == 120) {
            getGoodCate();
        }
    }
}
