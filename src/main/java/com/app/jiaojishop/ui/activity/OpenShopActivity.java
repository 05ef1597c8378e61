/*
 * Collects a shop-opening application: a site and a map position chosen in other screens, plus
 * name, address, phone, a verification code and a business type from two checkboxes. Both pickers
 * are gated on the fine-location permission. When it is missing, the click only requests it, and
 * permissionType tells onRequestPermissionsResult which picker to start once granted. Picker
 * results come back through onActivityResult, which fills siteId, the coordinates and the labels
 * that commit later reads. The code request is an Rx chain that fetches the server time before
 * asking for the code and starts a 60-second countdown on success; commit validates the fields in
 * order and posts the application.
 */
package com.app.jiaojishop.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.utils.EncryptUtils;
import com.app.jiaojishop.utils.PhoneNumUtils;
import com.app.jiaojishop.utils.ToastUtils;
import com.app.jiaojishop.utils.UIUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@NBSInstrumented
public class OpenShopActivity extends RxAppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.ib_back)
    ImageButton ibBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.cb_out)
    CheckBox cbOut;
    @BindView(R.id.cb_dao)
    CheckBox cbDao;
    @BindView(R.id.station)
    TextView station;
    @BindView(R.id.et_shopname)
    EditText etShopname;
    @BindView(R.id.et_shopads)
    EditText etShopads;
    @BindView(R.id.map_ads)
    RelativeLayout mapAds;
    @BindView(R.id.tv_mapads)
    TextView tvMapads;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_vercode)
    EditText etVercode;
    @BindView(R.id.getcode)
    TextView getcode;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Coordinates from the map picker. They stay 0 until a position is chosen and also fall back
     * to 0 when the result lacks the extras.
     */
    private double shop_lat;
    private double shop_lng;
    /**
     * The two business-type markers mirror the checkboxes through onCheckedChanged: each holds its
     * label while checked and an empty string otherwise. With these starting values, a commit made
     * before any checkbox change counts as delivery only.
     */
    private String state_out = "外卖";
    private String state_dao = "";
    /**
     * Business type sent with the application, set in the commit branch just before getCommit: 0
     * for both markers, 1 for delivery only, 2 for in-store only.
     */
    private int type = 1;
    /**
     * Site id from the site picker result. It is null until a site has been chosen, and commit
     * checks the site label rather than this field.
     */
    private String siteId;
    private static final int PERMISSON_REQUESTCODE = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_shop);
        ButterKnife.bind(this);
        tvTitle.setText("我要开店");
        cbOut.setOnCheckedChangeListener(this);
        cbDao.setOnCheckedChangeListener(this);
    }

    @OnClick({R.id.ib_back, R.id.station, R.id.map_ads, R.id.getcode, R.id.commit})
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        String shopname, phone, shopads, code, staText;
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            /*选择站点*/
            case R.id.station:
                // Recorded before the check so that, if the permission has to be requested,
                // onRequestPermissionsResult opens the site picker once it is granted.
                permissionType = 1;
                //定位权限判断
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {//未开启定位权限
                    // Only the fine-location permission is tested here. When it is missing, the
                    // click requests the permissions and stops, and the picker is started later
                    // from the permission callback.
                    checkPermissions(needPermissions);
                    break;
                }
                Intent intent_station = new Intent(this, SiteActivity.class);//选择站点
                // Request code 117 pairs with result code 118 in onActivityResult.
                startActivityForResult(intent_station, 117);
                break;
            case R.id.map_ads:
                permissionType = 2;
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                    checkPermissions(needPermissions);
                    break;
                }
                    //地图选址
                    Intent intent_shop = new Intent(this, SelectPositionActivity.class);
                    // Request code 115 pairs with result code 116 in onActivityResult.
                    startActivityForResult(intent_shop, 115);

                break;
            /*获取验证码*/
            case R.id.getcode:
                phone = etPhone.getText().toString().trim();
                // An empty number and a malformed one get different messages. Only a number that
                // passes PhoneNumUtils.isMobile triggers a request.
                if (!TextUtils.isEmpty(phone)) {
                    if (PhoneNumUtils.isMobile(phone)) {
                        // 获取验证码操作
                        getCode(phone);
                    } else {
                        Toast.makeText(this, "电话号码格式不正确", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ToastUtils.showToast(this, "请输入电话号码！");
                }
                break;
            /*提交入驻申请*/
            case R.id.commit:
                staText = station.getText().toString().trim();
                shopname = etShopname.getText().toString().trim();
                shopads = etShopads.getText().toString().trim();
                // Not trimmed, unlike the other fields; it holds the text placed by the map
                // picker's result.
                String shopmapads = tvMapads.getText().toString();
                String shopphone = etPhone.getText().toString().trim();
                code = etVercode.getText().toString().trim();
                // Checks run in a fixed order: station, name, address, map position, phone, code,
                // then business type. Only the first missing one is reported, and no request goes
                // out until all are present.
                if (!TextUtils.isEmpty(staText)) {
                    if (TextUtils.isEmpty(shopname)) {
                        ToastUtils.showToast(this, "请填写店名");
                    } else {

                        if (TextUtils.isEmpty(shopads)) {
                            ToastUtils.showToast(this, "请填写店址");
                        } else {

                            if (TextUtils.isEmpty(shopmapads)) {
                                ToastUtils.showToast(this, "请选择地图选址");
                            } else {

                                if (TextUtils.isEmpty(shopphone)) {
                                    ToastUtils.showToast(this, "请填写联系方式");
                                } else {

                                    if (TextUtils.isEmpty(code)) {
                                        ToastUtils.showToast(this, "请填写验证码");
                                    } else {
                                        // Both markers set gives type 0, delivery alone gives 1
                                        // and in-store alone gives 2. With both cleared, only a
                                        // toast is shown and nothing is sent.
                                        if (state_out.equals("外卖") && state_dao.equals("到店")) {
                                            //外卖+到店
                                            type = 0;
                                            getCommit(staText, shopname, shopads, shopmapads, shopphone, code);
                                        } else if (state_out.equals("外卖")) {
                                            //外卖
                                            type = 1;
                                            getCommit(staText, shopname, shopads, shopmapads, shopphone, code);
                                        } else if (state_dao.equals("到店")) {
                                            //到店
                                            type = 2;
                                            getCommit(staText, shopname, shopads, shopmapads, shopphone, code);
                                        } else {
                                            ToastUtils.showToast(this, "请选择业务类型");
                                        }
                                    }
                                }
                            }


                        }


                    }
                } else {
                    ToastUtils.showToast(this, "请选择站点");
                }


                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    //提交入驻
    public void getCommit(String staText, String shopname, String shopads, String shopmapads, String shopphone, String code) {

        // The server receives siteId and the picked coordinates, not the site label the validation
        // looked at. Type is the field set by the caller just before this call.
        JRequest.getShopApi().saveShopApproval(siteId, shopname, shopphone, shopads, shopmapads, shop_lat, shop_lng,
                type, code)
                .enqueue(new RetrofitCallback<BaseData>(this) {

                    @Override
                    public void onSuccess(Response<BaseData> response) {
                        // Any successful response opens the audit screen and finishes this one, so
                        // back does not return to the filled-in form.
                        Intent intent = new Intent(OpenShopActivity.this, AuditActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(String message) {
                        // The network-failure message is shown as it is; any other error is
                        // replaced by a generic failure toast.
                        if (message.equals("网络连接失败")) {
                            Toast.makeText(OpenShopActivity.this, message, Toast.LENGTH_SHORT).show();
                        }else {
                            ToastUtils.showToast(OpenShopActivity.this, "提交失败");

                        }
                    }
                });
    }

    //获取验证码
    public void getCode(final String phone) {
        // Fetches the server time first, then signs the phone parameter with that timestamp for
        // the code request. The whole chain, both requests, is bound to DESTROY, so it stops once
        // the activity is destroyed.
        JRequest.getJiaojiApi()
                .serverTime()
                .flatMap(new Func1<BaseData, Observable<BaseData>>() {
                    @Override
                    public Observable<BaseData> call(BaseData baseData) {
                        Map<String, String> param = new HashMap<>();
                        param.put("phone", phone);
                        // The server timestamp is sent as it is and also signs a map holding only
                        // the phone, so the code request cannot start until the time call has
                        // returned.
                        return JRequest.getShopApi().getShopPhoneCode(baseData.now,
                                EncryptUtils.genKey(baseData.now, param), phone);
                    }
                })
                .compose(this.<BaseData>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Runs when the subscription is made, before either request, so the
                        // progress dialog appears as soon as getCode is called.
                        UIUtils.showPdialog(OpenShopActivity.this);
                    }

                    @Override
                    public void onCompleted() {
                        UIUtils.dismissPdialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        UIUtils.dismissPdialog();
                        Toast.makeText(OpenShopActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(BaseData baseData) {
                        // The server's description is shown for success and failure alike. Only
                        // success disables the button and starts the countdown.
                        Toast.makeText(OpenShopActivity.this, baseData.description, Toast.LENGTH_SHORT).show();
                        if (baseData.success) {
                            getcode.setEnabled(false);
                            timer.start();
                        }
                    }
                });
    }

    //倒计时获取验证码
    CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds left: 59000 ms shows 59, and 999 ms would show
            // 0.
            getcode.setText(millisUntilFinished / 1000 + "秒后可重新发送");
        }

        @Override
        public void onFinish() {
            // Re-enables the button disabled in onNext and restores its label.
            getcode.setEnabled(true);
            getcode.setText("获取验证码");
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the picker's result code must match. Any other result,
        // including a cancel, leaves the fields unchanged, and a null intent is ignored.
        if (requestCode == 115 && resultCode == 116) {
            if (data != null) {
                String addressDet = data.getStringExtra("addressDet");
                shop_lat = data.getDoubleExtra("lat", 0);
                shop_lng = data.getDoubleExtra("lng", 0);
                tvMapads.setText(addressDet);
            }

        } else if (requestCode == 117 && resultCode == 118) {
            if (data != null) {
                siteId = data.getStringExtra("siteId");
                String siteName = data.getStringExtra("siteName");
                station.setText(siteName);
            }

        }
    }

    //以下代码为控制编辑框隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch (ACTION_DOWN) is examined. The event is always passed on to
        // super, so the tap still reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true when the focused view is an EditText and the touch falls outside its rectangle
     * taken from getLocationInWindow. Edges are exclusive: with left 100 and width 300, a touch at
     * x 400 counts as outside. A null or non-EditText view returns false.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();

            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        // Without a window token there is no window to hide the keyboard from, so nothing is done.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves in place a keyboard that was shown with a forced request.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the countdown stops further ticks, so it no longer updates the button after
        // the activity is destroyed.
        timer.cancel();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_out:
                if (isChecked) {
                    state_out = "外卖";
                } else {
                    state_out = "";
                }
                break;
            case R.id.cb_dao:
                if (isChecked) {
                    state_dao = "到店";
                } else {
                    state_dao = "";
                }
                break;
        }
    }
    /**
     * Both location permissions are requested together, although the click handlers test only the
     * fine one.
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Set by the station and map clicks so the permission callback knows which picker to open.
     */
    private int permissionType = 1;//1选择站点权限，2选地图权限



    /**
     * 申请尚未授予的权限
     */
    private void checkPermissions(String... permissions) {
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        // Nothing is requested when the list is empty.
        if (needRequestPermissonList != null && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]),
                    PERMISSON_REQUESTCODE);
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
            // A permission is listed when it is not granted, or when the system reports that a
            // rationale should be shown for it.
            if (ContextCompat.checkSelfPermission(this,
                    perm) != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // Any entry that is not granted fails the check; an empty array returns true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSON_REQUESTCODE) {
            // When all are granted, the picker remembered in permissionType is opened with the
            // same request code used by onClick. Otherwise a dialog points the user to the app
            // settings.
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();

            }else{//权限允许
                switch (permissionType){
                    case 1:
                        Intent intent_station = new Intent(this, SiteActivity.class);//选择站点
                        startActivityForResult(intent_station, 117);
                        break;
                    case 2:
                        Intent intent_shop = new Intent(this, SelectPositionActivity.class);
                        startActivityForResult(intent_shop, 115);
                        break;
                }
            }
        }
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("当前应用缺少必要权限。\n请点击 设置-权限-打开定位权限。");

        // 取消，关闭对话框
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });

        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);

        builder.show();
    }


    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI makes the settings screen open on this app's details page.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key finishes the activity and is consumed; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {

            return super.onKeyDown(keyCode, event);

        }

    }
}
