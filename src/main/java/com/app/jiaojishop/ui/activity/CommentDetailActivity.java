/*
 * Shows one shop comment with its replies in a single scrolling list and lets a logged-in user
 * post a new reply. onCreate takes the comment from the launching intent and the user from
 * SpUtils, copies the comment's replies into the shared replies list, and hands the comment to
 * ReplyAdapter. The adapter puts the comment itself at position 0 and the replies after it, so
 * each reply sits at its list index plus one. Posting runs reply(), then the reply request, then
 * addReply() with the returned id, which fetches the stored reply, appends it and refreshes the
 * list. ImageAdapter shows the comment's photos in a three-column grid and opens a tapped photo in
 * ShowCommentImageActivity.
 */
package com.app.jiaojishop.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.Reply;
import com.app.jiaojishop.bean.RequestReplyComment;
import com.app.jiaojishop.bean.ShopCommentData;
import com.app.jiaojishop.bean.UserInfoData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.utils.SpUtils;
import com.app.jiaojishop.utils.UIUtils;
import com.app.jiaojishop.view.TagContainerLayout;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class CommentDetailActivity extends AppCompatActivity {

    private EditText etReply;
    private TextView tvReply;
    private LinearLayout llReply;
    private int currentPage = 0;
    private RecyclerView recyclerView;
    private ReplyAdapter adapter;
    private ImageButton ibBack;
    private TextView tvTitle;
    /**
     * Set once in onCreate from whether a stored user was found, and not updated while the screen
     * is open.
     */
    private boolean islogin;

    /**
     * Shared with ReplyAdapter, which reads it directly; list index i is drawn at adapter position
     * i + 1.
     */
    private List<Reply> replies = new ArrayList<>();
    /**
     * Set and cleared inside the same success callback, so it is only true during that callback.
     */
    private boolean isInputComplete;
    private Reply reply;
    private UserInfoData userData;
    private ShopCommentData.Entity comment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_detail_layout);
        // The launching intent must carry a Serializable "comment" extra whose reply list is
        // non-null, because both are used right away.
        comment = (ShopCommentData.Entity) getIntent().getSerializableExtra("comment");
        userData = (UserInfoData) SpUtils.getBean("userInfo");
        islogin = userData != null;
        // Replies are copied here, and new replies are appended only to this list, not to the
        // comment object.
        replies.addAll(comment.getReplies());
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        tvTitle.setText("评论详情");
        ibBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        llReply = (LinearLayout)findViewById(R.id.ll_reply);
        etReply = (EditText) findViewById(R.id.et_reply);
        tvReply = (TextView) findViewById(R.id.bt_reply);
        tvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.comment_detail_rv);
        // The two-argument constructor is needed because onCreateViewHolder inflates layouts from
        // the stored context.
        adapter = new ReplyAdapter(comment, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        llReply.setVisibility(View.VISIBLE);
    }

    /**
     * Checks run in order: not logged in first, then empty input. Only an exactly empty string is
     * rejected, so whitespace-only text is sent.
     */
    private void reply() {
        if(userData == null){
            Toast.makeText(CommentDetailActivity.this, "请先登录", Toast.LENGTH_LONG).show();
        }else if(etReply.getText().toString().equals("")){
            Toast.makeText(CommentDetailActivity.this, "请输入回复内容", Toast.LENGTH_LONG).show();
        }else{
            RequestReplyComment replyComment = new RequestReplyComment();
            replyComment.setCommentId(comment.getId()+"");
            replyComment.setContent(etReply.getText().toString());
            // The avatar URL is the user's server base joined directly to the icon path.
            replyComment.setUserAvatar(userData.iconServerUrl + userData.iconPathUrl);
            replyComment.setUserName(userData.name);
            replyComment.setUserNum(userData.id);
            // User type 2 is the value the adapter renders with the merchant suffix.
            replyComment.setUserType(2);
            // The progress dialog opened here is dismissed in whichever callback ends the request
            // chain.
            UIUtils.showPdialog(this);
            JRequest.getCommentApi().getMrc(replyComment).enqueue(new RetrofitCallback<BaseData<String>>(this){
                @Override
                public void onSuccess(Response<BaseData<String>> response) {
                    UIUtils.dismissPdialog();
                    // The input is cleared as soon as the post succeeds, before the follow-up
                    // fetch finishes.
                    etReply.setText("");
                    // The post answers with only the new reply's id in data; the full reply is
                    // loaded separately.
                    addReply(response.body().data);
                }

                @Override
                public void onError(String message) {
                    UIUtils.dismissPdialog();
                }
            });
        }
    }

    /**
     * Loads the stored reply by id so the row shows the server's fields, such as its time, instead
     * of values built locally.
     */
    private void addReply(String replyId) {
        JRequest.getCommentApi().getReply(replyId).enqueue(new RetrofitCallback<BaseData<Reply>>(this) {
            @Override
            public void onSuccess(Response<BaseData<Reply>> response) {
                UIUtils.dismissPdialog();
                isInputComplete = true;
                replies.add(response.body().data);
                adapter.notifyDataSetChanged();
                if(isInputComplete){
                    // The header takes position 0, so the last reply is at adapter position
                    // replies.size(). With 4 replies after the add, the new one is at list index 3
                    // and adapter position 4.
                    recyclerView.scrollToPosition(replies.size());
                    isInputComplete = false;
                }
            }

            @Override
            public void onError(String message) {
                UIUtils.dismissPdialog();
            }
        });
    }

    // Masks words wrapped in red spans and strips leftover closing tags
    public static String wordsResolve(String str) {
        // Null or empty input gives null. For "a<span style='color:#FF0000'>bad</span>b</span>"
        // the first replace gives "a***b</span>" and the second gives "a***b". The lookahead stops
        // a match from running past its own closing tag, so two red spans become two separate
        // "***".
        return TextUtils.isEmpty(str) ? null :
                str.replaceAll("<span style='color:#FF0000'>((?!</span>).)*</span>", "***").replaceAll("</span>","");
    }

    /**
     * Uses two view types: the comment header at position 0 and reply rows at every later
     * position.
     */
    private class ReplyAdapter extends RecyclerView.Adapter{


        private ShopCommentData.Entity comment;
        private Context context;

        public ReplyAdapter(ShopCommentData.Entity comment, Context context){
            this.comment = comment;
            this.context = context;

        }
        /**
         * Leaves context unset; onCreateViewHolder inflates from context, so onCreate uses the
         * two-argument form.
         */
        public ReplyAdapter(ShopCommentData.Entity comment){
            this.comment = comment;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // viewType comes from getItemViewType: 0 for the header, anything else for a reply
            // row.
            if(viewType == 0){
                View view = LayoutInflater.from(context).inflate(R.layout.comment_detail_content, parent, false);
                holder =new HeaderViewHolder(view);
            }else{
                View view = LayoutInflater.from(context).inflate(R.layout.comment_reply_item, parent, false);
                holder = new ReplyViewHolder(view);
            }
            return holder;
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(position <= 0){
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                // The photo grid is set up only when the comment has images; otherwise the inner
                // list is given no adapter.
                if(comment.getImages() != null && comment.getImages().size()>0 ){
                    RecyclerView.LayoutManager layoutManager = new GridLayoutManager(CommentDetailActivity.this, 3);
                    layoutManager.offsetChildrenHorizontal(1);
                    layoutManager.offsetChildrenVertical(1);
                    headerHolder.imgs.setLayoutManager(layoutManager);
                    headerHolder.imgs.setAdapter(new ImageAdapter(comment.getImages()));
                }
                // Scores are halved for the star bar; for example, 7 shows as 3.5 stars.
                headerHolder.ratingBar.setRating((float)comment.getScore()/2);
                headerHolder.content.setText(wordsResolve(comment.getContent()));
                String userName = comment.getUserName();
                // An unnamed comment shows "我" when its userId equals the logged-in user's id;
                // every other case gets the generic label.
                if(userName == null || userName.isEmpty()){
                    headerHolder.commentUser.setText("脚急用户");
                    if(islogin && userData != null){
                        if(comment.getUserId().equals(userData.id)){
                            headerHolder.commentUser.setText("我");
                        }else{
                            headerHolder.commentUser.setText("脚急用户");
                        }
                    }else{
                        headerHolder.commentUser.setText("脚急用户");
                    }
                }else {
                    headerHolder.commentUser.setText(comment.getUserName());
                }
                headerHolder.time.setText(comment.getDate());
                Glide.with(CommentDetailActivity.this)
                        .load(comment.getUserAvatar())
                        .placeholder(R.drawable.icon_head_default)
                        .centerCrop()
                        .into(headerHolder.avatar);
                // Tags arrive as one comma-separated string; for example, "fast,tasty" becomes two
                // tags. With no tags the container is hidden, so a recycled header does not keep
                // old tags.
                if(comment.tags != null && !comment.tags.isEmpty()) {
                    String[] tags = comment.tags.split(",");
                    headerHolder.tagContainer.setVisibility(View.VISIBLE);
                    headerHolder.tagContainer.setTags(tags);
                }else{
                    headerHolder.tagContainer.setVisibility(View.GONE);
                }
            }else{
                // Shifts past the header: adapter position 1 reads replies[0].
                Reply reply = replies.get(position-1);
               if(reply != null){
                   ReplyViewHolder viewHolder = (ReplyViewHolder) holder;
                   viewHolder.rContent.setText(wordsResolve(reply.getContent()));
                   // The name is chosen in this order: the reply's own name (with "(商家)" added for
                   // user type 2), then "我" if userNum or userId matches the logged-in user, then
                   // the generic label.
                   if(reply.getUserName() != null && !reply.getUserName().isEmpty()){
                       if(reply.getUserType() == 2){
                           viewHolder.uName.setText(reply.getUserName()+"(商家)");
                       }else{
                           viewHolder.uName.setText(reply.getUserName());
                       }
                   }else if(islogin && userData != null){
                       if(reply.userNum != null && reply.userNum.equals(userData.id)){
                           viewHolder.uName.setText("我");
                       }else {
                           if(reply.userId != null && reply.userId.equals(userData.id)){
                               viewHolder.uName.setText("我");
                           }else{
                               viewHolder.uName.setText("脚急用户");
                           }
                       }
                   }else{
                       viewHolder.uName.setText("脚急用户");
                   }
                   // Replies without a time value fall back to their dateFormat field.
                   if(reply.getTime() == null){
                       viewHolder.time.setText(reply.dateFormat);
                   }else{
                       viewHolder.time.setText(reply.getTime());
                   }
                   Glide.with(CommentDetailActivity.this)
                           .load(reply.getUserAvatar())
                           .placeholder(R.drawable.icon_head_default)
                           .centerCrop()
                           .into(viewHolder.ivHead);
                   // Only the last reply has position equal to replies.size(), so only it shows
                   // the footer. The else branch hides the footer on recycled rows.
                   if(replies.size() == position){
                       viewHolder.llFooter.setVisibility(View.VISIBLE);
                   }else{
                       viewHolder.llFooter.setVisibility(View.GONE);
                   }

               }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Must agree with onCreateViewHolder and onBindViewHolder, which both treat position 0
            // as the header.
            if(position == 0){
                return 0;
            }else{
                return 1;
            }
        }

        @Override
        public int getItemCount() {
            // One header row plus one row per reply; for example, 3 replies give 4 rows. With no
            // comment only the header slot is counted.
            return (comment != null && replies != null)?1+replies.size():1;
        }

    }

    /**
     * Holds the views of the comment_detail_content layout used for the position-0 row.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder{
        public RecyclerView imgs;
        public ImageView avatar;
        public TextView content;
        public AppCompatRatingBar ratingBar;
        public TextView time;
        public TextView commentUser;
        public TagContainerLayout tagContainer;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            imgs = (RecyclerView) itemView.findViewById(R.id.comment_detail_images);
            avatar =(ImageView) itemView.findViewById(R.id.user_avatar);
            content = (TextView) itemView.findViewById(R.id.comment_content);
            ratingBar = (AppCompatRatingBar) itemView.findViewById(R.id.comment_rating_bar);
            time = (TextView) itemView.findViewById(R.id.comment_time);
            commentUser = (TextView) itemView.findViewById(R.id.comment_user);
            tagContainer = (TagContainerLayout) itemView.findViewById(R.id.tag_container);
        }
    }


    /**
     * Holds the views of one comment_reply_item row; llFooter is shown only on the last reply.
     */
    private class ReplyViewHolder extends RecyclerView.ViewHolder{
        public View root;
        public TextView uName;
        public TextView rContent;
        public TextView time;
        public ImageView ivHead;
        public LinearLayout llFooter;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            uName = (TextView) itemView.findViewById(R.id.tv_uname);
            rContent = (TextView) itemView.findViewById(R.id.tv_r_content);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            ivHead = (ImageView) itemView.findViewById(R.id.iv_head);
            llFooter = (LinearLayout) itemView.findViewById(R.id.ll_footer);
        }
    }
    /**
     * Builds each photo cell in code as an ImageView that fills the grid column and is 85dp tall.
     */
    class ImageAdapter extends RecyclerView.Adapter{
        private List<String> imgAddresses;
        public ImageAdapter(List<String> imgaddresses){
            this.imgAddresses = imgaddresses;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(CommentDetailActivity.this);
            // Height is converted from 85dp to pixels so cells keep the same size across screen
            // densities.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(85));
            imageView.setLayoutParams(params);
            imageView.setPadding(1, 1, 1, 1);
            return new ViewHolder(imageView);
        }
        private void showImages(int position, List<String> images){
            Intent intent = new Intent(CommentDetailActivity.this, ShowCommentImageActivity.class);
            intent.putExtra("index", position);
            // The cast requires the image list to be an ArrayList at runtime; the full list and
            // the tapped index are passed so the viewer opens at that photo.
            intent.putStringArrayListExtra("list", (ArrayList<String>) images);
            startActivity(intent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder viewHoder = (ViewHolder) holder;
            Glide.with(CommentDetailActivity.this).load(imgAddresses.get(position)).centerCrop().into(viewHoder.imageView);
            viewHoder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when the cell was bound, which is the index of
                    // the photo loaded into this cell.
                    showImages(position, imgAddresses);
                }
            });
        }

        @Override
        public int getItemCount() {
            return imgAddresses.size();
        }
        /**
         * The item view is the ImageView itself, so no lookup by id is needed.
         */
        class ViewHolder extends RecyclerView.ViewHolder{
            public ImageView imageView;
            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView;
            }
        }
    }
}
