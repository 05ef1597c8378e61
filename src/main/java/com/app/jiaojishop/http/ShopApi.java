/*
 * Declares the shop's own endpoints as a Retrofit interface, each wrapping its payload as the
 * generic argument of BaseData. @GET methods put @Query values in the URL, @FormUrlEncoded methods
 * send @Field values as a form body, and the @Body methods hand their object to the registered
 * converter. Call methods send when executed or enqueued; the activities shown use
 * RetrofitCallback for this. Observable methods need an RxJava call adapter and send on
 * subscription. Retrofit leaves out a @Query or @Field whose value is null, so a boxed parameter
 * or a String set to null drops that name from the request.
 */
package com.app.jiaojishop.http;

import com.app.jiaojishop.bean.AnnoDetData;
import com.app.jiaojishop.bean.AnnoListData;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.ComplaintBean;
import com.app.jiaojishop.bean.FinanceQuickData;
import com.app.jiaojishop.bean.GoodCateData;
import com.app.jiaojishop.bean.GoodsBean;
import com.app.jiaojishop.bean.ListFavorData;
import com.app.jiaojishop.bean.OrderDetData;
import com.app.jiaojishop.bean.OrderListAndStatusData;
import com.app.jiaojishop.bean.OrderStatData;
import com.app.jiaojishop.bean.QuiklyData;
import com.app.jiaojishop.bean.QulickPayData;
import com.app.jiaojishop.bean.RunOrderDataEntity;
import com.app.jiaojishop.bean.SettleCycleData;
import com.app.jiaojishop.bean.SettleDetData;
import com.app.jiaojishop.bean.ShopDataEntity;
import com.app.jiaojishop.bean.ShopInfoData;
import com.app.jiaojishop.bean.SiteEntity;
import com.app.jiaojishop.bean.TicketData;
import com.app.jiaojishop.bean.TicketManageData;
import com.app.jiaojishop.bean.TicketStateData;
import com.app.jiaojishop.bean.UnsettleOrderListData;
import com.app.jiaojishop.bean.UpdateData;
import com.app.jiaojishop.bean.UserInfoData;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/** The shop's own server calls. Dates are yyyy-MM-dd; pages start at the number the caller sends. */
public interface ShopApi {
    // account
    @FormUrlEncoded @POST("shop/login") Call<BaseData> Login(@Field("phone") String phone, @Field("pwd") String pwd, @Field("shopId") String shopId);
    @POST("shop/logout") Call<BaseData> LogoutOut();
    @GET("shop/show") Call<BaseData<UserInfoData>> show();
    @GET("shop/listByPhone") Call<BaseData<List<ShopDataEntity>>> getShopByPhone(@Query("phone") String phone);
    @FormUrlEncoded @POST("shop/modPwd") Call<BaseData> modPwd(@Field("oldPwd") String oldPwd, @Field("newPwd") String newPwd, @Field("reNewPwd") String reNewPwd);
    /**
     * The Java parameter codeType is sent under the form name code. findBackPwd, by contrast,
     * sends codeType and code as two separate fields. now and sKey travel as a pair here and in
     * getShopPhoneCode.
     */
    @FormUrlEncoded @POST("shop/phoneValidateCode") Observable<BaseData> getPhoneValidateCode(@Field("now") long now, @Field("sKey") String sKey, @Field("phone") String phone, @Field("code") String codeType, @Field("imageValidateCode") String imageValidateCode);
    @FormUrlEncoded @POST("shop/findBackPwd") Call<BaseData> findBackPwd(@Field("phone") String phone, @Field("codeType") String codeType, @Field("newPwd") String newPwd, @Field("code") String code, @Field("shopId") String shopId);
    /**
     * bindCid and unBindCid each send a single cid field and differ only in path.
     */
    @FormUrlEncoded @POST("shop/bindCid") Call<BaseData> bindCid(@Field("cid") String cid);
    @FormUrlEncoded @POST("shop/unBindCid") Call<BaseData> unBindCid(@Field("cid") String cid);
    /**
     * All eight fields are Strings. Any one passed as null is omitted from the form rather than
     * sent empty.
     */
    @FormUrlEncoded @POST("shop/system") Call<BaseData> getSystem(@Field("terminalId") String terminalId, @Field("phoneType") String phoneType, @Field("phoneSystem") String phoneSystem, @Field("appType") String appType, @Field("userId") String userId, @Field("appVersion") String appVersion, @Field("terminalType") String terminalType, @Field("cid") String cid);
    /**
     * This update is a different endpoint from JiaojiApi.update; only the method name is shared.
     */
    @GET("shop/update") Call<BaseData<UpdateData>> update(@Query("appType") String appType);

    // open a shop
    @GET("shop/sites") Call<BaseData<ArrayList<SiteEntity>>> getSiteList(@Query("lat") double lat, @Query("lng") double lng);
    @FormUrlEncoded @POST("shop/approvalPhoneCode") Observable<BaseData> getShopPhoneCode(@Field("now") long now, @Field("sKey") String sKey, @Field("phone") String phone);
    /**
     * lat, lng and type are sent as numbers; the other six fields are sent as the Strings given.
     */
    @FormUrlEncoded @POST("shop/approval") Call<BaseData> saveShopApproval(@Field("siteId") String siteId, @Field("shopName") String shopName, @Field("phone") String phone, @Field("shopAddress") String shopAddress, @Field("mapAddress") String mapAddress, @Field("lat") double lat, @Field("lng") double lng, @Field("type") int type, @Field("code") String code);

    // takeaway orders
    @GET("shop/orders") Call<BaseData<OrderListAndStatusData>> getListOrderAndStat(@Query("page") int page, @Query("rows") int rows, @Query("date") String date, @Query("status") int status);
    /**
     * Callers may fill either orderNum or id. A null argument leaves that parameter out of the
     * URL.
     */
    @GET("shop/order") Call<BaseData<OrderDetData>> getOrder(@Query("orderNum") String orderNum, @Query("id") String id);
    /**
     * deal is an int code. A null rejectReason is omitted from the form.
     */
    @FormUrlEncoded @POST("shop/dealOrder") Call<BaseData> getShopDealOrder(@Field("id") String id, @Field("deal") int deal, @Field("rejectReason") String rejectReason);
    @GET("shop/orderFavors") Call<BaseData<List<ListFavorData>>> getListFavor(@Query("orderId") String orderId);
    /**
     * type is a String here, unlike the int type parameters elsewhere.
     */
    @GET("shop/orderCount") Call<BaseData<OrderStatData>> getOrderCount(@Query("type") String type, @Query("beginDate") String beginDate, @Query("endDate") String endDate);

    // quick-pay orders
    @GET("shop/quickPayStat") Call<BaseData<OrderStatData>> getStatQulickpay(@Query("beginDate") String beginDate, @Query("endDate") String endDate, @Query("status") String status);
    /**
     * No rows parameter is sent, so the page size is whatever the server uses. status is a String,
     * as in getStatQulickpay.
     */
    @GET("shop/quickPayOrders") Call<BaseData<List<QulickPayData>>> getQulickOrder(@Query("page") int page, @Query("beginDate") String beginDate, @Query("endDate") String endDate, @Query("status") String status);
    @GET("shop/quickPayByNum") Call<BaseData<QuiklyData>> getfindQulick(@Query("orderNum") String orderNum);
    /**
     * Both ids are sent; a null one is omitted from the URL.
     */
    @GET("shop/quickPayOrder") Call<BaseData<FinanceQuickData>> findQulickOrder(@Query("quickPayOrderId") String quickPayOrderId, @Query("orderId") String orderId);

    // finance
    @GET("shop/info") Call<BaseData<ShopInfoData>> getShopInfoData(@Query("id") String id);
    /**
     * The dates are sent as given, so the caller formats them.
     */
    @FormUrlEncoded @POST("shop/applySettle") Call<BaseData> Settle(@Field("fromDate") String fromDate, @Field("toDate") String toDate, @Field("type") int type);
    /**
     * The payload is a boxed Integer, so it can be null when the server sends no data. Check it
     * before unboxing.
     */
    @GET("shop/settleCount") Call<BaseData<Integer>> getSettleCount();
    @GET("shop/settle") Call<BaseData<SettleDetData>> getSettle(@Query("id") String id);
    @GET("shop/settleCycle") Call<BaseData<List<SettleCycleData>>> getSettleCycle(@Query("settleId") String settleId);
    @GET("shop/settleCycles") Call<BaseData<List<SettleCycleData>>> getListSettleCycle(@Query("page") int page);
    /**
     * orderType is a boxed Integer so that passing null drops it from the URL, while page, an int,
     * is always sent.
     */
    @GET("shop/unsettleOrders") Call<BaseData<List<UnsettleOrderListData>>> getUnSettleListData(@Query("fromDate") String fromDate, @Query("toDate") String toDate, @Query("page") int page, @Query("orderType") Integer orderType);
    @GET("shop/unsettleCoupons") Call<BaseData<List<UnsettleOrderListData>>> getlistGrouponCoupon(@Query("fromDate") String fromDate, @Query("toDate") String toDate, @Query("page") int page);
    @GET("shop/unsettleStat") Call<BaseData<List<SettleDetData>>> getUnsettleStat(); // per type: beginDate, endDate, type, orderCnt, shopIncome
    @GET("shop/coupon") Call<BaseData<TicketData>> findCoupon(@Query("couponCode") String couponCode);

    // goods
    @GET("shop/goodCates") Observable<BaseData<List<GoodCateData>>> listGoodCateByShopId();
    /**
     * The whole list is sent as the request body in the order given. The answer carries a list of
     * the same type.
     */
    @POST("shop/goodCates/sort") Observable<BaseData<List<GoodCateData>>> sortGoodCate(@Body List<GoodCateData> goodCates);
    @POST("shop/goodCate/add") Observable<BaseData> addGoodCate(@Body GoodCateData goodCate);
    /**
     * The id goes in the query string, while the category's fields go in the body.
     */
    @POST("shop/goodCate/edit") Observable<BaseData> editGoodCate(@Query("id") String id, @Body GoodCateData goodCate);
    @FormUrlEncoded @POST("shop/goodCate/delete") Observable<BaseData> deleteGoodCate(@Field("id") String id);
    /**
     * Every value is a String, so numbers reach the server exactly as typed.
     */
    @FormUrlEncoded @POST("shop/goodInfo") Call<BaseData> updateGoodInfo(@Field("allCount") String allCount, @Field("price") String price, @Field("priceDiscount") String priceDiscount, @Field("limitCount") String limitCount, @Field("id") String id);

    // group-buy coupons
    @GET("shop/groupons") Call<BaseData<List<TicketStateData>>> getListGroupon(@Query("page") int page, @Query("expireType") int expireType);
    @GET("shop/grouponByCode") Call<BaseData<List<TicketManageData>>> queryGroupByCode(@Query("code") String code);
    @GET("shop/grouponCoupons") Call<BaseData<List<TicketManageData>>> getListGrouponCoupon(@Query("grouponInfoId") int grouponInfoId, @Query("status") int status, @Query("page") int page); // status 0 all, 1 unused, 2 used, 3 refunded

    // announcements, feedback, errands
    @GET("shop/annos") Call<BaseData<List<AnnoListData>>> getListAnno(@Query("siteId") String siteId, @Query("type") int type, @Query("page") int page);
    @GET("shop/anno") Call<BaseData<AnnoDetData>> getAnnoInfo(@Query("id") String id);
    /**
     * The complaint object is serialized by the converter as the request body.
     */
    @POST("shop/complaint") Call<BaseData> addComplaint(@Body ComplaintBean complaint);
    @GET("shop/runOrder") Call<BaseData<RunOrderDataEntity>> getRunOrder(@Query("orderId") String orderId);

    // errands placed by the shop (newest first); add returns the new order's id. image: base64 JPEG, one field per photo
    @GET("shop/runOrders") Call<BaseData<List<RunOrderDataEntity>>> getListRunOrder(@Query("page") int page, @Query("rows") int rows);
    /**
     * payMethod is an int. Retrofit writes each element of images under the name image, and a null
     * element is skipped.
     */
    @FormUrlEncoded @POST("shop/runOrder/add") Call<BaseData<String>> addRunOrder(@Field("toAddress") String toAddress, @Field("remark") String remark, @Field("payMethod") int payMethod, @Field("image") List<String> images);

    // shop upkeep: all goods with their specs (by category order, then goods order), goods order in a category, add a good, edit one info field, open/close
    @GET("shop/goods") Call<BaseData<GoodsBean>> getGoods();
    /**
     * The ids list is written as repeated id fields in list order, and that order is what the call
     * submits for the category.
     */
    @FormUrlEncoded @POST("shop/goods/sort") Call<BaseData> sortGoods(@Field("cateId") String cateId, @Field("id") List<String> ids);
    @FormUrlEncoded @POST("shop/good/add") Call<BaseData> addGood(@Field("cateId") String cateId, @Field("name") String name, @Field("price") String price, @Field("allCount") String allCount);
    @FormUrlEncoded @POST("shop/info/edit") Call<BaseData> editShopInfo(@Field("type") String type, @Field("value") String value);
    /**
     * openStatus is sent as an int and passed through unchanged.
     */
    @FormUrlEncoded @POST("shop/openStatus") Call<BaseData> setOpenStatus(@Field("openStatus") int openStatus);
}
