/*
 * Shows shop reviews in a RecyclerView. onBindViewHolder takes the entity at the position, lets
 * the nested ItemViewHolder fill the shared content, then sets up the report button from a
 * per-comment flag in SpUtils. The report itself is left to OnCommentItemListener, which gets the
 * holder and the current position. The adapter only reads the flag, so the button changes on a
 * later bind only once the listener side has written it.
 */
package com.app.jiaojishop.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.ShopCommentData;
import com.app.jiaojishop.ui.activity.CommentDetailActivity;
import com.app.jiaojishop.utils.SpUtils;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 店铺评价列表：头像、用户名、时间、评分、标签、内容、图片、回复数；未举报过的评价可举报
 */
public class ShopCommentAdapter extends RecyclerView.Adapter<ShopCommentAdapter.ItemViewHolder> {
    private List<ShopCommentData.Entity> data;
    private Context context;
    private OnCommentItemListener onCommentItemListener;

    public interface OnCommentItemListener {
        void onAddReport(ItemViewHolder viewHolder, int position);
    }

    public ShopCommentAdapter(List<ShopCommentData.Entity> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public void setOnCommentItemListener(OnCommentItemListener onCommentItemListener) {
        this.onCommentItemListener = onCommentItemListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_shop_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        ShopCommentData.Entity comment = data.get(position);
        holder.bind(comment);
        // 举报成功后以评价 id 记录在 SpUtils 中
        boolean reported = SpUtils.getBoolean(String.valueOf(comment.getId()), false);
        // Visibility, text and enabled state are all set on every bind so a recycled holder never
        // keeps the state of the comment it showed before.
        holder.tvReport.setVisibility(View.VISIBLE);
        holder.tvReport.setText(reported ? "已举报" : "举报");
        // A reported comment shows 已举报, and the disabled button ignores taps, so the same comment
        // cannot be reported twice from this list.
        holder.tvReport.setEnabled(!reported);
        holder.tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time instead of using the bound one, since rows
                // may move after binding; NO_POSITION means the row is leaving the list, so the
                // click is dropped.
                int pos = holder.getAdapterPosition();
                if (onCommentItemListener != null && pos != RecyclerView.NO_POSITION) {
                    onCommentItemListener.onAddReport(holder, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /** One comment row; BadCommentListAdapter uses it too (without the report action). */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAvatar;
        TextView tvName, tvDate, tvTags, tvContent, tvReplyCount, tvReport;
        RatingBar ratingBar;
        View llImages;
        /**
         * Three fixed image slots, filled from the first three image URLs.
         */
        ImageView[] ivImages = new ImageView[3];

        public ItemViewHolder(View view) {
            super(view);
            ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
            tvName = (TextView) view.findViewById(R.id.tv_user_name);
            tvDate = (TextView) view.findViewById(R.id.tv_comment_date);
            ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
            tvTags = (TextView) view.findViewById(R.id.tv_comment_tags);
            tvContent = (TextView) view.findViewById(R.id.tv_comment_content);
            llImages = view.findViewById(R.id.ll_images);
            ivImages[0] = (ImageView) view.findViewById(R.id.iv_image1);
            ivImages[1] = (ImageView) view.findViewById(R.id.iv_image2);
            ivImages[2] = (ImageView) view.findViewById(R.id.iv_image3);
            tvReplyCount = (TextView) view.findViewById(R.id.tv_reply_count);
            tvReport = (TextView) view.findViewById(R.id.tv_report);
        }

        void bind(ShopCommentData.Entity comment) {
            Context context = itemView.getContext();
            String userName = comment.getUserName();
            // A null or empty user name shows the default 脚急用户 label.
            tvName.setText(userName == null || userName.isEmpty() ? "脚急用户" : userName);
            tvDate.setText(comment.getDate());
            // 10 分制，星级减半
            ratingBar.setRating(comment.getScore() / 2f);
            boolean hasTags = comment.tags != null && !comment.tags.isEmpty();
            tvTags.setVisibility(hasTags ? View.VISIBLE : View.GONE);
            // Commas become two spaces, so tags "a,b" show as "a  b"; with no tags the view is
            // removed from the layout.
            tvTags.setText(hasTags ? comment.tags.replace(",", "  ") : "");
            // 标红的词与详情页一样显示为 ***
            tvContent.setText(CommentDetailActivity.wordsResolve(comment.getContent()));
            Glide.with(context).load(comment.getUserAvatar()).placeholder(R.drawable.icon_head_default)
                    .centerCrop().into(ivAvatar);
            // 最多显示三张图片
            List<String> images = comment.getImages();
            int count = images == null ? 0 : images.size();
            // With no images the whole strip is gone. Otherwise unused slots turn INVISIBLE and
            // keep their space, so with two images slots 0 and 1 load and slot 2 stays blank.
            llImages.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            for (int i = 0; i < ivImages.length; i++) {
                if (i < count) {
                    ivImages[i].setVisibility(View.VISIBLE);
                    Glide.with(context).load(images.get(i)).centerCrop().into(ivImages[i]);
                } else {
                    ivImages[i].setVisibility(View.INVISIBLE);
                }
            }
            // A null reply list counts as zero and shows 暂无回复; three replies show 3条回复.
            int replies = comment.getReplies() == null ? 0 : comment.getReplies().size();
            tvReplyCount.setText(replies > 0 ? replies + "条回复" : "暂无回复");
        }
    }
}
