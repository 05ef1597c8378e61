/*
 * Loads one quick-pay order from the server and fills a read-only detail view with its time,
 * discount, state, serial number and amounts. The "id" extra is sent as either the quick-pay order
 * id or the order id, depending on the "type" extra. A progress dialog is shown before the request
 * and dismissed in both callbacks. Points and the paid price arrive in cents and are divided by
 * 100, but income is shown as received.
 */
package com.app.jiaojishop.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.FinanceQuickData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.utils.StringUtils;
import com.app.jiaojishop.utils.UIUtils;

import retrofit2.Response;

public class QulickDetilsActivity extends AppCompatActivity {

    @BindView(R.id.ib_back)
    ImageButton ibBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.use_point)
    TextView usePoint;
    @BindView(R.id.orderstate)
    TextView orderstate;
    @BindView(R.id.ordernum)
    TextView ordernum;
    @BindView(R.id.orderpay)
    TextView orderpay;
    @BindView(R.id.ordertotal)
    TextView ordertotal;
    @BindView(R.id.orderuserpay)
    TextView orderuserpay;
    @BindView(R.id.ordertime)
    TextView ordertime;
    @BindView(R.id.active_favor)
    TextView activeFavor;
    private String qulicknum;
    private String id;
    @BindView(R.id.serial_number)
    TextView serialNumber;
    @BindView(R.id.re_serial_name)
    RelativeLayout reSerialName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detial_qulick);
        ButterKnife.bind(this);

        tvTitle.setText("订单详情");

        // "id" is the key used for the lookup, and "qulicknum" is only shown as the order number
        // before the request returns.
        id = getIntent().getStringExtra("id");
        qulicknum = getIntent().getStringExtra("qulicknum");
        ordernum.setText(qulicknum);
        UIUtils.showPdialog(this);
        getData();
    }

    public void getData() {

        String quickPayOrderId = null;
        String orerId = null;
        // With "type" 1 the id goes in the first query argument, and otherwise in the second, so
        // exactly one of the two is non-null.
        if (getIntent().getIntExtra("type", 0) == 1) {
            quickPayOrderId = id;
        } else {
            orerId = id;
        }
        JRequest.getShopApi().findQulickOrder(quickPayOrderId, orerId).enqueue(new RetrofitCallback<BaseData<FinanceQuickData>>(this) {
            @Override
            public void onSuccess(Response<BaseData<FinanceQuickData>> response) {

                UIUtils.dismissPdialog();
                ordertime.setText(response.body().data.createDate);
                orderpay.setText("在线支付");
                // useBonuspoint is divided by 100, so 250 shows as "¥2.50".
                usePoint.setText(String.format("¥%.2f", response.body().data.useBonuspoint / 100.0));
                // payReduce wins over payInfo, and "无" shows when both are empty.
                if (!TextUtils.isEmpty(response.body().data.payReduce)) {
                    activeFavor.setText(response.body().data.payReduce);
                } else {
                    if (!TextUtils.isEmpty(response.body().data.payInfo)) {
                        activeFavor.setText(response.body().data.payInfo);
                    } else {
                        activeFavor.setText("无");
                    }
                }
                // Only types 1 and 2 set a state, and any other value leaves the label as the
                // layout defines it.
                switch (response.body().data.quickPayOrderType) {
                    case 1:
                        orderstate.setText("未支付");
                        break;
                    case 2:
                        orderstate.setText("已支付");
                        break;

                }
                // The serial row becomes visible only when dailyIndex is present, and its text
                // comes from UIUtils.getOrderDailyIndex.
                if (!TextUtils.isEmpty(response.body().data.dailyIndex)) {
                    reSerialName.setVisibility(View.VISIBLE);
                    serialNumber.setText(UIUtils.getOrderDailyIndex(response.body().data.dailyIndex));
                }
                float userPay = StringUtils.parseFloat(response.body().data.realPayPrice );

                // income is formatted without scaling, so "12.5" shows as "12.50".
                ordertotal.setText(String.format("%.2f", StringUtils.parseFloat(response.body().data.income)));

                // realPayPrice is scaled by 0.01, so "1234" shows as "12.34".
                orderuserpay.setText(String.format("%.2f", userPay * 0.01));
            }

            @Override
            public void onError(String message) {
                UIUtils.dismissPdialog();
                Toast.makeText(QulickDetilsActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @OnClick(R.id.ib_back)
    public void onClick() {
        finish();
    }
}
