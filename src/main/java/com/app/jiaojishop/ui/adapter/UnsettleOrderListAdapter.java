package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.UnsettleOrderListData;
import com.app.jiaojishop.utils.StringUtils;

import java.util.List;

/**
 * 结算周期内的订单：type 1 外卖订单，2 团购券，3 在线支付（快付）订单
 */
public class UnsettleOrderListAdapter extends BaseAdapter {
    private Context context;
    private List<UnsettleOrderListData> orders;
    private int type = 1;

    public UnsettleOrderListAdapter(Context context, List<UnsettleOrderListData> orders) {
        this.context = context;
        this.orders = orders;
    }

    public void setType(int type) {
        this.type = type;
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
        UnsettleOrderListData order = orders.get(position);
        holder.tvNum.setText((type == 2 ? "券号：" : "订单号：") + order.num);
        holder.tvKind.setText(type == 2 ? "团购券" : type == 3 ? "在线支付" : "外卖订单");
        holder.tvDate.setText(order.strAddDate);
        holder.tvIncome.setText(String.format("收入：¥%.2f", StringUtils.parseDouble(order.income)));
        return convertView;
    }

    static class ViewHolder {
        TextView tvNum, tvDate, tvKind, tvIncome;

        ViewHolder(View view) {
            tvNum = (TextView) view.findViewById(R.id.tv_order_num);
            tvDate = (TextView) view.findViewById(R.id.tv_order_date);
            tvKind = (TextView) view.findViewById(R.id.tv_order_status);
            tvIncome = (TextView) view.findViewById(R.id.tv_order_income);
        }
    }
}
