/*
 * Binds AMap input tips for the search box through ListBaseAdapter. Each row shows the tip's name
 * on one line. A second line joins the district and the address into one string.
 */
package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.app.jiaojishop.R;

import java.util.List;

/**
 * 搜索框的输入提示：名称，以及区县和地址
 */
public class MapSearchTipListAdapter extends ListBaseAdapter<Tip, MapSearchTipListAdapter.ViewHolder> {

    public MapSearchTipListAdapter(Context context, List<Tip> tips) {
        super(context, tips, R.layout.item_map_tip);
    }

    @Override
    protected ViewHolder createHolder(View row) {
        return new ViewHolder(row);
    }

    @Override
    protected void bind(ViewHolder holder, Tip tip, int position) {
        holder.tvName.setText(tip.getName());
        // A missing district or address becomes an empty string, so the text never contains
        // "null". For example, district "海淀区" with a null address shows just "海淀区".
        String district = tip.getDistrict() == null ? "" : tip.getDistrict();
        String address = tip.getAddress() == null ? "" : tip.getAddress();
        holder.tvAddress.setText(district + address);
    }

    static class ViewHolder {
        TextView tvName, tvAddress;

        ViewHolder(View view) {
            tvName = (TextView) view.findViewById(R.id.tv_tip_name);
            tvAddress = (TextView) view.findViewById(R.id.tv_tip_address);
        }
    }
}
