/*
 * Binds new quick-pay orders through ListBaseAdapter. The row text is filled by the shared nested
 * ViewHolder. The adapter adds a visible "查看" (view) button that reports the row's holder and
 * position to an optional listener. The listener can be set or replaced at any time, because it is
 * read when the button is tapped, not when the row is bound.
 */
package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.QulickPayData;
import com.app.jiaojishop.utils.StringUtils;

import java.util.List;

/**
 * 新快付订单列表，每行有"查看"按钮
 */
public class NewqulickListAdapter extends ListBaseAdapter<QulickPayData, NewqulickListAdapter.ViewHolder> {
    /**
     * This may stay null. Taps are then ignored.
     */
    private OnDealOrderClickListener onDealOrderClickListener;

    public interface OnDealOrderClickListener {
        void onLookClick(ViewHolder holder, int position);
    }

    public NewqulickListAdapter(Context context, List<QulickPayData> orders) {
        super(context, orders, R.layout.item_quickly_pay);
    }

    public void setOnDealOrderClickListener(OnDealOrderClickListener onDealOrderClickListener) {
        this.onDealOrderClickListener = onDealOrderClickListener;
    }

    @Override
    protected ViewHolder createHolder(View row) {
        return new ViewHolder(row);
    }

    @Override
    protected void bind(final ViewHolder holder, QulickPayData order, final int position) {
        holder.bind(order);
        // The button is made visible here because the same ViewHolder is also used for rows that
        // do not show it.
        holder.btnLook.setVisibility(View.VISIBLE);
        // A new listener is set on every bind, since recycled rows would otherwise report the
        // position they were first bound to.
        holder.btnLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDealOrderClickListener != null) {
                    // position is the one captured at bind time. If the list changes without a
                    // rebind, it can point at a different item.
                    onDealOrderClickListener.onLookClick(holder, position);
                }
            }
        });
    }

    /** One quick-pay row; QuicklyPayAdapter uses it too (without the button). */
    public static class ViewHolder {
        public TextView tvNum, tvTime, tvState, tvIncome, tvRealPay;
        public Button btnLook;

        public ViewHolder(View view) {
            tvNum = (TextView) view.findViewById(R.id.tv_qulick_num);
            tvTime = (TextView) view.findViewById(R.id.tv_qulick_time);
            tvState = (TextView) view.findViewById(R.id.tv_qulick_state);
            tvIncome = (TextView) view.findViewById(R.id.tv_qulick_income);
            tvRealPay = (TextView) view.findViewById(R.id.tv_qulick_realpay);
            btnLook = (Button) view.findViewById(R.id.btn_look);
        }

        void bind(QulickPayData order) {
            tvNum.setText("订单号：" + order.orderNum);
            tvTime.setText(order.createDate);
            // 1 未支付，2 已支付
            tvState.setText(order.quickPayOrderType == 1 ? "未支付" : order.quickPayOrderType == 2 ? "已支付" : "");
            // income is already in yuan and is rounded to two places. For example, "8.3" shows as
            // "收入：¥8.30".
            tvIncome.setText(String.format("收入：¥%.2f", StringUtils.parseFloat(order.income)));
            // 实付金额以分为单位
            tvRealPay.setText(String.format("实付：¥%.2f", StringUtils.parseDouble(order.realPayPrice) * 0.01));
        }
    }
}
