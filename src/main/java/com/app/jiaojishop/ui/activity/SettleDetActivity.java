/*
 * Shows the details of one settlement record whose id comes from the launching intent. Each
 * onResume reloads the record: on success it fills the amount, order count, date range and
 * order-type label, then requests the record's processing steps and builds a submit, in-progress,
 * rejected or complete timeline from how many steps came back. The date range and type kept from
 * that load are forwarded when the order count is tapped, to list the orders behind the
 * settlement.
 */
package com.app.jiaojishop.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.JjShopApplication;
import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.SettleCycleData;
import com.app.jiaojishop.bean.SettleDetData;
import com.app.jiaojishop.bean.UserInfoData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.utils.SpUtils;
import com.app.jiaojishop.utils.UIUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

import retrofit2.Response;

@NBSInstrumented
public class SettleDetActivity extends AppCompatActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_user_card)
    TextView tvUserCard;
    @BindView(R.id.tv_finance_date_range)
    TextView tvFinanceDateRange;
    @BindView(R.id.tv_finance_price)
    TextView tvFinancePrice;
    @BindView(R.id.tv_order_count)
    TextView tvOrderCount;
    @BindView(R.id.ll_submit)
    LinearLayout llSubmit;
    @BindView(R.id.ll_ing)
    LinearLayout llIng;
    @BindView(R.id.ll_reject)
    LinearLayout llReject;
    @BindView(R.id.ll_complete)
    LinearLayout llComplete;
    @BindView(R.id.tv_reject)
    TextView tvReject;
    @BindView(R.id.tv_order_type)
    TextView tvOrderType;
    @BindView(R.id.tv_date_submit)
    TextView tvDateSubmit;
    @BindView(R.id.tv_date_ing)
    TextView tvDateIng;
    @BindView(R.id.tv_date_complete)
    TextView tvDateComplete;

    /**
     * Settlement id from the "id" intent extra; both requests use it.
     */
    private String id;
    /**
     * Date-only parts of the period bounds, set by the detail load; they stay null until then, so
     * the order-list extras are null if tapped early.
     */
    private String fromDate;
    private String toDate;
    /**
     * Order type from the record; 1, 2 and 3 get labels, any other value leaves the type text as
     * the layout set it.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settle_det);

        ButterKnife.bind(this);

        tvTitle.setText("结算详情");

        id = getIntent().getStringExtra("id");

        // Account name and masked card number come from locally saved user info; if none is saved
        // these views keep their layout text.
        UserInfoData userInfo = (UserInfoData) SpUtils.getBean("userInfo");
        if (userInfo != null) {
            tvUserName.setText(userInfo.accountName);
            tvUserCard.setText(UIUtils.cardHide(userInfo.accountNo));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in onCreate refreshes the record each time the screen returns to
        // the foreground.
        getSettleDet(id);
    }

    private void getSettleDet(String id) {
        UIUtils.showPdialog(this);
        JRequest.getShopApi().getSettle(id).enqueue(new RetrofitCallback<BaseData<SettleDetData>>(this) {
            @Override
            public void onSuccess(Response<BaseData<SettleDetData>> response) {
                UIUtils.dismissPdialog();
                SettleDetData data = response.body().data;
                // Keeps only the part before the first space, e.g. "YYYY-MM-DD hh:mm:ss" becomes
                // "YYYY-MM-DD".
                fromDate = data.beginDate.split(" ")[0];
                toDate = data.endDate.split(" ")[0];
                type = response.body().data.type;
                switch (type) {
                    case 1:
                        tvOrderType.setText("结账订单类型：外卖订单");
                        break;
                    case 2:
                        tvOrderType.setText("结账订单类型：团购订单");
                        break;
                    case 3:
                        tvOrderType.setText("结账订单类型：快付订单");
                        break;
                }
                // Two decimals, e.g. an income of 12.5 shows as "¥12.50".
                tvFinancePrice.setText(String.format("¥%.2f", data.shopIncome));
                tvOrderCount.setText(String.format("订单数量：%d", data.orderCnt));
                tvFinanceDateRange.setText(String.format("结算周期：%s 至 %s", fromDate, toDate));
                // The step request starts only after the detail succeeds, so a failed detail load
                // leaves the timeline untouched.
                getSettleCycle();
            }

            @Override
            public void onError(String message) {
                UIUtils.dismissPdialog();
                Toast.makeText(SettleDetActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getSettleCycle() {
        JRequest.getShopApi().getSettleCycle(id).enqueue(new RetrofitCallback<BaseData<List<SettleCycleData>>>(this) {
            @Override
            public void onSuccess(Response<BaseData<List<SettleCycleData>>> response) {
                // The step count picks the stage: 1 means only submitted, 2 means in progress or
                // rejected depending on the second step, 3 means complete. Rows a case does not
                // touch keep their current visibility.
                switch (response.body().data.size()) {
                    case 1:
                        llIng.setVisibility(View.GONE);
                        llComplete.setVisibility(View.GONE);
                        tvDateSubmit.setText(response.body().data.get(0).addDate);
                        break;
                    case 2:
                        // Status 2 on the second step counts as in progress; any other status
                        // shows the rejection row with that step's date.
                        if (response.body().data.get(1).status == 2) {
                            llIng.setVisibility(View.VISIBLE);
                            llComplete.setVisibility(View.GONE);
                            tvDateSubmit.setText(response.body().data.get(0).addDate);
                            tvDateIng.setText(response.body().data.get(1).addDate);
                        } else {
                            llReject.setVisibility(View.VISIBLE);
                            llComplete.setVisibility(View.GONE);
                            tvDateSubmit.setText(response.body().data.get(0).addDate);
                            tvReject.setText(response.body().data.get(1).addDate);
                        }
                        break;
                    case 3:
                        llIng.setVisibility(View.VISIBLE);
                        llComplete.setVisibility(View.VISIBLE);
                        tvDateSubmit.setText(response.body().data.get(0).addDate);
                        tvDateIng.setText(response.body().data.get(1).addDate);
                        tvDateComplete.setText(response.body().data.get(2).addDate);
                        break;
                    default:
                        // Any other count, including an empty list, hides the submit, in-progress
                        // and complete rows.
                        llSubmit.setVisibility(View.GONE);
                        llIng.setVisibility(View.GONE);
                        llComplete.setVisibility(View.GONE);
                        break;
                }
            }

            // Failures are ignored; the timeline keeps its current state.
            @Override
            public void onError(String message) {

            }
        });
    }

    @OnClick({R.id.ib_back, R.id.tv_order_count})
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_order_count:
                // Passes the loaded period and type so the order list covers the same range and
                // order kind.
                Intent intent = new Intent(JjShopApplication.getContext(), FinanceOrderListActivity.class);
                intent.putExtra("fromDate", fromDate);
                intent.putExtra("toDate", toDate);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
