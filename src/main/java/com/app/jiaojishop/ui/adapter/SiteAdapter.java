/*
 * Lists sites in the order given, so the list is expected to be sorted by fullNamePinYin. bind
 * shows a letter header only where that letter differs from the previous row, and
 * getLetterPosition returns the first matching row for index jumps.
 */
package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.SiteEntity;
import com.zhy.base.adapter.recyclerview.OnItemClickListener;

import java.util.ArrayList;

/**
 * 站点列表，按拼音首字母分组；每组第一行显示字母
 */
public class SiteAdapter extends RecyclerView.Adapter<SiteAdapter.ViewHolder> {
    private Context context;
    private int layoutId;
    private ArrayList<SiteEntity> datas;
    private OnItemClickListener onItemClickListener;

    public SiteAdapter(Context context, int layoutId, ArrayList<SiteEntity> datas) {
        this.context = context;
        this.layoutId = layoutId;
        this.datas = datas;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Only swaps the list reference; no notify call is made, so the caller refreshes the view
     * afterwards.
     */
    public void setDatas(ArrayList<SiteEntity> datas) {
        this.datas = datas;
    }

    /**
     * 第一个首字母为 letter 的位置，没有则返回 -1
     */
    public int getLetterPosition(String letter) {
        for (int i = 0; i < datas.size(); i++) {
            // Matches the whole fullNamePinYin exactly, so with rows A, A, B the letter B returns
            // 2 and C returns -1.
            if (letter.equals(datas.get(i).fullNamePinYin)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SiteEntity site = datas.get(position);
        String letter = site.fullNamePinYin;
        // For letters A, A, B the header shows on rows 0 and 2; a row with a null letter always
        // shows its header.
        boolean first = position == 0 || letter == null || !letter.equals(datas.get(position - 1).fullNamePinYin);
        holder.tvLetter.setVisibility(first ? View.VISIBLE : View.GONE);
        holder.tvLetter.setText(letter);
        holder.tvName.setText(site.fullName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time and the item is taken from the current list,
                // so a click after setDatas or after a move reports the right site; NO_POSITION
                // clicks are dropped.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick((ViewGroup) v.getParent(), v, datas.get(pos), pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvLetter, tvName;

        ViewHolder(View view) {
            super(view);
            tvLetter = (TextView) view.findViewById(R.id.tv_letter);
            tvName = (TextView) view.findViewById(R.id.tv_site_name);
        }
    }
}
