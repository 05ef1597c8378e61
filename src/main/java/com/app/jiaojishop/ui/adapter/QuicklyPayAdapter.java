package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.QulickPayData;

import java.util.List;

/**
 * 快付订单列表：订单号、时间、支付状态、收入、实付
 */
public class QuicklyPayAdapter extends BaseAdapter {
    private Context context;
    private List<QulickPayData> orders;

    public QuicklyPayAdapter(Context context, List<QulickPayData> orders) {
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
        NewqulickListAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_quickly_pay, parent, false);
            holder = new NewqulickListAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (NewqulickListAdapter.ViewHolder) convertView.getTag();
        }
        holder.bind(orders.get(position));
        return convertView;
    }
}
