/*
 * Renders goods rows for the BRVAH draggable adapter. convert joins every spec of an item into one
 * text block, and it switches the row between edit mode and sort mode from the sort flag.
 */
package com.app.jiaojishop.ui.adapter;

import android.view.View;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.GoodsBean;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 外卖商品列表（ShopGoodsFragment）：名称和各规格的价格、库存，"修改"（子控件点击）；排序模式只显示拖动手柄
 */
public class ShopGoodsAdapter extends BaseItemDraggableAdapter<GoodsBean.BeenBeanX> {
    private boolean sort;

    public ShopGoodsAdapter(List<GoodsBean.BeenBeanX> data) {
        super(R.layout.item_shop_goods, data);
    }

    /**
     * Only stores the flag; rows change when they are next converted, so the caller refreshes the
     * list after switching.
     */
    public void setSort(boolean sort) {
        this.sort = sort;
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsBean.BeenBeanX item) {
        StringBuilder specs = new StringBuilder();
        if (item.been != null) {
            // A spec named 大 priced 12 with allCount "-1" yields the line 大  ¥12  库存：不限, and each
            // later spec starts on a new line.
            for (GoodsBean.BeenBeanX.BeenBean spec : item.been) {
                if (specs.length() > 0) specs.append('\n');
                // 库存 -1 表示不限
                specs.append(spec.name).append("  ¥").append(spec.price)
                        .append("  库存：").append("-1".equals(spec.allCount) ? "不限" : spec.allCount);
            }
        }
        helper.setText(R.id.tv_good_name, item.name);
        helper.setText(R.id.tv_good_specs, specs);
        helper.getView(R.id.iv_drag).setVisibility(sort ? View.VISIBLE : View.GONE);
        helper.getView(R.id.tv_good_edit).setVisibility(sort ? View.GONE : View.VISIBLE);
        helper.addOnClickListener(R.id.tv_good_edit);
    }
}
