package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.OrderListAndStatusData;
import com.app.jiaojishop.utils.StringUtils;

import java.util.List;

/**
 * 外卖订单列表（按日期和状态）：订单号、下单时间、状态、收入
 */
public class OrderAndStatusAdapter extends BaseAdapter {
    private Context context;
    private List<OrderListAndStatusData.OrderListBean> orders;

    public OrderAndStatusAdapter(Context context, List<OrderListAndStatusData.OrderListBean> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderListAndStatusData.OrderListBean order = orders.get(position);
        holder.tvNum.setText("订单号：" + order.num);
        holder.tvDate.setText(order.strAddDate);
        holder.tvStatus.setText(order.strStatus);
        holder.tvIncome.setText(String.format("收入：¥%.2f", StringUtils.parseDouble(order.income)));
        return convertView;
    }

    static class ViewHolder {
        TextView tvNum, tvDate, tvStatus, tvIncome;

        ViewHolder(View view) {
            tvNum = (TextView) view.findViewById(R.id.tv_order_num);
            tvDate = (TextView) view.findViewById(R.id.tv_order_date);
            tvStatus = (TextView) view.findViewById(R.id.tv_order_status);
            tvIncome = (TextView) view.findViewById(R.id.tv_order_income);
        }
    }
}
