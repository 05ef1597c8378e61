/*
 * Loads one order from the shop API and fills the detail screen with it. The order is found by
 * number or by id, whichever the opening intent carried. While the request runs, a progress dialog
 * shows and the root layout stays hidden. A successful reply goes both to the data-binding object
 * and to the ButterKnife views. Before display, the customer's contact details may be masked.
 * Which delivery rows appear depends on the `cooperation` value of the stored user info. For some
 * discount types, a second request fetches the discount label and writes it in when it returns.
 */
package com.app.jiaojishop.ui.activity;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.ListFavorData;
import com.app.jiaojishop.bean.OrderDetData;
import com.app.jiaojishop.bean.OrderStatusEnum;
import com.app.jiaojishop.bean.UserInfoData;
import com.app.jiaojishop.databinding.ActivityOrderDetBinding;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.adapter.OrderGoodsAdapter;
import com.app.jiaojishop.utils.PhoneNumUtils;
import com.app.jiaojishop.utils.SpUtils;
import com.app.jiaojishop.utils.StringUtils;
import com.app.jiaojishop.utils.TimeUtil;
import com.app.jiaojishop.utils.UIUtils;
import com.app.jiaojishop.view.ScrollListView;

import java.util.List;

import retrofit2.Response;

public class OrderDetActivity extends AppCompatActivity {
    /**
     * Data-binding handle for the layout; `setOrderdata` gives the loaded order to the layout's
     * own expressions, alongside the views filled by hand below.
     */
    private ActivityOrderDetBinding bind;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.re_send)
    RelativeLayout reSend;
    @BindView(R.id.re_serial_name)
    RelativeLayout reSerialName;
    @BindView(R.id.re_sendTimne)
    RelativeLayout reSendTimne;
    @BindView(R.id.lv_goods)
    ScrollListView lvGoods;
    /**
     * Read from the "orderId" extra, and replaced by the loaded order's id before `getFavorName`
     * runs, because that method reads this field.
     */
    private String orderId;
    private String orderNum;
    /**
     * Read once from `SpUtils` under "userInfo"; only its `cooperation` value is used, in
     * `onSuccess`.
     */
    private UserInfoData userInfo;
    @BindView(R.id.rl_refund_reason)
    RelativeLayout rlRefundReason;
    @BindView(R.id.ll_remark)
    LinearLayout llRemark;
    @BindView(R.id.rl_sender_info)
    RelativeLayout rlSenderInfo;
    @BindView(R.id.ll_root)
    LinearLayout llRoot;
    @BindView(R.id.rl_customer_name)
    RelativeLayout rlCustomerName;
    @BindView(R.id.tv_order_remark)
    TextView tvOrderRemark;
    @BindView(R.id.tv_order_reson)
    TextView tv_order_reson;
    @BindView(R.id.tv_price_send)
    TextView tvPriceSend;
    @BindView(R.id.tv_preferential)
    TextView tvPreferential;
    @BindView(R.id.tv_prename)
    TextView tvPrename;
    @BindView(R.id.tv_customer_phone)
    TextView tvCustomerPhone;
    @BindView(R.id.tv_order_refund_reason)
    TextView tvOrderRefundReason;
    @BindView(R.id.tv_sender_name)
    TextView tvSenderName;
    @BindView(R.id.tv_sender_phone)
    TextView tvSenderPhone;
    @BindView(R.id.tv_order_status)
    TextView tvOrderStatus;
    @BindView(R.id.rl_customer_phone)
    RelativeLayout rlCustomerPhone;
    @BindView(R.id.rl_customer_address)
    RelativeLayout rlCustomerAddress;
    @BindView(R.id.tv_sendTime)
    TextView tvSendTime;
    @BindView(R.id.tv_invoice_header)
    TextView tvInvoiceHeader;
    @BindView(R.id.tv_serial_name)
    TextView tvSerialName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `ButterKnife.bind` looks the views up in the content view set here, so it must come
        // after this call or the bound fields would not be found.
        bind = DataBindingUtil.setContentView(this, R.layout.activity_order_det);
        ButterKnife.bind(this);
        orderId = getIntent().getStringExtra("orderId");
        orderNum = getIntent().getStringExtra("num");
        userInfo = (UserInfoData) SpUtils.getBean("userInfo");
        tvTitle.setText("订单详情");
        initView();
    }

    private void initView() {
        // The dialog is dismissed in both callbacks. The root stays hidden until a non-null order
        // arrives.
        UIUtils.showPdialog(this);
        llRoot.setVisibility(View.GONE);
        getOrderDet();
    }

    private void getOrderDet() {
        String mnum;
        String mid;
        // Exactly one key is sent. When the "num" extra is present, the request carries the number
        // with a null id; otherwise it carries only the id.
        if (orderNum == null) {
            mnum = null;
            mid = orderId;
        } else {
            mnum = orderNum;
            mid = null;
        }
        JRequest.getShopApi().getOrder(mnum, mid)
                .enqueue(new RetrofitCallback<BaseData<OrderDetData>>(this) {
                    @Override
                    public void onSuccess(Response<BaseData<OrderDetData>> response) {
                        UIUtils.dismissPdialog();
                        // The binding gets the data before the null check, so the layout also
                        // receives a null order when none came back.
                        bind.setOrderdata(response.body().data);
                        OrderDetData order = response.body().data;
                        if (order == null) {
                            // No order came back: the root stays hidden and the server's description shows.
                            Toast.makeText(OrderDetActivity.this, response.body().description, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Mask the customer's contact details once the order is older than 24 hours
                        if (order != null && !TimeUtil.judgmentDate(order.getAddDate(), TimeUtil.getStringDate(response.body().now), 24)) {
                            order.toName = StringUtils.replaceName(order.toName);
                            order.toPhone = StringUtils.replacePhone(order.toPhone);
                            order.toAddress = StringUtils.replaceAddress(order.toAddress);
                        }

                        llRoot.setVisibility(View.VISIBLE);
                        // A null or empty invoice title shows "无" instead.
                        if (!TextUtils.isEmpty(order.invoiceTitle)) {
                            tvInvoiceHeader.setText(order.invoiceTitle);
                        } else {
                            tvInvoiceHeader.setText("无");
                        }
                        // The serial row appears only for a non-empty `dailyIndex`. Otherwise it
                        // keeps the visibility set in the layout.
                        if (!TextUtils.isEmpty(order.dailyIndex)) {
                            reSerialName.setVisibility(View.VISIBLE);
                            tvSerialName.setText(UIUtils.getOrderDailyIndex(order.dailyIndex));
                        }
                        if (order.appointmentSendTime != null) {
                            // Shows the part after the first space of the appointment value; for
                            // example, "day 12:30" gives "12:30". A null appointment shows
                            // immediate delivery.
                            tvSendTime.setText(order.appointmentSendTime.split(" ")[1]);
                        } else {
                            tvSendTime.setText("立即配送");
                        }
                        // Type 0 keeps the layout's default label and type 10 is a flash sale. Any
                        // other type fetches the label by the loaded order's id. The amount is always shown
                        // with two decimals, e.g. 3.5 gives "-￥3.50".
                        if (response.body().data.favorType == 0) {
                            tvPreferential.setText("-￥" + String.format("%.2f", order.priceFavor));
                        } else if (response.body().data.favorType == 10) {
                            tvPrename.setText("限时抢购");
                            tvPreferential.setText("-￥" + String.format("%.2f", order.priceFavor));
                        } else {
                            // When the screen was opened by number, `orderId` was null until this
                            // line. `getFavorName` needs the real id to ask for the label.
                            orderId = order.id;
                            getFavorName();
                            tvPreferential.setText("-￥" + String.format("%.2f", order.priceFavor));
                        }
                        tvCustomerPhone.setText(order.toPhone);
                        // `blame` is a string parsed to an int. A value of 1 or 2 adds a
                        // responsibility note; 0 and any other value leave the text as the layout
                        // set it.
                        switch (StringUtils.parseInt(order.blame)) {
                            case 1:
                                tv_order_reson.setText("(平台责任)");
                                break;
                            case 2:
                                tv_order_reson.setText("(商家责任)");
                                break;
                            case 0:
                                break;
                        }
                        // The status code is used as an index into the enum's declaration order,
                        // so that order must match the server's codes. For example, status 15
                        // picks the sixteenth constant.
                        OrderStatusEnum[] orderStatuses = OrderStatusEnum.values();
                        OrderStatusEnum orderStatus = orderStatuses[order.status];
                        tvOrderStatus.setText(orderStatus.desc());
                        // The refund-reason row shows only for status 15. Codes 2 and 3 have their
                        // own text; 4 and every other code share the same "other reason" text.
                        if (order.status == 15) {
                            rlRefundReason.setVisibility(View.VISIBLE);
                            switch (order.refundReason) {
                                case 2:
                                    tvOrderRefundReason.setText("配送超时");
                                    break;
                                case 3:
                                    tvOrderRefundReason.setText("货品不正确");
                                    break;
                                case 4:
                                    tvOrderRefundReason.setText("其他原因");
                                    break;
                                default:
                                    tvOrderRefundReason.setText("其他原因");
                                    break;
                            }
                        }

                        // The sender row is hidden for cooperation 1 or 2, or when there is no
                        // sender name. It is filled below only for 3 or 4.
                        if (userInfo.cooperation == 1 || userInfo.cooperation == 2 || order.senderName == null || order.senderName.isEmpty()) {
                            rlSenderInfo.setVisibility(View.GONE);
                        }

                        // Cooperation 1 or 2 shows the delivery-fee row with two decimals; for
                        // example, 5 gives "¥5.00". Values other than 1 through 4 touch neither
                        // row.
                        if (userInfo.cooperation == 1 || userInfo.cooperation == 2) {
                            reSend.setVisibility(View.VISIBLE);
                            tvPriceSend.setText(String.format("¥%.2f", order.priceSend));
                            rlSenderInfo.setVisibility(View.GONE);
                        } else if (userInfo.cooperation == 3 || userInfo.cooperation == 4) {
                            tvSenderName.setText("配送员：          " + order.senderName);
                            tvSenderPhone.setText(PhoneNumUtils.getFormatPhone(order.senderPhone));
                        }
                        // The remark row appears only for a non-null, non-empty remark.
                        if (order.remark != null && !order.remark.isEmpty()) {
                            llRemark.setVisibility(View.VISIBLE);
                            tvOrderRemark.setText(order.remark);
                        }

                        // A new adapter is built on each load from the order's goods list.
                        OrderGoodsAdapter orderGoodsAdapter = new OrderGoodsAdapter(OrderDetActivity.this, order.goods);
                        lvGoods.setAdapter(orderGoodsAdapter);
                    }


                    @Override
                    public void onError(String message) {
                        // On failure only the toast is shown; the root layout stays hidden.
                        UIUtils.dismissPdialog();
                        Toast.makeText(OrderDetActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @OnClick(R.id.ib_back)
    public void onClick() {
        finish();
    }

    /**
     * Asks for the discount entries of the order in `orderId` and writes the first entry's name
     * into the label. The reply arrives after `onSuccess` has finished. On error nothing changes,
     * so the layout's default label stays.
     */
    public void getFavorName() {
        JRequest.getShopApi().getListFavor(orderId)
                .enqueue(new RetrofitCallback<BaseData<List<ListFavorData>>>(this) {
                    @Override
                    public void onSuccess(Response<BaseData<List<ListFavorData>>> response) {
                        tvPrename.setText(response.body().data.get(0).name);
                    }

                    @Override
                    public void onError(String message) {
                    }
                });
    }


}
