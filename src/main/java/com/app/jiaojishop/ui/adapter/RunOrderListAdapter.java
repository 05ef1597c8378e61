/*
 * Lists past errand orders. The holder type is the row View itself, so createHolder returns the
 * row unchanged and bind looks up each text view by id every time it fills one.
 */
package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.RunOrderDataEntity;

import java.util.List;

/**
 * 跑腿历史订单的行：单号、状态、收货地址、下单时间、实付
 */
public class RunOrderListAdapter extends ListBaseAdapter<RunOrderDataEntity, View> {

    public RunOrderListAdapter(Context context, List<RunOrderDataEntity> list) {
        super(context, list, R.layout.item_run_order_list);
    }

    @Override
    protected View createHolder(View row) {
        return row;
    }

    /**
     * priceActual goes through %s, so it is shown exactly as its string form with no rounding;
     * 12.5 prints as ¥12.5.
     */
    @Override
    protected void bind(View row, RunOrderDataEntity order, int position) {
        ((TextView) row.findViewById(R.id.tv_order_num)).setText("订单号：" + order.num);
        ((TextView) row.findViewById(R.id.tv_order_status)).setText(order.strStatus);
        ((TextView) row.findViewById(R.id.tv_to_address)).setText(order.toAddress);
        ((TextView) row.findViewById(R.id.tv_order_date)).setText(order.strAddDate);
        ((TextView) row.findViewById(R.id.tv_order_price)).setText(String.format("¥%s", order.priceActual));
    }
}
