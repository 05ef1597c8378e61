/*
 * Fills the left spec menu, one item_specif_menu row per spec. The holder is the tv_menu_name
 * TextView itself, so createHolder only finds it and bind sets the spec name.
 */
package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.GoodsBean;

import java.util.List;

/**
 * 规格修改页左侧菜单，一行一个规格；选中行由 ListView 的选中状态高亮
 */
public class SpecifMenuAdapter extends ListBaseAdapter<GoodsBean.BeenBeanX.BeenBean, TextView> {

    public SpecifMenuAdapter(Context context, List<GoodsBean.BeenBeanX.BeenBean> specs) {
        super(context, specs, R.layout.item_specif_menu);
    }

    @Override
    protected TextView createHolder(View row) {
        return (TextView) row.findViewById(R.id.tv_menu_name);
    }

    @Override
    protected void bind(TextView tvName, GoodsBean.BeenBeanX.BeenBean spec, int position) {
        tvName.setText(spec.name);
    }
}
