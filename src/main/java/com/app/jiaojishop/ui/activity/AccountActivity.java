/*
 * Shows the account name the caller passed in the extra "userName", and offers back, password
 * change and logout. Logout is a chain of two requests: the stored push client id is unbound
 * first, and only when that succeeds is the session ended on the server. After that the login
 * screen is opened and this one finished. The click handler is wrapped in the tracing engine's
 * enter and exit calls.
 */
package com.app.jiaojishop.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.JjShopApplication;
import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.utils.SpUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import retrofit2.Response;

/**
 * desc: 我的账号
 */

@NBSInstrumented
public class AccountActivity extends AppCompatActivity{

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_account)
    TextView tvAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        ButterKnife.bind(this);
        initView();
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        tvTitle.setText("我的账号");
        // A missing extra gives null, which the string concatenation below prints as "null".
        String userName = getIntent().getStringExtra("userName");
        tvAccount.setText("管理员账号:" + userName);
    }

    /**
     * Called only from the logout button; its success callback starts the second step, Logout, so
     * the two requests never run at the same time.
     */
    private void unbindCid(String cid) {
        JRequest.getShopApi()
                .unBindCid(cid).enqueue(new RetrofitCallback<BaseData>(this) {

            @Override
            public void onSuccess(Response<BaseData> response) {
                Logout();
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Second step of logout, reached only after unbindCid succeeds; server errors are shown as a
     * toast and leave the user on this screen.
     */
    private void Logout() {
        JRequest.getShopApi()
                .LogoutOut().enqueue(new RetrofitCallback<BaseData>(this) {

            @Override
            public void onSuccess(Response<BaseData> response) {
                startActivity(new Intent(JjShopApplication.getContext(), LoginActivity.class));
                finish();
            }

            @Override
            public void onUserNoLogin(Response<BaseData> response) {
                super.onUserNoLogin(response);
            }

            @Override
            public void onError(String message) {
                Toast.makeText(AccountActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @OnClick({R.id.ib_back, R.id.tv_change_pwd, R.id.btn_logout})
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_change_pwd:
                startActivity(new Intent(JjShopApplication.getContext(), ChangePwdActivity.class));
                break;
            case R.id.btn_logout:
                // An empty string is sent when no client id was ever stored.
                String cid = SpUtils.getString("cid", "");
                unbindCid(cid);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
