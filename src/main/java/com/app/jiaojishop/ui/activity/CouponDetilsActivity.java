/*
 * Shows one coupon's details. onCreate reads the coupon code from the launching intent and shows
 * the shared progress dialog. When a code is present, it asks the shop API for that coupon, and
 * the response fills the title, the created and updated dates, and the price. Both the success and
 * error paths close the progress dialog.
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
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.TicketData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.utils.StringUtils;
import com.app.jiaojishop.utils.UIUtils;

import retrofit2.Response;

public class CouponDetilsActivity extends AppCompatActivity {

    private String coupon;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.coupon_num)
    TextView couponNum;
    @BindView(R.id.coupon_money)
    TextView couponMoney;
    @BindView(R.id.coupon_name)
    TextView couponName;
    @BindView(R.id.coupon_time)
    TextView couponTime;
    @BindView(R.id.coupon_usetime)
    TextView couponUsetime;
    @BindView(R.id.ib_back)
    ImageButton ibBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detils);
        ButterKnife.bind(this);
        tvTitle.setText("订单详情");

        UIUtils.showPdialog(this);

        // The extra is the coupon code. It is both the findCoupon query argument and the number
        // shown, so without it no request is made.
        coupon = getIntent().getStringExtra("coupon");

        if (coupon != null) {
            getData();
        }
    }

    @OnClick(R.id.ib_back)
    public void onClick() {
        finish();
    }

    private void getData() {
        JRequest.getShopApi()
                .findCoupon(coupon)
                .enqueue(new RetrofitCallback<BaseData<TicketData>>(this) {
                    @Override
                    public void onSuccess(Response<BaseData<TicketData>> response) {
                        UIUtils.dismissPdialog();

                        // Displays the code that was sent, not a field from the response.
                        couponNum.setText(coupon);
                        // body(), data and grouponBean are each dereferenced directly here, so all
                        // must be non-null for the views to fill.
                        couponName.setText(response.body().data.grouponBean.title);
                        couponTime.setText(response.body().data.createDate);
                        // The price below is parsed with StringUtils.parseFloat and scaled by
                        // 0.01, so a stored 1999 is shown as "¥19.99".
                        couponUsetime.setText(response.body().data.updateDate);

                        // price is in cents
                        couponMoney.setText(String.format("¥%.2f", StringUtils.parseFloat(response.body().data.grouponBean.price) * 0.01));
                    }

                    @Override
                    public void onError(String message) {
                        // On error only the dialog closes, and the views keep their layout text.
                        UIUtils.dismissPdialog();
                    }
                });
    }

}
