/*
 * Shows the online-payment screen for one run order and drives its Alipay or WeChat checkout.
 * onCreate loads the order by the "orderId" extra, then initView shows the price and starts a
 * countdown. The pay button sends the order to a server endpoint for the checked channel, and the
 * returned parameters go to the matching payment SDK. Alipay's result comes back through mHandler
 * and WeChat's through a WXPayFinishEvent on EventBus. Both success paths reach finishPay, which
 * reports the trade number, opens PayFinishActivity and closes this screen.
 */
package com.app.jiaojishop.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.app.jiaojishop.JjShopApplication;
import com.app.jiaojishop.R;
import com.app.jiaojishop.alipay.PayResult;
import com.app.jiaojishop.bean.AliPayData;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.RunOrderDataEntity;
import com.app.jiaojishop.bean.RunOrderListEvent;
import com.app.jiaojishop.bean.WXPayFinishEvent;
import com.app.jiaojishop.bean.WxPayData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.utils.StringUtils;
import com.app.jiaojishop.utils.UIUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

@NBSInstrumented
public class PayActivity extends AppCompatActivity {

//    第三方支付 配置参数
    private static final int SDK_PAY_FLAG = 1;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.cb_alipay)
    AppCompatCheckBox cbAlipay;
    @BindView(R.id.rl_weixin)
    RelativeLayout rlWeixin;
    @BindView(R.id.rl_alipay)
    RelativeLayout rlAlipay;
    @BindView(R.id.cb_weixin)
    AppCompatCheckBox cbWeixin;


//    订单 对象
    private RunOrderDataEntity data;

    /**
     * Built in initData as "HH:mm:ss" and used only to render the countdown.
     */
    private SimpleDateFormat formatter;
//    定时判断订单 是否过期  CountDownTimer
    private CountDownTimer timer;
//    定义 各种参数
    private double priceActual;
    /**
     * Copied from the loaded order, and the countdown length is derived from it.
     */
    private int remainSecond;
    /**
     * Sent to both pay endpoints, and checkPayChannel resets it to 0 before every request.
     */
    private int isWithAccountMoney;
    private String orderId;
    /**
     * Set to 1 for Alipay or 2 for WeChat just before the request, which sends it to the server.
     */
    private int payChannel;
    /**
     * Filled from the pay endpoint's response, then sent by updatePay after payment succeeds.
     */
    private String orderTradeNo;


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SDK_PAY_FLAG: {
                PayResult payResult = new PayResult((String) msg.obj);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(JjShopApplication.getContext(), "支付成功", Toast.LENGTH_SHORT).show();
                    // Only status "9000" leads to finishPay, and every other status leaves the
                    // user on this screen to retry.
                    finishPay();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    // 判断resultStatus 为“8000”则代表支付结果确认中
                    Toast.makeText(JjShopApplication.getContext(), "支付结果确认中", Toast.LENGTH_SHORT).show();
                } else {
                    // 其他值判断为支付失败
                    Toast.makeText(JjShopApplication.getContext(), "支付失败", Toast.LENGTH_SHORT).show();
                }

                break;
            }
            default:
                break;
            }
        };
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        ButterKnife.bind(this);
        // Registration lets onWXPayEvent receive the WeChat completion, and onDestroy undoes it.
        EventBus.getDefault().register(this);
        initData();
        getOrder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the countdown so its ticks no longer write to the views of a destroyed activity.
        if (timer != null) timer.cancel();
    }

    @Override
    public void onBackPressed() {
        // The system back key and the on-screen back button both ask for confirmation, and only
        // "确认" closes the screen.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("确认放弃支付返回?")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    private void initData() {

        orderId = getIntent().getStringExtra("orderId");
        formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

        // initPay touches bound views, so initData must run after ButterKnife.bind in onCreate.
        initPay();
    }

    private void getOrder(){
        UIUtils.showPdialog(this);
        JRequest.getShopApi().getRunOrder(orderId).enqueue(new RetrofitCallback<BaseData<RunOrderDataEntity>>(this) {
            @Override
            public void onSuccess(Response<BaseData<RunOrderDataEntity>> response) {
                UIUtils.dismissPdialog();
                // Without loaded data, initView never runs, priceActual stays 0 and the pay button
                // does nothing.
                data = response.body().data;
                if (data != null) initView();
            }

            @Override
            public void onError(String message) {
                UIUtils.dismissPdialog();
                Toast.makeText(JjShopApplication.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void initView() {
        tvTitle.setText("在线支付");

        // priceActual is the amount sent to both pay endpoints, so payment can only start after
        // this line runs.
        priceActual = StringUtils.parseDouble(data.priceActual);

        tvPrice.setText(String.format(Locale.getDefault(), "%.2f元", priceActual));

        remainSecond = data.remainSecond;
        // Example: remainSecond 300 gives (900 - 300) * 1000 = 600000 ms, a ten-minute countdown
        // ticking once per second.
        int time = (900 - remainSecond) * 1000;
        timer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // SimpleDateFormat reads its input as a time in the default zone, so subtracting
                // the raw offset makes 600000 ms print as "00:10:00".
                String s = formatter.format(millisUntilFinished - TimeZone.getDefault().getRawOffset());
                tvTime.setText(String.format("剩余时间: %s", s));
            }

            @Override
            public void onFinish() {
                // Only the label changes, and the pay button still works after the timeout.
                tvTime.setText("订单超时");
            }
        };
        timer.start();
    }

    private void initPay() {

        // Alipay is the default channel, and only one box is checked at a time so checkPayChannel
        // starts a single request.
        cbAlipay.setChecked(true);
        cbWeixin.setChecked(false);
        rlWeixin.setVisibility(View.VISIBLE);

    }


    /**
     * Runs when a WXPayFinishEvent is posted on EventBus, which is the only WeChat path to
     * finishPay here.
     */
    @Subscribe
    public void onWXPayEvent(WXPayFinishEvent wxPayFinishEvent) {
        finishPay ();
    }


    private void checkPayChannel() {
        isWithAccountMoney = 0;
//        支付宝
        if (cbAlipay.isChecked()) {
            payChannel = 1;
            aliPay();
        }
//        微信支付
        if (cbWeixin.isChecked()) {
            payChannel = 2;
            wxPay();
        }
    }

    private void aliPay() {
        UIUtils.showPdialog(this);
        // Example request: ToPay(orderId, 1, 12.5, 0) for an Alipay order of 12.50.
        JRequest.getJiaojiApi().ToPay(orderId,payChannel,priceActual,isWithAccountMoney).enqueue(new RetrofitCallback<BaseData<AliPayData.AliPay> >(this) {
            @Override
            public void onSuccess(Response<BaseData<AliPayData.AliPay>> response) {
                UIUtils.dismissPdialog();
                if (response.body().data != null) {
                    final String aliPayParams = response.body().data.param;
                    orderTradeNo = response.body().data.orderTradeNo;
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(PayActivity.this);
                            // PayTask.pay blocks until the Alipay flow ends, so it runs on the
                            // thread started below and not on the UI thread.
                            String result = alipay.pay(aliPayParams, true);

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }

            @Override
            public void onError(String message) {
                UIUtils.dismissPdialog();
                Toast.makeText(JjShopApplication.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void wxPay() {
        UIUtils.showPdialog(this);
        // Sends the same fields as the Alipay request, with payChannel 2.
        JRequest.getJiaojiApi().WToPay(orderId, payChannel, priceActual, isWithAccountMoney).enqueue(new RetrofitCallback<BaseData<WxPayData.WxPay>>(this) {
            @Override
            public void onSuccess(Response<BaseData<WxPayData.WxPay>> response) {
                UIUtils.dismissPdialog();
                if (response.body().data != null) {
                    orderTradeNo = response.body().data.orderTradeNo;
                    WxPayData.WxPay.ParamEntity weixinPayData = response.body().data.param;
                    PayReq request = new PayReq();
                    request.appId = weixinPayData.appid;
                    request.partnerId = weixinPayData.partnerid;
                    request.prepayId = weixinPayData.prepayid;
                    request.packageValue = weixinPayData.packageX;
                    request.nonceStr = weixinPayData.noncestr;
                    request.timeStamp = weixinPayData.timestamp;
                    request.sign = weixinPayData.sign;
                    // Hands the signed request to WeChat through the app-wide msgApi, and the
                    // result arrives later as a WXPayFinishEvent.
                    JjShopApplication.msgApi.sendReq(request);
                }
            }

            @Override
            public void onError(String message) {
                UIUtils.dismissPdialog();
                Toast.makeText(JjShopApplication.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void finishPay() {
        // The update call is asynchronous and its result is ignored, so the screen changes without
        // waiting for it.
        updatePay();
        Intent intent = new Intent(this, PayFinishActivity.class);
        intent.putExtra("orderId", orderId);
        startActivity(intent);
        // Tells subscribers to refresh the run-order list before this screen closes.
        EventBus.getDefault().post(new RunOrderListEvent());
        finish();
    }

    private void updatePay() {
        // Uses the orderTradeNo from the last successful pay request, so it is null if no pay
        // response carried data.
        JRequest.getJiaojiApi().update(orderId, orderTradeNo).enqueue(new RetrofitCallback<BaseData>(this) {
            @Override
            public void onSuccess(Response<BaseData> response) {
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    @OnClick({R.id.ib_back, R.id.rl_weixin, R.id.rl_alipay, R.id.tv_pay})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                    break;
            case R.id.rl_weixin:
                // Tapping a row sets both boxes, so the two checkboxes stay mutually exclusive.
                cbWeixin.setChecked(true);
                cbAlipay.setChecked(false);
                break;
            case R.id.rl_alipay:
                cbWeixin.setChecked(false);
                cbAlipay.setChecked(true);
                break;
            case R.id.tv_pay:
                // Blocks payment until getOrder has loaded the order and initView has set
                // priceActual.
                if (data == null) return;
                checkPayChannel();
                break;
        }
    }
}
