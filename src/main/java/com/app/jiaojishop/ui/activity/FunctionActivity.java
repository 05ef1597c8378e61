/*
 * Shows the function settings screen, where the back button closes it and the new-message entry
 * opens MesSettingActivity.
 */
package com.app.jiaojishop.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 功能设置页
 */
@NBSInstrumented
public class FunctionActivity extends AppCompatActivity {


    @BindView(R.id.ib_back)
    ImageButton ibBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function);
        ButterKnife.bind(this);
        tvTitle.setText("功能设置");
    }

    /**
     * Views come from the ButterKnife binding in onCreate. The trace engine calls wrap the whole
     * switch, so any new case belongs inside it rather than after an early return.
     */
    @OnClick({R.id.ib_back,R.id.tv_new_mes})
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_new_mes:
                startActivity(new Intent(this,MesSettingActivity.class));
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
