/*
 * Fills one row per goods line of an order's detail, with a private holder that finds the three
 * text views of item_order_goods.
 */
package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.OrderDetData;

import java.util.List;

/**
 * 订单详情中的商品明细：名称、数量、小计
 */
public class OrderGoodsAdapter extends ListBaseAdapter<OrderDetData.GoodsEntity, OrderGoodsAdapter.ViewHolder> {

    public OrderGoodsAdapter(Context context, List<OrderDetData.GoodsEntity> goods) {
        super(context, goods, R.layout.item_order_goods);
    }

    @Override
    protected ViewHolder createHolder(View row) {
        return new ViewHolder(row);
    }

    @Override
    protected void bind(ViewHolder holder, OrderDetData.GoodsEntity good, int position) {
        holder.tvName.setText(good.goodName);
        // A count of 3 prints X3, and the %d pattern needs an integer count; with a unit price of
        // 2.5 the subtotal below becomes 7.5, printed as ¥7.50.
        holder.tvCount.setText(String.format("X%d", good.goodCount));
        // 小计 = 数量 × 单价，与打印小票一致
        holder.tvPrice.setText(String.format("¥%.2f", good.goodCount * good.goodPrice));
    }

    /**
     * Holds the name, count and subtotal views, found once when the row is built.
     */
    static class ViewHolder {
        TextView tvName, tvCount, tvPrice;

        ViewHolder(View view) {
            tvName = (TextView) view.findViewById(R.id.tv_good_name);
            tvCount = (TextView) view.findViewById(R.id.tv_good_count);
            tvPrice = (TextView) view.findViewById(R.id.tv_good_price);
        }
    }
}
