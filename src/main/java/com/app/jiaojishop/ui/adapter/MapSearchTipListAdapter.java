package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.app.jiaojishop.R;

import java.util.List;

/**
 * 搜索框的输入提示：名称，以及区县和地址
 */
public class MapSearchTipListAdapter extends BaseAdapter {
    private Context context;
    private List<Tip> tips;

    public MapSearchTipListAdapter(Context context, List<Tip> tips) {
        this.context = context;
        this.tips = tips;
    }

    @Override
    public int getCount() {
        return tips.size();
    }

    @Override
    public Object getItem(int position) {
        return tips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_map_tip, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Tip tip = tips.get(position);
        holder.tvName.setText(tip.getName());
        String district = tip.getDistrict() == null ? "" : tip.getDistrict();
        String address = tip.getAddress() == null ? "" : tip.getAddress();
        holder.tvAddress.setText(district + address);
        return convertView;
    }

    static class ViewHolder {
        TextView tvName, tvAddress;

        ViewHolder(View view) {
            tvName = (TextView) view.findViewById(R.id.tv_tip_name);
            tvAddress = (TextView) view.findViewById(R.id.tv_tip_address);
        }
    }
}
