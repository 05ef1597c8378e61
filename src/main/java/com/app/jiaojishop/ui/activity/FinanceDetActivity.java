package com.app.jiaojishop.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.app.jiaojishop.JjShopApplication;
import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.ShopInfoData;
import com.app.jiaojishop.bean.UserInfoData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.utils.PwdUtils;
import com.app.jiaojishop.utils.SpUtils;
import com.app.jiaojishop.utils.UIUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import retrofit2.Response;

@NBSInstrumented
public class FinanceDetActivity extends AppCompatActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_finance_price)
    TextView tvFinancePrice;
    @BindView(R.id.tv_order_count)
    TextView tvOrderCount;
    @BindView(R.id.tv_order_type)
    TextView tv_order_type;
    @BindView(R.id.tv_finance_date_range)
    TextView tvFinanceDateRange;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_user_card)
    TextView tvUserCard;

    /**
     * Shop user id from the stored user info, used as the getShopInfoData argument.
     */
    private String id;
    private String fromDate;
    private String toDate;
    /**
     * 1, 2 or 3 selects the order type label. It is also passed to the order list and to the
     * Settle call, and defaults to 1 when the intent has no extra.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_det);
        ButterKnife.bind(this);
        tvTitle.setText("结算详情");

        // userInfo must be set before getAccountInfo or any password check, since both read its
        // fields. It is dereferenced here without a null check, so a saved bean must exist.
        userInfo = (UserInfoData) SpUtils.getBean("userInfo");
        id = userInfo.id;

        fromDate = getIntent().getStringExtra("fromDate");
        toDate = getIntent().getStringExtra("toDate");
        type = getIntent().getIntExtra("type", 1);
        switch (type) {
            case 1:
                tv_order_type.setText("结账订单类型：外卖订单");
                break;
            case 2:
                tv_order_type.setText("结账订单类型：团购订单");
                break;
            case 3:
                tv_order_type.setText("结账订单类型：快付订单");
                break;
            // Any other type value leaves the label's layout text.
            default:
                break;
        }

        int orderCount = getIntent().getIntExtra("orderCount", 0);
        double orderTotalPrice = getIntent().getDoubleExtra("orderTotalPrice", 0);

        // The total is used as it arrives, not scaled from cents: 12.5 is shown as "¥12.50".
        tvFinancePrice.setText(String.format("¥%.2f", orderTotalPrice));

        tvOrderCount.setText(String.format("订单数量：%d", orderCount));
        tvFinanceDateRange.setText(String.format("结算周期：%s 至 %s", fromDate, toDate));

        getAccountInfo();
    }


    @OnClick({R.id.ib_back, R.id.tv_order_count, R.id.btn_settle})
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.ib_back:
                this.finish();
                break;

            case R.id.tv_order_count:
                //订单数量
                Intent intent = new Intent(JjShopApplication.getContext(), FinanceOrderListActivity.class);
                intent.putExtra("fromDate", fromDate);
                intent.putExtra("toDate", toDate);
                intent.putExtra("type", type);
                startActivity(intent);
                break;

            case R.id.btn_settle:
                // Settlement never starts directly here; it must pass the password check first.
                showPwdDialog();
                break;

            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Assigned in onCreate and read by checkPwd for the phone and id.
     */
    private UserInfoData userInfo;

    private void getAccountInfo() {
        JRequest.getShopApi()
                .getShopInfoData(id)
                .enqueue(new RetrofitCallback<BaseData<ShopInfoData>>(this) {
                    @Override
                    public void onSuccess(Response<BaseData<ShopInfoData>> response) {
                        String accountNo = response.body().data.accountNo;
                        String accountName = response.body().data.accountName;
                        // Both fields must be non-empty, otherwise neither view changes, so a
                        // half-filled account is never shown.
                        if (!TextUtils.isEmpty(accountNo) && !TextUtils.isEmpty(accountName)) {
                            tvUserName.setText(accountName);
                            // The account number goes through UIUtils.cardHide before display.
                            tvUserCard.setText(UIUtils.cardHide(accountNo));
                        }
                    }

                    @Override
                    public void onError(String message) {
                        Toast.makeText(FinanceDetActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * On success, result code 101 is returned to the caller. A "网络连接失败" error opens the retry
     * dialog; any other error shows the server's message as a toast.
     */
    private void settle(String fromDate, String toDate) {
        JRequest.getShopApi()
                .Settle(fromDate, toDate, type)
                .enqueue(new RetrofitCallback<BaseData>(this) {
                    @Override
                    public void onSuccess(Response<BaseData> response) {
                        UIUtils.dismissPdialog();
                        setResult(101);
                        finish();
                    }

                    @Override
                    public void onError(String message) {
                        UIUtils.dismissPdialog();
                        // The match is on this exact message text, so any other error wording goes
                        // to the toast branch.
                        if (message.equals("网络连接失败")) {
                            showDialog();
                        } else {
                            Toast.makeText(FinanceDetActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void showDialog() {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("提示")
                .setContentText("网络连接失败, 请重试!")
                .setConfirmText("重试")
                .setCancelText("取消")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // 重试
                        settle(fromDate, toDate);
                        sweetAlertDialog.dismiss();
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // 取消
                        finish();
                        sweetAlertDialog.dismiss();
                    }
                });
        // Not cancelable, so back or an outside tap can't dismiss it. The user must choose retry
        // or cancel, and cancel leaves the screen.
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();
    }

    private void checkPwd(String password) {
        JRequest.getShopApi()
                .Login(userInfo.phone, password, userInfo.id)
                .enqueue(new RetrofitCallback<BaseData>(this) {
                    @Override
                    public void onSuccess(Response<BaseData> response) {
                        settle(fromDate, toDate);
                    }

                    @Override
                    public void onError(String message) {
                        // A network failure shows its own message, and every other error is
                        // reported as a wrong password.
                        if (message.equals("网络连接失败")) {
                            Toast.makeText(FinanceDetActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(FinanceDetActivity.this, "密码不正确", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


    }

    private void showPwdDialog() {
        View view = UIUtils.inflate(this, R.layout.layout_edit_text);

        EditText editText = view.findViewById(R.id.et_pwd);

        new AlertDialog
                .Builder(this)
                .setTitle("请输入登录密码")
                .setIcon(R.mipmap.ic_launcher)
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pwd = editText.getText().toString().trim();

                        if (!pwd.isEmpty()) {
                            // The trimmed text goes through PwdUtils.parsePwd before sending, so
                            // checkPwd receives the transformed value rather than the raw input.
                            checkPwd(PwdUtils.parsePwd(pwd));
                        } else {
                            // An empty entry only toasts. The dialog has already closed, so the
                            // user must press the settle button again.
                            Toast.makeText(FinanceDetActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
