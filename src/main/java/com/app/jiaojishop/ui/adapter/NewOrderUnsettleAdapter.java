/*
 * Binds the unsettled-order summaries through ListBaseAdapter. Each SettleDetData row gets a type
 * label taken from a fixed table, a date range, an order count and the shop income. All text is
 * built with String.format.
 */
package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.SettleDetData;

import java.util.List;

/**
 * 待结订单：订单类型、结算周期、订单数量、金额（元）
 */
public class NewOrderUnsettleAdapter extends ListBaseAdapter<SettleDetData, NewOrderUnsettleAdapter.ViewHolder> {
    /**
     * The index is the order type, so slot 0 is a blank filler and types 1 to 3 map straight to
     * labels.
     */
    private static final String[] TYPES = {"", "外卖订单", "团购订单", "快付订单"};

    public NewOrderUnsettleAdapter(Context context, List<SettleDetData> unsettles) {
        super(context, unsettles, R.layout.item_new_order_unsettle);
    }

    @Override
    protected ViewHolder createHolder(View row) {
        return new ViewHolder(row);
    }

    @Override
    protected void bind(ViewHolder holder, SettleDetData unsettle, int position) {
        // The range check keeps an unknown type from indexing past the table. For example, type 4
        // or 0 shows an empty label.
        holder.tvType.setText(unsettle.type >= 1 && unsettle.type <= 3 ? TYPES[unsettle.type] : "");
        holder.tvDateRange.setText(String.format("结算周期：%s 至 %s", unsettle.beginDate, unsettle.endDate));
        holder.tvCount.setText(String.format("订单数量：%d", unsettle.orderCnt));
        // Income is rounded to two decimals. For example, 12.5 shows as "¥12.50".
        holder.tvPrice.setText(String.format("¥%.2f", unsettle.shopIncome));
    }

    static class ViewHolder {
        TextView tvType, tvDateRange, tvCount, tvPrice;

        ViewHolder(View view) {
            tvType = (TextView) view.findViewById(R.id.tv_unsettle_type);
            tvDateRange = (TextView) view.findViewById(R.id.tv_unsettle_date_range);
            tvCount = (TextView) view.findViewById(R.id.tv_unsettle_count);
            tvPrice = (TextView) view.findViewById(R.id.tv_unsettle_price);
        }
    }
}
