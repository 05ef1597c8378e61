/*
 * Lists quick-pay orders in item_quickly_pay rows. Each holder is built with
 * NewqulickListAdapter's ViewHolder, and all field filling is left to that holder's bind, which
 * receives the whole QulickPayData record.
 */
package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.View;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.QulickPayData;

import java.util.List;

/**
 * 快付订单列表：订单号、时间、支付状态、收入、实付
 */
public class QuicklyPayAdapter extends ListBaseAdapter<QulickPayData, NewqulickListAdapter.ViewHolder> {

    public QuicklyPayAdapter(Context context, List<QulickPayData> orders) {
        super(context, orders, R.layout.item_quickly_pay);
    }

    @Override
    protected NewqulickListAdapter.ViewHolder createHolder(View row) {
        return new NewqulickListAdapter.ViewHolder(row);
    }

    @Override
    protected void bind(NewqulickListAdapter.ViewHolder holder, QulickPayData order, int position) {
        holder.bind(order);
    }
}
