/*
 * Shows the about screen: binds the title and version views, fills the title with fixed text and
 * the version line with the installed app's version name, and closes when the back button is
 * tapped.
 */
package com.app.jiaojishop.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.JjShopApplication;
import com.app.jiaojishop.R;
import com.app.jiaojishop.utils.AppUtils;

/**
 * desc: 关于页面
 */

public class AboutActivity extends AppCompatActivity{

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_version)
    TextView tvVersion;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);
        tvTitle.setText("关于脚急");

        String appVersion = AppUtils.getVerName(JjShopApplication.getContext());
        // The version name is placed after a literal "v", so a version name of 2.1.0 shows as "版本号
        // v2.1.0".
        tvVersion.setText(String.format("版本号 v%s", appVersion));
    }

    @OnClick(R.id.ib_back)
    public void onClick() {
        finish();
    }
}
