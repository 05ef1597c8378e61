package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.TicketManageData;
import com.app.jiaojishop.utils.StringUtils;

import java.util.List;

/**
 * 团购券列表：团购名称、券号、价格、状态、购买/消费时间
 */
public class TicketAdapter extends BaseAdapter {
    private Context context;
    private List<TicketManageData> tickets;

    public TicketAdapter(Context context, List<TicketManageData> tickets) {
        this.context = context;
        this.tickets = tickets;
    }

    @Override
    public int getCount() {
        return tickets.size();
    }

    @Override
    public Object getItem(int position) {
        return tickets.get(position);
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
        TicketManageData ticket = tickets.get(position);
        holder.tvTitle.setText(ticket.title);
        holder.tvNum.setText("券号：" + ticket.num);
        // 价格以分为单位
        holder.tvPrice.setText(String.format("¥%.2f", StringUtils.parseFloat(ticket.price) * 0.01));
        // 1 未消费，2 已消费，3 已退款
        holder.tvStatus.setText(ticket.status == 1 ? "未消费" : ticket.status == 2 ? "已消费" : ticket.status == 3 ? "已退款" : "");
        holder.tvDate.setText(ticket.status == 2 ? "消费时间：" + ticket.updateDate : "购买时间：" + ticket.createDate);
        return convertView;
    }

    static class ViewHolder {
        TextView tvTitle, tvNum, tvPrice, tvStatus, tvDate;

        ViewHolder(View view) {
            tvTitle = (TextView) view.findViewById(R.id.tv_ticket_title);
            tvNum = (TextView) view.findViewById(R.id.tv_ticket_num);
            tvPrice = (TextView) view.findViewById(R.id.tv_ticket_price);
            tvStatus = (TextView) view.findViewById(R.id.tv_ticket_status);
            tvDate = (TextView) view.findViewById(R.id.tv_ticket_date);
        }
    }
}
