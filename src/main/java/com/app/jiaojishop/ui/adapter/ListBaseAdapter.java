/*
 * Supplies the BaseAdapter plumbing for single-layout lists. A subclass gives a layout id, a way
 * to build its holder from a new row, and a bind step. getView inflates a row or reuses the one
 * handed back, then binds the item at the current position.
 */
package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的公共部分：持有列表；行视图为空时按布局创建并把 holder 存为 tag，否则复用，再由子类绑定这一行
 */
public abstract class ListBaseAdapter<T, H> extends BaseAdapter {
    private final Context context;
    private final List<T> list;
    private final int layout;

    protected ListBaseAdapter(Context context, List<T> list, int layout) {
        this.context = context;
        // The list is kept by reference, not copied. Changes the caller makes to it show after
        // notifyDataSetChanged.
        this.list = list;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        if (convertView == null) {
            // Passing parent with attach=false applies the parent's layout params without
            // attaching the row, because the list view adds the row itself.
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            // The cast holds because every recycled row was inflated by this getView, which set an
            // H as its tag. The adapter uses only one view type.
            holder = (H) convertView.getTag();
        }
        bind(holder, list.get(position), position);
        return convertView;
    }

    /** Finds the row's views once, when the row is inflated. */
    protected abstract H createHolder(View row);

    protected abstract void bind(H holder, T item, int position);
}
