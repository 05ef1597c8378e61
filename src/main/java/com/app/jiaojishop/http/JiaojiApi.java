/*
 * Declares the platform-side endpoints as a Retrofit interface, each method bound to one relative
 * path under jiaoji/ and answering with BaseData. The calls cover server time, shop login by user
 * id, errand-order payment and the order follow-ups: refund, cancel and receipt. Call methods send
 * only when executed or enqueued. serverTime returns an Observable, so the Retrofit instance needs
 * an RxJava call adapter, and the request goes out on subscription.
 */
package com.app.jiaojishop.http;

import com.app.jiaojishop.bean.AliPayData;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.WxPayData;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import rx.Observable;

/** Platform (user side) calls: server time, user login for the shop, errand orders and their payment. */
public interface JiaojiApi {
    @GET("jiaoji/serverTime") Observable<BaseData> serverTime();
    @FormUrlEncoded @POST("jiaoji/shopLogin") Call<BaseData> getShopId(@Field("userId") String userId);
    /**
     * ToPay and WToPay send the same four form fields and differ only in path and in the payload
     * type inside BaseData. payChannel and isWithAccountMoney are plain ints passed through
     * unchanged.
     */
    @FormUrlEncoded @POST("jiaoji/aliPay") Call<BaseData<AliPayData.AliPay>> ToPay(@Field("orderId") String orderId, @Field("payChannel") int payChannel, @Field("priceActual") double priceActual, @Field("isWithAccountMoney") int isWithAccountMoney);
    @FormUrlEncoded @POST("jiaoji/wxPay") Call<BaseData<WxPayData.WxPay>> WToPay(@Field("orderId") String orderId, @Field("payChannel") int payChannel, @Field("priceActual") double priceActual, @Field("isWithAccountMoney") int isWithAccountMoney);
    @FormUrlEncoded @POST("jiaoji/payUpdate") Call<BaseData> update(@Field("orderId") String orderId, @Field("orderTradeNo") String orderTradeNo);
    @FormUrlEncoded @POST("jiaoji/applyRefund") Call<BaseData> applyRefund(@Field("id") String id, @Field("refundReason") int refundReason);
    @FormUrlEncoded @POST("jiaoji/cancelOrder") Call<BaseData> cancelOrder(@Field("id") String id, @Field("cancelReason") String cancelReason);
    @FormUrlEncoded @POST("jiaoji/confirmReceive") Call<BaseData> confirmReceive(@Field("id") String id);
}
