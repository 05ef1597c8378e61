/*
 * Shows one quick-pay order entirely from the `QulickPayData` object passed as a serializable
 * intent extra, with no network request. The progress dialog is dismissed at once because the data
 * is already there.
 */
package com.app.jiaojishop.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.QulickPayData;
import com.app.jiaojishop.utils.StringUtils;
import com.app.jiaojishop.utils.UIUtils;

public class OrderQuickActivity extends AppCompatActivity {

    @BindView(R.id.ib_back)
    ImageButton ibBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ordernum)
    TextView ordernum;
    @BindView(R.id.orderstate)
    TextView orderstate;
    @BindView(R.id.ordertime)
    TextView ordertime;
    @BindView(R.id.orderpay)
    TextView orderpay;
    @BindView(R.id.ordertotal)
    TextView ordertotal;
    @BindView(R.id.orderuserpay)
    TextView orderuserpay;
    @BindView(R.id.tv_usepoint)
    TextView tvUsepoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_quick);
        ButterKnife.bind(this);
        tvTitle.setText("订单详情");
        UIUtils.showPdialog(this);
        QulickPayData dataBean = (QulickPayData) this.getIntent().getSerializableExtra("QulickPayData");

        UIUtils.dismissPdialog();

        ordernum.setText( dataBean.orderNum);

        ordertime.setText( dataBean.createDate);
        orderpay.setText("在线支付");
        // Type 1 shows unpaid and type 2 paid; any other type leaves the state text as the layout
        // set it.
        switch (dataBean.quickPayOrderType){
            case 1:
                orderstate.setText( "未支付");
                break;
            case 2:
                orderstate.setText("已支付");
                break;
        }
        ordertotal.setText(String.format("%.2f", StringUtils.parseFloat(dataBean.income)));
        // Bonus points and the paid price are both in hundredths. For example, 250 points shows
        // "2.50", and a `realPayPrice` of "1999" shows "19.99". The income total is shown as it
        // is, to two decimals.
        tvUsepoint.setText(String.format("%.2f",dataBean.useBonuspoint/100d));
        orderuserpay.setText(String.format("%.2f", StringUtils.parseDouble(dataBean.realPayPrice)*0.01));
    }

    @OnClick(R.id.ib_back)
    public void onClick() {
        finish();
    }
}
