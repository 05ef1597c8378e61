/*
 * Retrofit description of the comment endpoints, created by JRequest.getCommentApi; paths are
 * relative to the base URL and every answer comes wrapped in BaseData.
 */
package com.app.jiaojishop.http;

import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.CommentCntData;
import com.app.jiaojishop.bean.Reply;
import com.app.jiaojishop.bean.ReportBean;
import com.app.jiaojishop.bean.RequestReplyComment;
import com.app.jiaojishop.bean.ShopCommentData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Comment service. getCommentmcl: scoreFilter 0 all, 1 good, 2 mid, 3 bad; imageOnly 0/1;
 * commentType 0-3; the second argument (always 0 from the app) is sent as "kind".
 */
public interface CommentApi {
    @GET("comment/list") Call<BaseData<ShopCommentData>> getCommentmcl(@Query("page") int page, @Query("kind") int kind, @Query("merchantId") String merchantId, @Query("scoreFilter") int scoreFilter, @Query("imageOnly") int imageOnly, @Query("commentType") int commentType);
    @GET("comment/count") Call<BaseData<CommentCntData>> getCommentCnt(@Query("merchantId") String merchantId);
    /**
     * Uses a raw BaseData, so data comes back untyped.
     */
    @POST("comment/report") Call<BaseData> addReport(@Body ReportBean report);
    /**
     * Posts a reply; the answer's data is a String.
     */
    @POST("comment/reply") Call<BaseData<String>> getMrc(@Body RequestReplyComment reply);
    /**
     * Fetches a single reply by its id.
     */
    @GET("comment/replyInfo") Call<BaseData<Reply>> getReply(@Query("id") String replyId);
}
