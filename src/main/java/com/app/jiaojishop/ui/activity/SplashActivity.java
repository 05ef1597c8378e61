/*
 * Shows a full-screen splash, starts the push and monitoring agents, and after one second asks the
 * server whether the shop session is still valid. The answer decides where the user goes. A valid
 * session stores the returned user info and opens the main screen. A missing login opens the login
 * screen. Any other error only shows a toast and leaves the splash open.
 */
package com.app.jiaojishop.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.app.jiaojishop.JjShopApplication;
import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.UserInfoData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.utils.SpUtils;
import com.igexin.sdk.PushManager;
import com.networkbench.agent.impl.NBSAppAgent;

import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        //注册推送
        PushManager.getInstance().initialize(this.getApplicationContext());
        //移动到首页
        intoHome(1000);
        NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").withLocationServiceEnabled(true).start(this.getApplicationContext());


    }

    private void intoHome(int delayMillis) {
        // A Handler created with no looper inside onCreate posts to the main thread, so checkLogin
        // and the activity starts it triggers run on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkLogin();
            }
        }, delayMillis);
    }

    private void checkLogin() {
        JRequest.getShopApi().show().enqueue(new RetrofitCallback<BaseData<UserInfoData>>(this) {

            @Override
            public void onSuccess(Response<BaseData<UserInfoData>> response) {
                Intent intent = new Intent(JjShopApplication.getContext(), MainActivity.class);
                // The user info is written before startActivity, so it is already stored when
                // MainActivity is created.
                SpUtils.putBean("userInfo", response.body().data);
                startActivity(intent);
                // Finishing here takes the splash off the back stack, so Back from the next screen
                // does not return to it.
                finish();
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(SplashActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUserNoLogin(Response<BaseData<UserInfoData>> response) {
                Intent intent = new Intent(JjShopApplication.getContext(), LoginActivity.class);
                intent.putExtra("type", "openMain");
                startActivity(intent);
                finish();
            }
        });
    }
}
