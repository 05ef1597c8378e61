/*
 * Binds the announcement list through ListBaseAdapter using item_anno rows. Each row shows the
 * item's title and date text exactly as the AnnoListData fields hold them, with no formatting.
 */
package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.AnnoListData;

import java.util.List;

/**
 * 公告列表：标题和发布时间
 */
public class AnnoListAdapter extends ListBaseAdapter<AnnoListData, AnnoListAdapter.ViewHolder> {

    public AnnoListAdapter(Context context, List<AnnoListData> annos) {
        super(context, annos, R.layout.item_anno);
    }

    @Override
    protected ViewHolder createHolder(View row) {
        return new ViewHolder(row);
    }

    @Override
    protected void bind(ViewHolder holder, AnnoListData anno, int position) {
        holder.tvTitle.setText(anno.tittle);
        holder.tvDate.setText(anno.addDate);
    }

    static class ViewHolder {
        TextView tvTitle, tvDate;

        /**
         * Both lookups run once, when the row is inflated. Recycled rows reuse them through the
         * view's tag.
         */
        ViewHolder(View view) {
            tvTitle = (TextView) view.findViewById(R.id.tv_anno_title);
            tvDate = (TextView) view.findViewById(R.id.tv_anno_date);
        }
    }
}
