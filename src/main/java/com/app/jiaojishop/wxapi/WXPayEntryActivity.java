/*
 * Receives WeChat SDK callbacks through the application's shared msgApi. A successful pay response
 * is posted on EventBus as WXPayFinishEvent, any other pay result shows a toast, and the activity
 * closes after every response.
 */
package com.app.jiaojishop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.app.jiaojishop.JjShopApplication;
import com.app.jiaojishop.bean.WXPayFinishEvent;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调：支付成功时发 WXPayFinishEvent（PayActivity 收到后完成支付），然后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent returns false when the intent holds nothing the SDK can dispatch; no
        // callback will follow, so the screen closes.
        if (!JjShopApplication.msgApi.handleIntent(getIntent(), this)) finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent when the instance is reused.
        setIntent(intent);
        if (!JjShopApplication.msgApi.handleIntent(intent, this)) finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == 0) {
                EventBus.getDefault().post(new WXPayFinishEvent());
            } else {
                // Uses the application context because the activity finishes right after and the
                // toast must outlive it. errCode -2 gets the cancel text; any other error gets the
                // failure text.
                Toast.makeText(JjShopApplication.getContext(), resp.errCode == -2 ? "支付已取消" : "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }
}
