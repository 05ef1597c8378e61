package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.OrderDetData;

import java.util.List;

/**
 * 订单详情中的商品明细：名称、数量、小计
 */
public class OrderGoodsAdapter extends BaseAdapter {
    private Context context;
    private List<OrderDetData.GoodsEntity> goods;

    public OrderGoodsAdapter(Context context, List<OrderDetData.GoodsEntity> goods) {
        this.context = context;
        this.goods = goods;
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_goods, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderDetData.GoodsEntity good = goods.get(position);
        holder.tvName.setText(good.goodName);
        holder.tvCount.setText(String.format("X%d", good.goodCount));
        // 小计 = 数量 × 单价，与打印小票一致
        holder.tvPrice.setText(String.format("¥%.2f", good.goodCount * good.goodPrice));
        return convertView;
    }

    static class ViewHolder {
        TextView tvName, tvCount, tvPrice;

        ViewHolder(View view) {
            tvName = (TextView) view.findViewById(R.id.tv_good_name);
            tvCount = (TextView) view.findViewById(R.id.tv_good_count);
            tvPrice = (TextView) view.findViewById(R.id.tv_good_price);
        }
    }
}
