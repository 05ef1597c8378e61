/*
 * Main shop screen: it hosts three bottom tabs, checks login and app updates, asks for location
 * and camera permissions, and keeps a red badge on the message tab. onCreate starts the login
 * check, tab setup, update check, permission request and a once-a-day device report. onResume and
 * EventBus PushData events refresh four counts through Retrofit calls. Each count callback writes
 * its own field and then calls updateRemind, which adds all four into the badge, so those fields
 * are state shared by every callback. The permission dialog sets isRequestCheck, which links
 * onResume back to the system settings screen.
 */
package com.app.jiaojishop.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.app.jiaojishop.JjShopApplication;
import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.CommentCntData;
import com.app.jiaojishop.bean.OrderStatData;
import com.app.jiaojishop.bean.PushData;
import com.app.jiaojishop.bean.UpdateData;
import com.app.jiaojishop.bean.UserInfoData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.entity.TabEntity;
import com.app.jiaojishop.ui.fragment.factory.MainFragmentFactory;
import com.app.jiaojishop.utils.AppUtils;
import com.app.jiaojishop.utils.SpUtils;
import com.app.jiaojishop.utils.StringUtils;
import com.app.jiaojishop.utils.UIUtils;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

/**
 * MainActivity
 */

public class MainActivity extends AppCompatActivity {

    @BindView(R.id.tab_layout)
    CommonTabLayout tabLayout;
    /**
     * Filled in initView, where index i holds the fragment for tab i, matching titles[i].
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Titles, unselected icons and selected icons are parallel arrays: initView reads index i of
     * each, so all three must keep the same length as titles.
     */
    private String[] titles = {UIUtils.getString(R.string.main_tab_home), UIUtils.getString(R.string.main_tab_mes), UIUtils.getString(R.string.main_tab_me)};
    private int[] iconUnselectIds = {
            R.drawable.icon_home_norm, R.drawable.icon_mes_norm, R.drawable.icon_me_norm};
    private int[] iconSelectIds = {
            R.drawable.icon_home_select, R.drawable.icon_mes_select, R.drawable.icon_me_select};
    /**
     * One tab entity per title, built from the arrays above and handed to the tab layout together
     * with fragments.
     */
    private ArrayList<CustomTabEntity> tabs = new ArrayList<>();
    /**
     * Static reference that other code reaches through getInstance; it is null before the first
     * onCreate.
     */
    private static MainActivity instance;
    /**
     * The four count fields hold numbers last computed from server replies; updateRemind adds
     * them, so an old value keeps counting until its request succeeds again.
     */
    private int newOrderCount;//新订单数目
    private int newSettleCount;//新结算数目
    private int newBadCommentCount;//新差评数目
    /**
     * Shop user id read from the stored userInfo bean in onCreate and sent with the comment count
     * request.
     */
    private String id;
    private int newQulickCount;//新闪电送订单数目


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // Stores this as the instance getInstance returns, so it always holds the most recently
        // created MainActivity until that one is destroyed.
        instance = this;
        // The login check is asynchronous, so the rest of setup runs before its reply; a
        // not-logged-in reply later opens LoginActivity and finishes this screen.
        checkLogin();
        initView();
        checkUpdate();
        // Needs a userInfo bean stored through SpUtils; id must be set here, before onResume calls
        // getCommentCount with it.
        UserInfoData bean = (UserInfoData) SpUtils.getBean("userInfo");
        id = bean.id;
        // isNeedCheck starts true, so each new instance asks for any permission that
        // findDeniedPermissions collects.
        if (isNeedCheck) {
            checkPermissions(needPermissions);
        }

        sendInfo();


    }

    /**
     * Builds one fragment and one tab entity per title, then lets the tab layout swap the
     * fragments into fl_content as tabs change.
     */
    private void initView() {
        //添加fragment
        for (int i = 0; i < titles.length; i++) {
            fragments.add(MainFragmentFactory.createFragment(i));
        }
        //添加图标
        for (int i = 0; i < titles.length; i++) {
            tabs.add(new TabEntity(titles[i], iconSelectIds[i], iconUnselectIds[i]));
        }
        tabLayout.setTabData(tabs, this, R.id.fl_content, fragments);
    }

    public static MainActivity getInstance() {
        return instance;
    }


    /**
     * Asks the shop API for the latest version, passing "7" as is, and shows a dialog when the
     * server version is newer.
     */
    private void checkUpdate() {
        JRequest.getShopApi().update("7").enqueue(new RetrofitCallback<BaseData<UpdateData>>(this) {
            @Override
            public void onSuccess(Response<BaseData<UpdateData>> response) {
                final String updateVersion = response.body().data.updateVersion;
                final String updateLink = response.body().data.updateLink;
                if (updateVersion == null || updateVersion.isEmpty()) {
                    return;
                }
                // Only the last dot-separated part counts: for "1.0.12" the parts are 1, 0 and 12,
                // and 12 is compared with the installed version code, so 12 against 11 shows the
                // dialog while 12 against 12 does nothing.
                String[] strings = updateVersion.split("\\.");
                String versionCode = strings[strings.length - 1];
                if (Integer.parseInt(versionCode) > AppUtils.getVerCode(JjShopApplication.getContext())) {
                    //提示更新

                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.NORMAL_TYPE);
                    // Not cancelable, so back presses and outside taps leave it open; its buttons
                    // are the only way to close it.
                    sweetAlertDialog.setCancelable(false);
                    // Mode 1 offers confirm and cancel, mode 2 has no cancel button, and any other
                    // mode builds the dialog but never shows it.
                    switch (response.body().data.updateMode) {
                        case 1://可提示
                            sweetAlertDialog.setTitleText("更新提示").
                                    setContentText("有新版本发布，是否更新").setConfirmText("确定")
                                    .setCancelText("取消")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // Any app that views the link opens it.
                                            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(updateLink));
                                            startActivity(it);
                                            sDialog.dismiss();
                                        }
                                    }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            }).show();
                            break;
                        case 2://强制更新
                            sweetAlertDialog.setTitleText("更新提示").
                                    setContentText("有新版本发布，请更新").showCancelButton(false).setConfirmText("确定")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // Unlike mode 1 the dialog is not dismissed here, so
                                            // it is still showing when the user comes back from
                                            // the link.
                                            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(updateLink));
                                            startActivity(it);
                                        }
                                    }).show();
                            break;
                    }

                }
            }

            // Update check failures are ignored and the screen carries on without a dialog.
            @Override
            public void onError(String message) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // All four counts are fetched again on every resume, so returning from another screen
        // refreshes the badge.
        getOrderStat();
        getSettleCount();
        getCommentCount();//评论数目

        getQulickOrderCount();

        // isRequestCheck becomes true only after the user taps Settings in the permission dialog;
        // from then on each resume checks fine location and camera and shows the dialog again
        // while either is missing.
        if (isRequestCheck) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                showMissingPermissionDialog();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so EventBus stops delivering PushData to this
        // screen once it is destroyed.
        EventBus.getDefault().unregister(this);
        // Lets the destroyed screen go; a newer one may already have replaced it.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Event values other than 1 to 4 do nothing; with EventBus's default thread mode this runs on
     * the thread that posted the event.
     */
    @Subscribe
    public void onEvent(PushData event) {
        if (event.event == 1) {
            getOrderStat();
        } else if (event.event == 2) {
            getSettleCount();
        } else if (event.event == 3) {
            getCommentCount();
        } else if (event.event == 4) {//闪电送订单
            getQulickOrderCount();
        }
    }

    //更新图标红点
    private void updateRemind() {
        // The badge sits on tab 1, the message tab. Example: 2 new orders, 1 settlement, 0 bad
        // comments and 0 quick orders show 3, while a total of 0 or less hides the badge.
        int count = newOrderCount + newSettleCount + newBadCommentCount + newQulickCount;
        if (count > 0) {
            tabLayout.showMsg(1, count);
            tabLayout.setMsgMargin(1, -5, 5);
        } else {
            tabLayout.hideMsg(1);
        }
    }

    /**
     * Fetches the order count with "6" and two null arguments; a reply with null data leaves
     * newOrderCount as it was and skips the badge update.
     */
    private void getOrderStat() {
        JRequest.getShopApi().getOrderCount("6", null, null).enqueue(new RetrofitCallback<BaseData<OrderStatData>>(this) {
            @Override
            public void onSuccess(Response<BaseData<OrderStatData>> response) {
                if (response.body().data != null) {

                    newOrderCount = response.body().data.cnt;
                    updateRemind();
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void getSettleCount() {
        JRequest.getShopApi().getSettleCount().enqueue(new RetrofitCallback<BaseData<Integer>>(this) {
            @Override
            public void onSuccess(Response<BaseData<Integer>> response) {
                // A stored settleCount of 0 means there is no baseline, so no new settlements are
                // counted; otherwise new equals the server total minus the baseline, e.g. 10 - 7 =
                // 3.
                if (SpUtils.getInt("settleCount", 0) == 0) {
                    newSettleCount = 0;

                } else {
                    newSettleCount = response.body().data - SpUtils.getInt("settleCount", 0);
                }
                updateRemind();
            }

            @Override
            public void onError(String message) {

            }
        });
    }

//闪电送新订单
    public void getQulickOrderCount() {
        // Same request as getOrderStat but with "8", and the result becomes a count of new items
        // above a stored baseline.
        JRequest.getShopApi().getOrderCount("8", null, null).enqueue(new RetrofitCallback<BaseData<OrderStatData>>(this) {
            @Override
            public void onSuccess(Response<BaseData<OrderStatData>> response) {
                if (response.body().data != null) {

                    // Stored newQulickCount is the baseline: 0 gives no new quick orders,
                    // otherwise cnt 5 minus baseline 3 gives 2.
                    if (SpUtils.getInt("newQulickCount", 0) == 0) {
                        newQulickCount = 0;

                    } else {
                        newQulickCount = response.body().data.cnt - SpUtils.getInt("newQulickCount", 0);
                    }
                    updateRemind();
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void getCommentCount() {
        JRequest.getCommentApi().getCommentCnt(id).enqueue(new RetrofitCallback<BaseData<CommentCntData>>(this) {
            @Override
            public void onSuccess(Response<BaseData<CommentCntData>> response) {
                if (response.body().data != null) {
                    // badCount arrives as a string and is parsed with StringUtils.parseInt before
                    // the baseline is subtracted.
                    int badCount = StringUtils.parseInt(response.body().data.badCount);
                    // Same baseline rule: a stored badCommentCount of 0 means none are new;
                    // otherwise, for example, 4 - 1 = 3.
                    if (SpUtils.getInt("badCommentCount", 0) == 0) {
                        newBadCommentCount = 0;

                    } else {

                        newBadCommentCount = badCount - SpUtils.getInt("badCommentCount", 0);
                    }
                    updateRemind();
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes the screen only when AppUtils.isFastClick returns true; otherwise the toast asks
        // for a second press.
        if (AppUtils.isFastClick()) {
            finish();
        } else {
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
        }
    }

    private void checkLogin() {
        // A successful reply needs no action; only the error path and the not-logged-in path
        // react.
        JRequest.getShopApi().show().enqueue(new RetrofitCallback<BaseData<UserInfoData>>(this) {
            @Override
            public void onSuccess(Response<BaseData<UserInfoData>> response) {

            }

            @Override
            public void onError(String message) {
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUserNoLogin(Response<BaseData<UserInfoData>> response) {
                Intent intent = new Intent(JjShopApplication.getContext(), LoginActivity.class);
                // Passes type "openMain" to LoginActivity, then finishes this screen so pressing
                // back on the login screen does not return here.
                intent.putExtra("type", "openMain");
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Request code checked in onRequestPermissionsResult to pick out this screen's own permission
     * request.
     */
    private static final int PERMISSON_REQUESTCODE = 0;
    //需要判断的动态权限
    protected String[] needPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};
    /**
     * isRequestCheck is set when the user is sent to settings and is read in onResume; isNeedCheck
     * is cleared after a denied request and is read in onCreate.
     */
    private boolean isRequestCheck = false;
    private boolean isNeedCheck = true;

    private void checkPermissions(String... permissions) {
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        // Requests only when at least one permission was collected; an empty list makes no
        // request.
        if (null != needRequestPermissonList && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this, needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), PERMISSON_REQUESTCODE);
        }
    }

    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<>();
        // A permission is added when it is not granted, or when
        // shouldShowRequestPermissionRationale returns true for it.
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this,
                    perm) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissonList.add(perm);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * True only if every result is granted; an empty results array also gives true, so no dialog
     * appears for it.
     */
    private boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                // Any single denied result is enough to show the settings dialog.
                showMissingPermissionDialog();
                isNeedCheck = false;
            }
        }
    }


    private void showMissingPermissionDialog() {
        // The message names both, fine location only or camera only, depending on which of the two
        // is still denied; coarse location is not checked here.
        String name_premission = null;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat
                .checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            name_premission = "定位和相机权限";

        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            name_premission = "定位权限";
        } else if (ContextCompat
                .checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            name_premission = "相机权限";
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("当前应用缺少必要权限。\n请点击 设置-权限-打开" + name_premission);

        builder.setPositiveButton("设置",
                new DialogInterface.OnClickListener() {
                    @Override
            public void onClick(DialogInterface dialog, int which) {
                        // Setting the flag before leaving makes onResume check permissions again
                        // when the user comes back from settings.
                        isRequestCheck = true;
                startAppSettings();
            }
        });
        // With cancel disabled, the Settings button is the only way to close the dialog.
        builder.setCancelable(false);

        builder.show();

    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI plus this app's package name opens this app's own details page in
        // system settings.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key goes to onBackPressed, which asks for a second press before closing.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    //登录发送的一些信息
    private void sendInfo() {
        // The upload runs only when the stored calendarDayLogin differs from the current
        // AppUtils.getCalendarDay value, so it runs at most once for each day value.
        int calendarDay = AppUtils.getCalendarDay();
        if (calendarDay != SpUtils.getInt("calendarDayLogin", 0)) {


            String terminal_Id = AppUtils.getDeviceID(JjShopApplication.getContext());
            String phone_type = AppUtils.getDeviceName();
            String deviceVersion = AppUtils.getDeviceVersion();
            String app_version = AppUtils.getVerName(JjShopApplication.getContext());
            String app_type = "shop";
            UserInfoData bean = (UserInfoData) SpUtils.getBean("userInfo");
            String user_id = bean.id;
            String phone_system = Build.VERSION.RELEASE;
            uploadInfo(terminal_Id, phone_type, phone_system, app_type, app_version, user_id);

            // The day is saved right after the request is queued, whatever the upload's result, so
            // a failed upload is not tried again for that day value.
            SpUtils.putInt("calendarDayLogin", calendarDay);
        }

    }

    public void uploadInfo(String terminal_Id, String phone_type, String phone_system, String app_type, String app_version, String user_id) {
        // cid is read with null as its default and is sent along with the fixed "2" and the device
        // fields.
        String cid = SpUtils.getString("cid", null);
        JRequest.getShopApi().getSystem(terminal_Id, phone_type, phone_system, app_type, user_id, app_version + "", "2", cid).enqueue(new RetrofitCallback<BaseData>(this) {
            @Override
            public void onSuccess(Response<BaseData> response) {

            }

            // Upload errors are ignored and nothing is shown to the user.
            @Override
            public void onError(String message) {

            }
        });
    }


}
