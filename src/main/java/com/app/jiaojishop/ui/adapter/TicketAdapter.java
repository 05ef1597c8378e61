/*
 * Lists group-buy tickets. The nested ViewHolder maps item_ticket's five text views, and its bind
 * takes already-built strings for every slot except the price, so TicketStateAdapter can put other
 * data in the same slots.
 */
package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.TicketManageData;
import com.app.jiaojishop.utils.StringUtils;

import java.util.List;

/**
 * 团购券列表：团购名称、券号、价格、状态、购买/消费时间
 */
public class TicketAdapter extends ListBaseAdapter<TicketManageData, TicketAdapter.ViewHolder> {

    public TicketAdapter(Context context, List<TicketManageData> tickets) {
        super(context, tickets, R.layout.item_ticket);
    }

    @Override
    protected ViewHolder createHolder(View row) {
        return new ViewHolder(row);
    }

    /**
     * Any status outside 1 to 3 leaves the status text empty; only a consumed ticket shows its
     * update time, and every other status shows its creation time.
     */
    @Override
    protected void bind(ViewHolder holder, TicketManageData ticket, int position) {
        // 1 未消费，2 已消费，3 已退款
        holder.bind(ticket.title, ticket.price, "券号：" + ticket.num,
                ticket.status == 1 ? "未消费" : ticket.status == 2 ? "已消费" : ticket.status == 3 ? "已退款" : "",
                ticket.status == 2 ? "消费时间：" + ticket.updateDate : "购买时间：" + ticket.createDate);
    }

    /** One item_ticket row; TicketStateAdapter uses it too. */
    static class ViewHolder {
        /**
         * The five views of one item_ticket row, found once when the row is built.
         */
        TextView tvTitle, tvPrice, tvNum, tvStatus, tvDate;

        ViewHolder(View view) {
            tvTitle = (TextView) view.findViewById(R.id.tv_ticket_title);
            tvPrice = (TextView) view.findViewById(R.id.tv_ticket_price);
            tvNum = (TextView) view.findViewById(R.id.tv_ticket_num);
            tvStatus = (TextView) view.findViewById(R.id.tv_ticket_status);
            tvDate = (TextView) view.findViewById(R.id.tv_ticket_date);
        }

        void bind(String title, String price, String num, String status, String date) {
            // The price string is parsed by StringUtils.parseFloat and scaled by 0.01, so 1990
            // prints as ¥19.90.
            tvTitle.setText(title);
            // 价格以分为单位
            tvPrice.setText(String.format("¥%.2f", StringUtils.parseFloat(price) * 0.01));
            tvNum.setText(num);
            tvStatus.setText(status);
            tvDate.setText(date);
        }
    }
}
