package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.TicketStateData;
import com.app.jiaojishop.utils.StringUtils;

import java.util.List;

/**
 * 团购活动列表：名称、价格、起止时间；expireType 2 为进行中，4 为已结束
 */
public class TicketStateAdapter extends BaseAdapter {
    private Context context;
    private List<TicketStateData> groupons;
    private int expireType = 2;

    public TicketStateAdapter(Context context, List<TicketStateData> groupons) {
        this.context = context;
        this.groupons = groupons;
    }

    public void setExpireType(int expireType) {
        this.expireType = expireType;
    }

    @Override
    public int getCount() {
        return groupons.size();
    }

    @Override
    public Object getItem(int position) {
        return groupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ticket, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TicketStateData groupon = groupons.get(position);
        holder.tvTitle.setText(groupon.title);
        // 价格以分为单位
        holder.tvPrice.setText(String.format("¥%.2f", StringUtils.parseFloat(groupon.price) * 0.01));
        holder.tvBegin.setText("开始时间：" + groupon.beginDate);
        holder.tvEnd.setText("结束时间：" + groupon.endDate);
        holder.tvState.setText(expireType == 4 ? "已结束" : "进行中");
        return convertView;
    }

    static class ViewHolder {
        TextView tvTitle, tvPrice, tvBegin, tvEnd, tvState;

        ViewHolder(View view) {
            tvTitle = (TextView) view.findViewById(R.id.tv_ticket_title);
            tvPrice = (TextView) view.findViewById(R.id.tv_ticket_price);
            tvBegin = (TextView) view.findViewById(R.id.tv_ticket_num);
            tvEnd = (TextView) view.findViewById(R.id.tv_ticket_date);
            tvState = (TextView) view.findViewById(R.id.tv_ticket_status);
        }
    }
}
