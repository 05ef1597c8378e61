/*
 * Lists settlement messages, each one step of a settlement. bind turns the numeric status and
 * order type into labels, trims the cycle dates to their day part, and wires the detail button to
 * the listener set through setOnDealOrderClickListener.
 */
package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.SettleCycleData;

import java.util.List;

/**
 * 结算消息：每条是一次结算的一个步骤，可查看结算详情
 */
public class SettleMesListAdapter extends ListBaseAdapter<SettleCycleData, SettleMesListAdapter.ViewHolder> {
    /**
     * Read when the detail button is clicked, not when the row is bound, so a listener set after
     * binding still gets clicks; while it is null, clicks do nothing.
     */
    private OnDealOrderClickListener onDealOrderClickListener;

    public interface OnDealOrderClickListener {
        void onDetClick(ViewHolder holder, int position);
    }

    public SettleMesListAdapter(Context context, List<SettleCycleData> settles) {
        super(context, settles, R.layout.item_settle_mes);
    }

    public void setOnDealOrderClickListener(OnDealOrderClickListener onDealOrderClickListener) {
        this.onDealOrderClickListener = onDealOrderClickListener;
    }

    @Override
    protected ViewHolder createHolder(View row) {
        return new ViewHolder(row);
    }

    @Override
    protected void bind(final ViewHolder holder, SettleCycleData settle, final int position) {
        // Status values other than 1 to 4 fall back to the generic 结算消息 label.
        holder.tvStatus.setText(statusText(settle.status));
        holder.tvDate.setText(settle.addDate);
        // Type 2 is group buying and 3 is quick pay; every other value, including 1 or 0, is shown
        // as a takeaway order.
        holder.tvType.setText(settle.type == 2 ? "团购订单" : settle.type == 3 ? "快付订单" : "外卖订单");
        // A value holding a day, a space and a time keeps only the text before its first space, so
        // the range reads as two days.
        holder.tvRange.setText(String.format("结算周期：%s 至 %s", day(settle.beginDate), day(settle.endDate)));
        holder.tvIncome.setText(String.format("¥%.2f", settle.shopIncome));
        holder.tvDet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDealOrderClickListener != null) {
                    // Passes the position captured when this row was bound, together with the
                    // holder, for looking up the matching SettleCycleData.
                    onDealOrderClickListener.onDetClick(holder, position);
                }
            }
        });
    }

    // 步骤状态：1 已提交，2 处理中，3 被驳回，4 已完成
    private static String statusText(int status) {
        switch (status) {
            case 1:
                return "结算申请已提交";
            case 2:
                return "结算处理中";
            case 3:
                return "结算申请被驳回";
            case 4:
                return "结算已完成";
            default:
                return "结算消息";
        }
    }

    // 只取日期部分
    private static String day(String date) {
        return date == null ? "" : date.split(" ")[0];
    }

    public static class ViewHolder {
        public TextView tvStatus, tvDate, tvType, tvRange, tvIncome, tvDet;

        ViewHolder(View view) {
            tvStatus = (TextView) view.findViewById(R.id.tv_settle_status);
            tvDate = (TextView) view.findViewById(R.id.tv_settle_date);
            tvType = (TextView) view.findViewById(R.id.tv_settle_type);
            tvRange = (TextView) view.findViewById(R.id.tv_settle_range);
            tvIncome = (TextView) view.findViewById(R.id.tv_settle_income);
            tvDet = (TextView) view.findViewById(R.id.tv_settle_det);
        }
    }
}
