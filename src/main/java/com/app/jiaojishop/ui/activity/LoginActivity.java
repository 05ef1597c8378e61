/*
 * Runs shop login: it checks the typed phone and password, finds the shops tied to the phone, and
 * lets the user pick one when there are several. It then logs in with that shop's id, binds the
 * stored "cid" and fetches user info, saves it and makes a final call before finishing. The
 * progress dialog opened in getShopByPhone and Login stays up across the chained calls and is
 * dismissed on any error or at the end. A password reset started from this screen can return a
 * phone, new password and id that log in straight away. Back is disabled, and tapping outside the
 * focused EditText hides the keyboard.
 */
package com.app.jiaojishop.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.app.jiaojishop.JjShopApplication;
import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.ShopDataEntity;
import com.app.jiaojishop.bean.UserInfoData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.utils.ListUtils;
import com.app.jiaojishop.utils.PhoneNumUtils;
import com.app.jiaojishop.utils.PwdUtils;
import com.app.jiaojishop.utils.SpUtils;
import com.app.jiaojishop.utils.UIUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

@NBSInstrumented
public class LoginActivity extends AppCompatActivity {
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    /**
     * Holds the shop list from the latest getShopByPhone reply; the selection dialog indexes into
     * it, so it must not change while the dialog is open.
     */
    private List<ShopDataEntity> shopDataEntityList;
    /**
     * Request code for FindPwdActivity; only a result carrying both this code and RESULTNUM
     * triggers auto-login.
     */
    private final int REQUESTNUM=100;
    public static final int RESULTNUM=200;

    /**
     * Read from the "type" extra; only the value "openMain" makes a successful login open
     * MainActivity before finishing.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Lollipop on, content is laid out under a transparent status bar; on KitKat the
        // translucent-status flag is OR-ed in so existing window flags are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        type=getIntent().getStringExtra("type");
        shopDataEntityList=new ArrayList<>();

    }

    /**
     * Shows the progress dialog again. On success it leaves the dialog up, because getUserInfo and
     * loginUser dismiss it later. bindCid runs alongside and its outcome does not affect the flow.
     */
    private void Login(String phone, String pwd, String id){
        UIUtils.showPdialog(this);
        JRequest.getShopApi().Login(phone,pwd,id).enqueue(new RetrofitCallback<BaseData>(this) {
            @Override
            public void onSuccess(Response<BaseData> response) {
                bindCid(SpUtils.getString("cid",""));
                getUserInfo();

            }
            @Override
            public void onError(String error) {
                UIUtils.dismissPdialog();
                Toast.makeText(LoginActivity.this,error,Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onEasyLogin(Response<BaseData> response) {
                // Shows a non-cancelable warning with the server's description; its only button
                // opens FindPwdActivity.
                UIUtils.dismissPdialog();
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("提示")
                        .setContentText(response.body().description)
                        .setConfirmText("去修改")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                startActivity(new Intent(LoginActivity.this,FindPwdActivity.class));
                                sweetAlertDialog.dismiss();
                            }
                        });
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==REQUESTNUM&&resultCode==RESULTNUM){
            etPhone.setText(data.getStringExtra("phone"));
            // Fills the password field with a mask only; the login uses the "newpwd" extra as
            // returned, without passing it through PwdUtils.parsePwd.
            etPwd.setText("*******");
            Login(data.getStringExtra("phone"),data.getStringExtra("newpwd"),data.getStringExtra("id"));
        }

    }

    private void bindCid(String cid){
        // Both callbacks are empty, so a failed binding neither stops the login nor shows a
        // message.
        JRequest.getShopApi().bindCid(cid).enqueue(new RetrofitCallback<BaseData>(this) {
            @Override
            public void onSuccess(Response<BaseData> response) {

            }
            @Override
            public void onError(String error) {

            }
        });
    }

    @OnClick({R.id.btn_login,R.id.openshop,R.id.findpwd})
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.findpwd:
                startActivityForResult(new Intent(LoginActivity.this,FindPwdActivity.class),REQUESTNUM);
                break;
            case R.id.btn_login:
                String phone = etPhone.getText().toString().trim();
                String pwd = etPwd.getText().toString().trim();
                // Empty input after trimming stops here, before any network call or dialog.
                if (phone.isEmpty()){
                    Toast.makeText(this,"请填写电话号码",Toast.LENGTH_SHORT).show();
                    break;
                }
                if (pwd.isEmpty()){
                    Toast.makeText(this,"密码不能为空",Toast.LENGTH_SHORT).show();
                    break;
                }
                // The password is transformed by PwdUtils.parsePwd once here, and the same
                // transformed value is passed on to Login.
                if (PhoneNumUtils.isMobile(phone)){
                    // 获取商铺信息
                    getShopByPhone(phone,PwdUtils.parsePwd(pwd));
                }else {
                    Toast.makeText(this,"电话号码格式不正确",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.openshop:
                startActivity(new Intent(LoginActivity.this,OpenShopActivity.class));
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    // 获取商铺信息
    private void getShopByPhone(String phone,String pwd){
        UIUtils.showPdialog(this);
        JRequest.getShopApi().getShopByPhone(phone).enqueue(new RetrofitCallback<BaseData<List<ShopDataEntity>>>(this) {
            @Override
            public void onSuccess(Response<BaseData<List<ShopDataEntity>>> response) {
                UIUtils.dismissPdialog();
                // An empty or missing shop list ends the flow silently: the dialog is already
                // dismissed and no message is shown.
                if (!ListUtils.isEmpty(response.body().data)){
                    shopDataEntityList.clear();
                    shopDataEntityList.addAll(response.body().data);
                    // Two or more shops open the chooser; exactly one logs in with its id straight
                    // away.
                    if (shopDataEntityList.size()>1){
                        showShopSelectDialog(phone,pwd);
                    }else {
                        ShopDataEntity shopDataEntity = shopDataEntityList.get(0);
                        Login(phone,pwd,shopDataEntity.id);
                    }
                }
            }
            @Override
            public void onError(String error) {
                UIUtils.dismissPdialog();
                Toast.makeText(LoginActivity.this,error,Toast.LENGTH_SHORT).show();
            }
        });
    }
    //显示商铺选择框
    private void showShopSelectDialog(final String phone, final String pwd) {
        // Skips the dialog if the activity is already closing, since the reply can arrive after
        // the user has left.
        if (isFinishing()) return;
        // Names are filled in list order, so the tapped index `which` maps back to the same
        // ShopDataEntity.
        String[] shops=new String[shopDataEntityList.size()];
        for (int i=0;i<shopDataEntityList.size();i++) {
            shops[i]=shopDataEntityList.get(i).name;
        }

        AlertDialog.Builder alertDialog= new AlertDialog.Builder(this);
        alertDialog.setTitle("选择店铺")
                .setItems(shops, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ShopDataEntity shopDataEntity= shopDataEntityList.get(which);
                        Login(phone,pwd,shopDataEntity.id);
                    }
                }).show();
    }

    //获取用户信息
    private void getUserInfo() {
        JRequest.getShopApi().show().enqueue(new RetrofitCallback<BaseData<UserInfoData>>(this) {
            @Override
            public void onSuccess(Response<BaseData<UserInfoData>> response) {
                // Saves the user info under "userInfo" before loginUser, so it is stored even if
                // that last call fails. A null data field shows the server description, using the
                // application context.
                if (response.body().data!=null){
                    SpUtils.putBean("userInfo",response.body().data);
                    loginUser(response.body().data.id);
                }else {
                    UIUtils.dismissPdialog();
                    Toast.makeText(JjShopApplication.getContext(), response.body().description, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onError(String error) {
                UIUtils.dismissPdialog();
                Toast.makeText(LoginActivity.this,error,Toast.LENGTH_SHORT).show();
            }
        });
    }

    //用户信息登录
    private void loginUser(String id){
        JRequest.getJiaojiApi().getShopId(id).enqueue(new RetrofitCallback<BaseData>(this) {
            @Override
            public void onSuccess(Response<BaseData> response) {
                UIUtils.dismissPdialog();
                // Null-safe check; without "openMain" the activity simply finishes and returns to
                // whatever launched it.
                if (type!=null&&type.equals("openMain")){
                    startActivity(new Intent(JjShopApplication.getContext(), MainActivity.class));
                }
                finish();
            }
            @Override
            public void onError(String error) {
                UIUtils.dismissPdialog();
                Toast.makeText(LoginActivity.this,error,Toast.LENGTH_SHORT).show();
            }
        });
    }
    //禁止返回
    @Override
    public void onBackPressed() {
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only on ACTION_DOWN and always passes the event on, so normal touch handling is
        // unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * bounds in the window. For example, a field at left 40, top 300, width 600 and height 100
     * spans y 300 to 400, so a touch at y 450 returns true. Because the checks are strict, a touch
     * exactly on an edge also counts as outside.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        boolean result = false;
        if (v != null && (v instanceof EditText)) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
            } else {
                result = true;
            }
        }
        return result;
    }
    private void hideKeyboard(IBinder token) {
        // A view without a window token leaves the keyboard as it is.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
