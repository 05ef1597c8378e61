package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.ShopCommentData;

import java.util.List;

/**
 * 差评消息列表，行内容与店铺评价列表相同，点击行进入详情（由列表的点击监听处理）
 */
public class BadCommentListAdapter extends BaseAdapter {
    private Context context;
    private List<ShopCommentData.Entity> comments;

    public BadCommentListAdapter(Context context, List<ShopCommentData.Entity> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopCommentAdapter.ItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_comment, parent, false);
            holder = new ShopCommentAdapter.ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ShopCommentAdapter.ItemViewHolder) convertView.getTag();
        }
        holder.bind(comments.get(position));
        return convertView;
    }
}
