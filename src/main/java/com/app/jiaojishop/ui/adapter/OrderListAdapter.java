/*
 * Lists order search results. Its nested ViewHolder finds the four views of an item_order_list row
 * once, and its bind method writes them. That lets the other order adapters share the row format
 * by passing in their own values.
 */
package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.OrderListData;
import com.app.jiaojishop.utils.StringUtils;

import java.util.List;

/**
 * 订单搜索结果：订单号、下单时间、状态、收入
 */
public class OrderListAdapter extends ListBaseAdapter<OrderListData, OrderListAdapter.ViewHolder> {

    public OrderListAdapter(Context context, List<OrderListData> orders) {
        super(context, orders, R.layout.item_order_list);
    }

    @Override
    protected ViewHolder createHolder(View row) {
        return new ViewHolder(row);
    }

    @Override
    protected void bind(ViewHolder holder, OrderListData order, int position) {
        holder.bind("订单号：" + order.num, order.strAddDate, order.strStatus, order.income);
    }

    /** One item_order_list row; OrderAndStatusAdapter and UnsettleOrderListAdapter use it too. */
    static class ViewHolder {
        TextView tvNum, tvDate, tvStatus, tvIncome;

        ViewHolder(View view) {
            tvNum = (TextView) view.findViewById(R.id.tv_order_num);
            tvDate = (TextView) view.findViewById(R.id.tv_order_date);
            tvStatus = (TextView) view.findViewById(R.id.tv_order_status);
            tvIncome = (TextView) view.findViewById(R.id.tv_order_income);
        }

        /**
         * Callers pass the number with its prefix already built and the income as the raw server
         * string. The income goes through StringUtils.parseDouble and is printed with two decimals
         * after the 收入 label.
         */
        void bind(String num, String date, String status, String income) {
            tvNum.setText(num);
            tvDate.setText(date);
            tvStatus.setText(status);
            tvIncome.setText(String.format("收入：¥%.2f", StringUtils.parseDouble(income)));
        }
    }
}
