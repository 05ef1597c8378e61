/*
 * Binds nearby AMap points of interest through ListBaseAdapter using item_map_poi rows. Each row
 * shows the point's title and its snippet, which is used as the detailed address line.
 */
package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.app.jiaojishop.R;

import java.util.ArrayList;

/**
 * 地图中心附近的地点：名称和详细地址
 */
public class MapListAdapter extends ListBaseAdapter<PoiItem, MapListAdapter.ViewHolder> {

    public MapListAdapter(Context context, ArrayList<PoiItem> pois) {
        super(context, pois, R.layout.item_map_poi);
    }

    @Override
    protected ViewHolder createHolder(View row) {
        return new ViewHolder(row);
    }

    @Override
    protected void bind(ViewHolder holder, PoiItem poi, int position) {
        // Both values are shown exactly as PoiItem returns them, with no fallback text.
        holder.tvTitle.setText(poi.getTitle());
        holder.tvSnippet.setText(poi.getSnippet());
    }

    static class ViewHolder {
        TextView tvTitle, tvSnippet;

        ViewHolder(View view) {
            tvTitle = (TextView) view.findViewById(R.id.tv_poi_title);
            tvSnippet = (TextView) view.findViewById(R.id.tv_poi_snippet);
        }
    }
}
