package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.AnnoListData;

import java.util.List;

/**
 * 公告列表：标题和发布时间
 */
public class AnnoListAdapter extends BaseAdapter {
    private Context context;
    private List<AnnoListData> annos;

    public AnnoListAdapter(Context context, List<AnnoListData> annos) {
        this.context = context;
        this.annos = annos;
    }

    @Override
    public int getCount() {
        return annos.size();
    }

    @Override
    public Object getItem(int position) {
        return annos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_anno, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AnnoListData anno = annos.get(position);
        holder.tvTitle.setText(anno.tittle);
        holder.tvDate.setText(anno.addDate);
        return convertView;
    }

    static class ViewHolder {
        TextView tvTitle, tvDate;

        ViewHolder(View view) {
            tvTitle = (TextView) view.findViewById(R.id.tv_anno_title);
            tvDate = (TextView) view.findViewById(R.id.tv_anno_date);
        }
    }
}
