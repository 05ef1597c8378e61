/*
 * Lists the orders of one settlement cycle through OrderListAdapter's row holder. The single type
 * set by setType decides the number prefix and the status label of every row.
 */
package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.View;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.UnsettleOrderListData;

import java.util.List;

/**
 * 结算周期内的订单：type 1 外卖订单，2 团购券，3 在线支付（快付）订单
 */
public class UnsettleOrderListAdapter extends ListBaseAdapter<UnsettleOrderListData, OrderListAdapter.ViewHolder> {
    /**
     * Values other than 2 and 3, including the default 1, show an 订单号 prefix and the 外卖订单 label.
     */
    private int type = 1;

    public UnsettleOrderListAdapter(Context context, List<UnsettleOrderListData> orders) {
        super(context, orders, R.layout.item_order_list);
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected OrderListAdapter.ViewHolder createHolder(View row) {
        return new OrderListAdapter.ViewHolder(row);
    }

    @Override
    protected void bind(OrderListAdapter.ViewHolder holder, UnsettleOrderListData order, int position) {
        holder.bind((type == 2 ? "券号：" : "订单号：") + order.num, order.strAddDate,
                type == 2 ? "团购券" : type == 3 ? "在线支付" : "外卖订单", order.income);
    }
}
