/*
 * Shows a static notice screen with no network calls and no input. Both the back button and the
 * return-to-login button just finish the activity, so the screen underneath shows again.
 */
package com.app.jiaojishop.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.R;

/**
 * 入驻申请已提交（OpenShopActivity 提交成功后打开，无参数）：提示正在审核
 */
public class AuditActivity extends AppCompatActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit);
        ButterKnife.bind(this);
        // The shared title bar is filled in code, since the layout's tv_title is a common header.
        tvTitle.setText("申请入驻");
    }

    // 回到下面的登录页
    @OnClick({R.id.ib_back, R.id.btn_back_login})
    public void onClick() {
        finish();
    }
}
