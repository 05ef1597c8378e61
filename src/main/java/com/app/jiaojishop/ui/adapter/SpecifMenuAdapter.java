package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.GoodsBean;

import java.util.List;

/**
 * 规格修改页左侧菜单，一行一个规格；选中行由 ListView 的选中状态高亮
 */
public class SpecifMenuAdapter extends BaseAdapter {
    private Context context;
    private List<GoodsBean.BeenBeanX.BeenBean> specs;

    public SpecifMenuAdapter(Context context, List<GoodsBean.BeenBeanX.BeenBean> specs) {
        this.context = context;
        this.specs = specs;
    }

    @Override
    public int getCount() {
        return specs.size();
    }

    @Override
    public Object getItem(int position) {
        return specs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_specif_menu, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_menu_name)).setText(specs.get(position).name);
        return convertView;
    }
}
