/*
 * Shows orders filtered by date and status, reusing OrderListAdapter's row holder and the same
 * item_order_list layout so these rows match the search results. The holder builds itself from
 * each row, and bind hands it the prefixed order number, date, status and raw income string.
 */
package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.View;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.OrderListAndStatusData;

import java.util.List;

/**
 * 外卖订单列表（按日期和状态）：订单号、下单时间、状态、收入
 */
public class OrderAndStatusAdapter extends ListBaseAdapter<OrderListAndStatusData.OrderListBean, OrderListAdapter.ViewHolder> {

    public OrderAndStatusAdapter(Context context, List<OrderListAndStatusData.OrderListBean> orders) {
        super(context, orders, R.layout.item_order_list);
    }

    @Override
    protected OrderListAdapter.ViewHolder createHolder(View row) {
        return new OrderListAdapter.ViewHolder(row);
    }

    @Override
    protected void bind(OrderListAdapter.ViewHolder holder, OrderListAndStatusData.OrderListBean order, int position) {
        holder.bind("订单号：" + order.num, order.strAddDate, order.strStatus, order.income);
    }
}
