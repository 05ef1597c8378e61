/*
 * Binds product categories for BRVAH's draggable adapter. A single sort flag, shared by all rows,
 * decides which controls each row shows. Clicks on the add, edit and delete controls are passed to
 * the adapter's item-child click listener, where the caller tells them apart by view id.
 */
package com.app.jiaojishop.ui.adapter;

import android.view.View;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.GoodCateData;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 商品分类列表。普通模式显示"添加商品"、"编辑"和删除；排序模式只显示拖动手柄
 */
public class GoodCateMangeAdapter extends BaseItemDraggableAdapter<GoodCateData> {
    private boolean sort;

    public GoodCateMangeAdapter(List<GoodCateData> data) {
        super(R.layout.item_good_cate_manage, data);
    }

    /**
     * This only stores the mode. Rows show it once they are bound again, for example after
     * notifyDataSetChanged.
     */
    public void setSort(boolean sort) {
        this.sort = sort;
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodCateData item) {
        helper.setText(R.id.tv_cate_name, item.name);
        helper.getView(R.id.iv_drag).setVisibility(sort ? View.VISIBLE : View.GONE);
        helper.getView(R.id.btn_add).setVisibility(sort ? View.GONE : View.VISIBLE);
        helper.getView(R.id.btn_edit).setVisibility(sort ? View.GONE : View.VISIBLE);
        helper.getView(R.id.iv_delete).setVisibility(sort ? View.GONE : View.VISIBLE);
        // The listeners are registered even in sort mode, but the three views are GONE then, so
        // they cannot be tapped.
        helper.addOnClickListener(R.id.btn_add);
        helper.addOnClickListener(R.id.iv_delete);
        helper.addOnClickListener(R.id.btn_edit);
    }
}
