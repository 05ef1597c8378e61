package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.RunOrderDataEntity;

import java.util.List;

/**
 * 跑腿历史订单的行：单号、状态、收货地址、下单时间、实付
 */
public class RunOrderListAdapter extends BaseAdapter {
    private final Context context;
    private final List<RunOrderDataEntity> list;

    public RunOrderListAdapter(Context context, List<RunOrderDataEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_run_order_list, parent, false);
        }
        RunOrderDataEntity order = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_order_num)).setText("订单号：" + order.num);
        ((TextView) convertView.findViewById(R.id.tv_order_status)).setText(order.strStatus);
        ((TextView) convertView.findViewById(R.id.tv_to_address)).setText(order.toAddress);
        ((TextView) convertView.findViewById(R.id.tv_order_date)).setText(order.strAddDate);
        ((TextView) convertView.findViewById(R.id.tv_order_price)).setText(String.format("¥%s", order.priceActual));
        return convertView;
    }
}
