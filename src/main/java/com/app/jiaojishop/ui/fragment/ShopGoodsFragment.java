/*
 * Loads all of the shop's goods in one request, derives the category list from them, and shows the
 * goods of the selected category on the right. allGoods holds the full server result, and cateIds
 * and cateNames are built from it in first-seen order. goods is a per-category copy that showGoods
 * filters out of allGoods. While sorting is true, showGoods and onResume leave goods alone, so the
 * dragged order survives until sortGoods submits it or cancel drops it. setSorting writes the same
 * flag to SpUtils under "isSort".
 */
package com.app.jiaojishop.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.app.jiaojishop.JjShopApplication;
import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.GoodsBean;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.activity.SpecificationsActivity;
import com.app.jiaojishop.ui.adapter.ShopGoodsAdapter;
import com.app.jiaojishop.utils.SpUtils;
import com.app.jiaojishop.utils.UIUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 外卖商品：左侧分类，右侧该分类的商品（含规格）；商品可拖动排序后提交，"修改"进入 SpecificationsActivity 改规格的库存/价格。
 * 排序未提交时 SpUtils "isSort" 为 true，ShopMainTainActivity 返回时据此提示。
 */
public class ShopGoodsFragment extends Fragment {

    @BindView(R.id.lv_cate)
    ListView lvCate;
    @BindView(R.id.rv_goods)
    RecyclerView rvGoods;
    @BindView(R.id.ll_modify)
    LinearLayout llModify;
    @BindView(R.id.ll_sort)
    LinearLayout llSort;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    private Unbinder unbinder;
    /** 服务器按分类顺序、再按商品顺序返回 */
    private final List<GoodsBean.BeenBeanX> allGoods = new ArrayList<>();
    /**
     * cateIds and cateNames are parallel lists: index i in both describes one category, and that
     * index is also its row in lvCate and the value held in selected.
     */
    private final List<String> cateIds = new ArrayList<>();
    private final List<String> cateNames = new ArrayList<>();
    /** 当前分类的商品，拖动即改变它的顺序 */
    private final List<GoodsBean.BeenBeanX> goods = new ArrayList<>();
    private ArrayAdapter<String> cateAdapter;
    private ShopGoodsAdapter goodsAdapter;
    /**
     * Created once over goodsAdapter; dragging only becomes possible after setSorting(true) passes
     * it to enableDragItem.
     */
    private ItemTouchHelper itemTouchHelper;
    /**
     * Index into cateIds of the category shown; it starts at 0 and is reset to 0 when a reload
     * yields fewer categories.
     */
    private int selected;
    /**
     * True from the sort button until a successful submit or a cancel.
     */
    private boolean sorting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_goods, container, false);
        unbinder = ButterKnife.bind(this, view);
        SpUtils.putBoolean("isSort", false);
        cateAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_activated_1, cateNames);
        lvCate.setAdapter(cateAdapter);
        // Single choice mode together with the activated row layout lets setItemChecked in
        // showGoods highlight the current category.
        lvCate.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 排序中不换分类，免得丢掉拖好的顺序
                if (!sorting) selected = position;
                // While sorting, selected is unchanged, so showGoods re-checks the old row and
                // returns before touching goods; the tapped category is not shown.
                showGoods();
            }
        });
        goodsAdapter = new ShopGoodsAdapter(goods);
        goodsAdapter.setOnRecyclerViewItemChildClickListener(new BaseQuickAdapter.OnRecyclerViewItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // 该商品的各规格
                List<GoodsBean.BeenBeanX.BeenBean> specs = goods.get(position).been;
                // Items with a null or empty spec list stop here with a message.
                if (specs == null || specs.isEmpty()) {
                    Toast.makeText(JjShopApplication.getContext(), "该商品暂无规格", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getActivity(), SpecificationsActivity.class);
                // Copying into an ArrayList gives a type that putExtra accepts as Serializable,
                // which a plain List is not.
                intent.putExtra("list", new ArrayList<>(specs));
                startActivity(intent);
            }
        });
        itemTouchHelper = new ItemTouchHelper(new ItemDragAndSwipeCallback(goodsAdapter));
        itemTouchHelper.attachToRecyclerView(rvGoods);
        rvGoods.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvGoods.setAdapter(goodsAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从规格修改页回来时刷新库存和价格
        if (!sorting) getGoods();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void getGoods() {
        JRequest.getShopApi().getGoods().enqueue(new RetrofitCallback<BaseData<GoodsBean>>(getActivity()) {
            @Override
            public void onSuccess(Response<BaseData<GoodsBean>> response) {
                if (getView() == null) return;
                // All three lists are rebuilt from scratch on each load, so a category that
                // disappears on the server disappears here too.
                allGoods.clear();
                cateIds.clear();
                cateNames.clear();
                // A null payload or item list leaves everything empty: no categories, and the
                // empty view is shown.
                if (response.body().data != null && response.body().data.been != null) {
                    allGoods.addAll(response.body().data.been);
                }
                for (GoodsBean.BeenBeanX good : allGoods) {
                    // Example: items with cateIds A, A, B, A give cateIds [A, B], and the names
                    // come from the first A item and the first B item.
                    if (!cateIds.contains(good.cateId)) {
                        cateIds.add(good.cateId);
                        cateNames.add(good.cateName);
                    }
                }
                cateAdapter.notifyDataSetChanged();
                // If the old index no longer exists, fall back to the first category; with no
                // categories selected stays 0 and showGoods finds nothing.
                if (selected >= cateIds.size()) selected = 0;
                showGoods();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(JjShopApplication.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showGoods() {
        // The bounds check covers an empty category list, where there is no row to check.
        if (selected < cateIds.size()) lvCate.setItemChecked(selected, true);
        // While sorting only the highlight is updated; goods keeps its dragged order.
        if (sorting) return;
        goods.clear();
        for (GoodsBean.BeenBeanX good : allGoods) {
            if (selected < cateIds.size() && cateIds.get(selected).equals(good.cateId)) goods.add(good);
        }
        goodsAdapter.notifyDataSetChanged();
        llEmpty.setVisibility(goods.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches the adapter, the stored flag and the two button bars together so they stay in step.
     */
    private void setSorting(boolean sort) {
        sorting = sort;
        SpUtils.putBoolean("isSort", sort);
        if (sort) {
            goodsAdapter.enableDragItem(itemTouchHelper);
        } else {
            goodsAdapter.disableDragItem();
        }
        goodsAdapter.setSort(sort);
        goodsAdapter.notifyDataSetChanged();
        // ll_modify and ll_sort swap visibility: the first is shown outside sort mode, the second
        // inside it.
        llModify.setVisibility(sort ? View.GONE : View.VISIBLE);
        llSort.setVisibility(sort ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.tv_goods_sort, R.id.tv_sort_cancel, R.id.tv_sort_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_goods_sort:
                // Fewer than two items leave nothing to reorder, so sort mode is refused.
                if (goods.size() < 2) {
                    Toast.makeText(JjShopApplication.getContext(), "该分类商品不足两个，无需排序", Toast.LENGTH_SHORT).show();
                } else {
                    setSorting(true);
                }
                break;
            case R.id.tv_sort_cancel:
                // 放弃拖好的顺序
                setSorting(false);
                // setSorting runs first, so showGoods is no longer blocked and refills goods from
                // allGoods in server order, discarding the drag.
                showGoods();
                break;
            case R.id.tv_sort_submit:
                sortGoods();
                break;
        }
    }

    private void sortGoods() {
        List<String> ids = new ArrayList<>();
        // The ids are sent in the current, dragged order of goods.
        for (GoodsBean.BeenBeanX good : goods) ids.add(good.id);
        UIUtils.showPdialog(getActivity());
        // selected still points at the category on screen, because taps on other categories do not
        // change it in sort mode.
        JRequest.getShopApi().sortGoods(cateIds.get(selected), ids).enqueue(new RetrofitCallback<BaseData>(getActivity()) {
            @Override
            public void onSuccess(Response<BaseData> response) {
                UIUtils.dismissPdialog();
                Toast.makeText(JjShopApplication.getContext(), "排序成功", Toast.LENGTH_SHORT).show();
                // Without a view only the stored flag is reset, so it no longer reports an
                // unsubmitted order.
                if (getView() == null) {
                    SpUtils.putBoolean("isSort", false);
                    return;
                }
                // Leave sort mode before reloading so the showGoods call at the end of getGoods
                // refills goods in the server's new order.
                setSorting(false);
                getGoods();
            }

            @Override
            public void onError(String message) {
                // 仍在排序中，可再提交或取消
                UIUtils.dismissPdialog();
                Toast.makeText(JjShopApplication.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
