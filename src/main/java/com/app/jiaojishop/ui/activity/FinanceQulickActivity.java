/*
 * Shows one online-payment order. The order number comes straight from the intent; the time, state
 * and amounts come from a findQulickOrder request keyed by the "id" extra. onCreate shows the
 * number, opens a progress dialog and calls getData, whose callback dismisses the dialog and
 * either fills the fields or shows the error as a toast.
 */
package com.app.jiaojishop.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageButton;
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

/**
 * 在线支付订单详情
 */

public class FinanceQulickActivity extends AppCompatActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ib_back)
    ImageButton ibBack;
    @BindView(R.id.ordernum)
    TextView ordernum;
    @BindView(R.id.ordertime)
    TextView ordertime;
    @BindView(R.id.orderstate)
    TextView orderstate;
    @BindView(R.id.orderpay)
    TextView orderpay;
    @BindView(R.id.ordertotal)
    TextView ordertotal;
    @BindView(R.id.orderuserpay)
    TextView orderuserpay;
    private String id;
    private String qulicknum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_qulick);
        ButterKnife.bind(this);
        tvTitle.setText("订单详情");
        // Both extras are null when absent; id is then sent as null in the request.
        id =  getIntent().getStringExtra("id");
        qulicknum =  getIntent().getStringExtra("qulicknum");
        // The number is shown before the request, so it stays visible even when the request fails.
        ordernum.setText(qulicknum);
        UIUtils.showPdialog(this);
        getData();
    }
    public void getData() {
        // The first query argument is always null here; the order is looked up only by id.
        JRequest.getShopApi().findQulickOrder(null,id).enqueue(new RetrofitCallback<BaseData<FinanceQuickData>>(this) {
            @Override
            public void onSuccess(Response<BaseData<FinanceQuickData>> response) {
                UIUtils.dismissPdialog();
                ordertime.setText(response.body().data.createDate);
                orderpay.setText("在线支付");
                // Only types 1 and 2 set a label; any other value leaves orderstate with its
                // layout text.
                switch (response.body().data.quickPayOrderType){
                    case 1:
                        orderstate.setText("未支付");
                        break;
                    case 2:
                        orderstate.setText("已支付");
                        break;
                }
                // realPayPrice and income arrive as strings and go through StringUtils.parseFloat
                // before formatting.
                float payPrice = StringUtils.parseFloat(response.body().data.realPayPrice);
                ordertotal.setText(String.format("%.2f",StringUtils.parseFloat(response.body().data.income)));//总价
                // Only the paid price is scaled by 0.01: realPayPrice "1250" shows as 12.50, while
                // income "12.5" is shown as 12.50 unscaled. Both use String.format without a
                // locale, so the default locale sets the decimal separator.
                orderuserpay.setText(String.format("%.2f", payPrice* 0.01));
            }
            @Override
            public void onError(String message) {
                UIUtils.dismissPdialog();
                Toast.makeText(FinanceQulickActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
    @OnClick(R.id.ib_back)
    public void onClick() {
        // Back button closes the screen.
        finish();
    }
}
