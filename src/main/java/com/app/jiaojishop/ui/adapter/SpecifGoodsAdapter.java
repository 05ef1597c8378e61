/*
 * Backs the right pane of the spec editor with the sticky-header SectioningAdapter. Each spec is
 * one section, with a header row carrying its name and one item row holding four input fields.
 * Rows bind read-only; the modify button unlocks them, and both buttons pass the holder, section
 * and item index to OnGoodsClickListener. Field text is never written back to the specs list here,
 * so the listener reads the edited values from the holder.
 */
package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.GoodsBean;

import org.zakariya.stickyheaders.SectioningAdapter;

import java.util.List;

/**
 * 规格修改页右侧：每个规格一节，吸顶标题为规格名，内容为库存、原价、限购、优惠价。
 * 点"修改"后可编辑，点"提交"由页面校验并保存。
 */
public class SpecifGoodsAdapter extends SectioningAdapter {
    private List<GoodsBean.BeenBeanX.BeenBean> specs;
    private Context context;
    private OnGoodsClickListener mOnGoodsClickListener;

    public interface OnGoodsClickListener {
        void onItemModifyClick(ItemViewHolder holder, int section, int pos);

        void onItemSubmitClick(ItemViewHolder holder, int section, int pos);
    }

    public SpecifGoodsAdapter(List<GoodsBean.BeenBeanX.BeenBean> specs, Context context) {
        this.specs = specs;
        this.context = context;
    }

    public void setmOnGoodsClickListener(OnGoodsClickListener mOnGoodsClickListener) {
        this.mOnGoodsClickListener = mOnGoodsClickListener;
    }

    @Override
    public int getNumberOfSections() {
        // One section per spec, so an empty list shows nothing and the section index is the index
        // into specs.
        return specs.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        // A single item per section, so the itemIndex passed to the listener is always 0.
        return 1;
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    @Override
    public SectioningAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_specif_header, parent, false));
    }

    @Override
    public SectioningAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_specif_goods, parent, false));
    }

    /**
     * The cast holds because onCreateHeaderViewHolder builds only this class's HeaderViewHolder.
     */
    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
        ((HeaderViewHolder) viewHolder).tvName.setText(specs.get(sectionIndex).name);
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, final int sectionIndex, final int itemIndex, int itemUserType) {
        final ItemViewHolder holder = (ItemViewHolder) viewHolder;
        GoodsBean.BeenBeanX.BeenBean spec = specs.get(sectionIndex);
        holder.etAllcount.setText(spec.allCount);
        holder.etPrice.setText(spec.price);
        holder.etLimitcount.setText(spec.limitCount);
        holder.etPricediscount.setText(spec.priceDiscount);
        // Every bind resets the fields to read-only and refills them, so a recycled holder left in
        // edit mode, or an unsubmitted edit, does not carry over to another spec.
        holder.setEditable(false);
        holder.btnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are unlocked before the callback so the listener sees them editable,
                // and focus goes to the stock field first.
                holder.setEditable(true);
                holder.etAllcount.requestFocus();
                if (mOnGoodsClickListener != null) {
                    mOnGoodsClickListener.onItemModifyClick(holder, sectionIndex, itemIndex);
                }
            }
        });
        holder.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is locked again here; the fields stay editable until the row is bound
                // again.
                if (mOnGoodsClickListener != null) {
                    mOnGoodsClickListener.onItemSubmitClick(holder, sectionIndex, itemIndex);
                }
            }
        });
    }

    public static class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView tvName;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_header_name);
        }
    }

    public static class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        /**
         * Public so the listener can read the edited values straight from the holder.
         */
        public EditText etAllcount, etPrice, etLimitcount, etPricediscount;
        public Button btnModify, btnSubmit;

        public ItemViewHolder(View itemView) {
            super(itemView);
            etAllcount = (EditText) itemView.findViewById(R.id.et_allcount);
            etPrice = (EditText) itemView.findViewById(R.id.et_price);
            etLimitcount = (EditText) itemView.findViewById(R.id.et_limitcount);
            etPricediscount = (EditText) itemView.findViewById(R.id.et_pricediscount);
            btnModify = (Button) itemView.findViewById(R.id.btn_modify);
            btnSubmit = (Button) itemView.findViewById(R.id.btn_submit);
        }

        /**
         * Enables or disables the four inputs together; the buttons stay enabled either way.
         */
        void setEditable(boolean editable) {
            etAllcount.setEnabled(editable);
            etPrice.setEnabled(editable);
            etLimitcount.setEnabled(editable);
            etPricediscount.setEnabled(editable);
        }
    }
}
