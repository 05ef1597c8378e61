package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.app.jiaojishop.R;

import java.util.ArrayList;

/**
 * 地图中心附近的地点：名称和详细地址
 */
public class MapListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PoiItem> pois;

    public MapListAdapter(Context context, ArrayList<PoiItem> pois) {
        this.context = context;
        this.pois = pois;
    }

    @Override
    public int getCount() {
        return pois.size();
    }

    @Override
    public Object getItem(int position) {
        return pois.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_map_poi, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PoiItem poi = pois.get(position);
        holder.tvTitle.setText(poi.getTitle());
        holder.tvSnippet.setText(poi.getSnippet());
        return convertView;
    }

    static class ViewHolder {
        TextView tvTitle, tvSnippet;

        ViewHolder(View view) {
            tvTitle = (TextView) view.findViewById(R.id.tv_poi_title);
            tvSnippet = (TextView) view.findViewById(R.id.tv_poi_snippet);
        }
    }
}
