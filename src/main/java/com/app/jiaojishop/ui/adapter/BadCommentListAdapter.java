/*
 * Shows bad-review messages by reusing ShopCommentAdapter's row holder and layout. Rows therefore
 * look the same as the shop review list, and all binding is done by that holder.
 */
package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.View;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.ShopCommentData;

import java.util.List;

/**
 * 差评消息列表，行内容与店铺评价列表相同，点击行进入详情（由列表的点击监听处理）
 */
public class BadCommentListAdapter extends ListBaseAdapter<ShopCommentData.Entity, ShopCommentAdapter.ItemViewHolder> {

    public BadCommentListAdapter(Context context, List<ShopCommentData.Entity> comments) {
        super(context, comments, R.layout.item_shop_comment);
    }

    @Override
    protected ShopCommentAdapter.ItemViewHolder createHolder(View row) {
        // The holder comes from ShopCommentAdapter, so item_shop_comment must keep the view ids
        // that holder looks up.
        return new ShopCommentAdapter.ItemViewHolder(row);
    }

    @Override
    protected void bind(ShopCommentAdapter.ItemViewHolder holder, ShopCommentData.Entity comment, int position) {
        holder.bind(comment);
    }
}
