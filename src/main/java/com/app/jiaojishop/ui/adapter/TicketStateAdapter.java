/*
 * Lists group-buy campaigns through TicketAdapter's row holder. One expireType value set on the
 * adapter labels every row, so the caller calls setExpireType for the tab before the list is
 * bound.
 */
package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.View;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.TicketStateData;

import java.util.List;

/**
 * 团购活动列表：名称、价格、起止时间；expireType 2 为进行中，4 为已结束
 */
public class TicketStateAdapter extends ListBaseAdapter<TicketStateData, TicketAdapter.ViewHolder> {
    /**
     * Any value other than 4, including the default 2, shows 进行中.
     */
    private int expireType = 2;

    public TicketStateAdapter(Context context, List<TicketStateData> groupons) {
        super(context, groupons, R.layout.item_ticket);
    }

    /**
     * Only stores the value; rows pick it up when they are next bound.
     */
    public void setExpireType(int expireType) {
        this.expireType = expireType;
    }

    @Override
    protected TicketAdapter.ViewHolder createHolder(View row) {
        return new TicketAdapter.ViewHolder(row);
    }

    /** 开始时间在券号的位置，结束时间在日期的位置 */
    @Override
    protected void bind(TicketAdapter.ViewHolder holder, TicketStateData groupon, int position) {
        holder.bind(groupon.title, groupon.price, "开始时间：" + groupon.beginDate,
                expireType == 4 ? "已结束" : "进行中", "结束时间：" + groupon.endDate);
    }
}
