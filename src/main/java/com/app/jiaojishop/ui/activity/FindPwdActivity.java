/*
 * Lets the user reset a forgotten password by phone number in three network steps. Requesting a
 * code first fetches the server time, computes a key from it and the request values, and asks the
 * server to send a verification code to the phone; on success a 60-second countdown locks the
 * button. On submit the inputs are checked locally and the shops registered to the phone are
 * fetched. If there are several, the user picks one, and the reset request is sent with that
 * shop's id. On success the phone, the transformed password and the shop id go back to the caller
 * as the activity result, and the screen closes.
 */
package com.app.jiaojishop.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.ShopDataEntity;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.utils.EncryptUtils;
import com.app.jiaojishop.utils.ListUtils;
import com.app.jiaojishop.utils.PhoneNumUtils;
import com.app.jiaojishop.utils.PwdUtils;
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

/**
 * Views are bound by ButterKnife in onCreate, and every handler and timer callback below assumes
 * that binding has already happened.
 */
@NBSInstrumented
public class FindPwdActivity extends RxAppCompatActivity {

    @BindView(R.id.forpwd_phone)
    EditText forpwdPhone;
    @BindView(R.id.forpwd_pwd)
    EditText forpwdPwd;
    @BindView(R.id.forpwd_yanzhengma)
    EditText forpwdYanzhengma;
    @BindView(R.id.forpwd_getyanzhengma)
    TextView forpwdGetyanzhengma;
    @BindView(R.id.forpwd_commit)
    TextView forpwdCommit;
    @BindView(R.id.ib_back)
    ImageButton ibBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Shops returned for the phone number. getShopByPhone fills it, and the shop picker reads it
     * by index, so the dialog's item order must match this list.
     */
    private List<ShopDataEntity> shopDataEntityList;
    /**
     * Id of the shop last chosen, set right before each reset request is sent.
     */
    private String id = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_pwd);
        ButterKnife.bind(this);
        tvTitle.setText("忘记密码");
        shopDataEntityList = new ArrayList<>();
    }

    //计时器
    CountDownTimer timer = new CountDownTimer(60000, 1000) {

        // Shows whole seconds left, since the integer division truncates; for example, 42500 ms
        // left gives 42500 / 1000 = 42 on the button.
        @Override
        public void onTick(long millisUntilFinished) {
            forpwdGetyanzhengma.setTextColor(Color.WHITE);
            forpwdGetyanzhengma.setText("" + (millisUntilFinished / 1000));
        }

        // Runs after the full 60 s unless onDestroy cancelled the timer. It re-enables the button
        // that onNext disabled, so a new code can be requested.
        @Override
        public void onFinish() {
            forpwdGetyanzhengma.setEnabled(true);
            forpwdGetyanzhengma.setText("获取验证码");
        }
    };


    /**
     * One handler serves the three clickable views. The trace engine enter and exit calls bracket
     * every branch, so any new case must stay between them and must not return early.
     */
    @OnClick({R.id.ib_back, R.id.forpwd_getyanzhengma, R.id.forpwd_commit})
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.forpwd_getyanzhengma:
                // Input is trimmed first. An empty field and a malformed number each show their
                // own toast, and nothing is sent in either case.
                String phone1 = forpwdPhone.getText().toString().trim();
                if (!phone1.isEmpty()) {
                    if (PhoneNumUtils.isMobile(phone1)) {
                        getPhoneCode(phone1);
                    } else {
                        Toast.makeText(FindPwdActivity.this, "电话号码格式不正确", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(FindPwdActivity.this, "请填写联系方式", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.forpwd_commit:
                // Checks run in a fixed order: phone empty, password empty, code empty, phone
                // format, then password format. Only the first failure is reported, so an empty
                // code together with a bad phone shows the code message.
                String phone2 = forpwdPhone.getText().toString().trim();
                String code = forpwdYanzhengma.getText().toString().trim();
                String pwd = forpwdPwd.getText().toString().trim();
                if (!phone2.isEmpty()) {
                    if (!pwd.isEmpty()) {
                        if (!code.isEmpty()) {
                            if (PhoneNumUtils.isMobile(phone2)) {
                                if (PwdUtils.isPasswordValid(pwd)) {
                                    // The password goes through PwdUtils.parsePwd here. The
                                    // transformed value is what the reset request sends and what
                                    // is handed back to the caller.
                                    getShopByPhone(phone2, code, PwdUtils.parsePwd(pwd));
                                } else {
                                    Toast.makeText(this, "密码格式不正确", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(FindPwdActivity.this, "电话号码格式不正确", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(FindPwdActivity.this, "请填写验证码", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(FindPwdActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(FindPwdActivity.this, "请填写电话号码", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Looks up the shops registered to the phone before resetting, because the reset request needs
     * a shop id. The progress dialog shown here is dismissed on every outcome, because the picker
     * or commit takes over afterwards.
     */
    private void getShopByPhone(final String phone, final String code, final String pwd) {
        UIUtils.showPdialog(this);
        JRequest.getShopApi()
                .getShopByPhone(phone)
                .enqueue(new RetrofitCallback<BaseData<List<ShopDataEntity>>>(this) {
                    @Override
                    public void onSuccess(Response<BaseData<List<ShopDataEntity>>> response) {
                        if (!ListUtils.isEmpty(response.body().data)) {
                            shopDataEntityList.clear();
                            shopDataEntityList.addAll(response.body().data);
                            UIUtils.dismissPdialog();
                            // Several shops mean the user must choose one. Exactly one shop is
                            // used directly, without a dialog.
                            if (shopDataEntityList.size() > 1) {
                                showShopSelectDialog(phone, code, pwd);
                            } else {
                                ShopDataEntity shopDataEntity = shopDataEntityList.get(0);
                                id = shopDataEntity.id;
                                commit(phone, code, pwd, shopDataEntity.id);
                            }
                        } else {
                            // No shop on this phone: close the dialog and say so.
                            UIUtils.dismissPdialog();
                            Toast.makeText(FindPwdActivity.this, "该手机号未注册店铺", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Lookup failures show the message passed in by RetrofitCallback and leave
                        // the inputs as typed.
                        UIUtils.dismissPdialog();
                        Toast.makeText(FindPwdActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Builds the picker from shop names in list order, so the clicked index which selects the
     * matching entity from shopDataEntityList.
     */
    private void showShopSelectDialog(final String phone, final String code, final String pwd
    ) {
        // The lookup can finish after the screen has started closing. Showing a dialog on a
        // finishing activity would fail, so the choice is skipped.
        if (isFinishing()) {
            return;
        }
        String[] shops = new String[shopDataEntityList.size()];
        for (int i = 0; i < shopDataEntityList.size(); i++) {
            shops[i] = shopDataEntityList.get(i).name;
        }

        new AlertDialog.Builder(FindPwdActivity.this)
                .setTitle("选择店铺")
                .setItems(shops, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShopDataEntity shopDataEntity = shopDataEntityList.get(which);
                        id = shopDataEntity.id;
                        commit(phone, code, pwd, shopDataEntity.id);
                    }
                }).show();
    }

    /**
     * Sends the reset with the fixed action code shopFindBackPwd, the same code that getPhoneCode
     * uses when it requests the verification code.
     */
    private void commit(final String phone, String code, final String newpwd, final String id) {
        UIUtils.showPdialog(this);
        JRequest.getShopApi().findBackPwd(phone, "shopFindBackPwd", newpwd, code, id)
                .enqueue(new RetrofitCallback<BaseData>(this) {
                    @Override
                    public void onSuccess(Response<BaseData> response) {
                        UIUtils.dismissPdialog();
                        Toast.makeText(FindPwdActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("phone", phone);
                        intent.putExtra("newpwd", newpwd);
                        intent.putExtra("id", id);
                        // The caller reads LoginActivity.RESULTNUM and the phone, newpwd and id
                        // extras. Renaming a key or changing the code breaks that handoff.
                        setResult(LoginActivity.RESULTNUM, intent);
                        finish();
                    }

                    @Override
                    public void onError(String message) {
                        UIUtils.dismissPdialog();
                        Toast.makeText(FindPwdActivity.this, message, Toast.LENGTH_SHORT).show();
                        // A failed reset clears all three inputs, so the user must retype phone,
                        // password and code. The countdown is not touched.
                        forpwdPhone.setText("");
                        forpwdPwd.setText("");
                        forpwdYanzhengma.setText("");
                    }
                });
    }

    /**
     * Requests the verification code through two chained calls. The server time comes first
     * because its now value is both sent with the request and used to compute the key.
     */
    private void getPhoneCode(final String phone) {//获取验证码

        // bindUntilEvent(DESTROY), applied after flatMap, unsubscribes both requests when the
        // activity is destroyed, so onNext never touches views after that.
        JRequest.getJiaojiApi().serverTime()
                .flatMap(new Func1<BaseData, Observable<BaseData>>() {
                    @Override
                    public Observable<BaseData> call(BaseData baseData) {
                        // The key is computed from these three entries, which carry the same
                        // values passed to getPhoneValidateCode below, so keep both in step when
                        // changing either.
                        Map<String, String> param = new HashMap<>();
                        param.put("phone", phone);
                        param.put("code", "shopFindBackPwd");
                        param.put("imageValidateCode", "ejiaoji2016");
                        String sKey = EncryptUtils.genKey(baseData.now, param);

                        return JRequest.getShopApi().getPhoneValidateCode(baseData.now, sKey, phone, "shopFindBackPwd", "ejiaoji2016");
                    }
                })
                .compose(this.<BaseData>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        UIUtils.showPdialog(FindPwdActivity.this);
                    }

                    @Override
                    public void onCompleted() {
                        UIUtils.dismissPdialog();
                    }

                    // A network failure closes the dialog and says so; the button stays enabled.
                    @Override
                    public void onError(Throwable e) {
                        UIUtils.dismissPdialog();
                        Toast.makeText(FindPwdActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(BaseData baseData) {
                        Toast.makeText(FindPwdActivity.this, baseData.description, Toast.LENGTH_SHORT).show();
                        if (baseData.success) {
                            forpwdGetyanzhengma.setEnabled(false);
                            timer.start();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer keeps onTick and onFinish from writing to the button after the
        // activity is destroyed.
        super.onDestroy();
        timer.cancel();
    }
}
