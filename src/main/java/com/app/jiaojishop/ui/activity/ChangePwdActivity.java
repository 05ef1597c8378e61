/*
 * Password-change screen that checks the three fields locally, in a fixed order, and shows a toast
 * for the first check that fails. When every check passes, it sends the old and new values
 * converted by PwdUtils.parsePwd through modPwd. On success the screen closes and shows the
 * description from the response; errors from the callback are shown as a toast.
 */
package com.app.jiaojishop.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.utils.PwdUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import retrofit2.Response;

@NBSInstrumented
public class ChangePwdActivity extends AppCompatActivity {


    @BindView(R.id.et_pwd_old)
    EditText etPwdOld;
    @BindView(R.id.et_pwd_new)
    EditText etPwdNew;
    @BindView(R.id.et_pwd_new_re)
    EditText etPwdNewRe;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        ButterKnife.bind(this);
        tvTitle.setText("修改密码");
    }

    /**
     * The server gets the new value twice, as both the new password and its confirmation, because
     * the match was already checked locally.
     */
    private void changePwd(String oldPwd, String newPwd, String reNewPwd) {
        JRequest.getShopApi().modPwd(oldPwd, newPwd, reNewPwd).enqueue(new RetrofitCallback<BaseData>(this) {
            @Override
            public void onSuccess(Response<BaseData> response) {
                // The screen finishes before the toast, but the toast still appears because it is
                // queued with this context.
                ChangePwdActivity.this.finish();
                Toast.makeText(ChangePwdActivity.this, response.body().description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String error) {
                Toast.makeText(ChangePwdActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @OnClick({R.id.ib_back, R.id.btn_change_pwd})
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_change_pwd:
                // Input is trimmed, so a field of spaces counts as empty and surrounding spaces
                // are never sent.
                String oldPwd = etPwdOld.getText().toString().trim();
                String newPwd = etPwdNew.getText().toString().trim();
                String newPwdRe = etPwdNewRe.getText().toString().trim();
                // Converted once and reused for both new-password arguments.
                String md5pwd = PwdUtils.parsePwd(newPwd);
                // Checks run in order: old not empty, new not empty, confirmation not empty,
                // format via isPasswordValid, then match. For example, new "abc123" with
                // confirmation "abc124" passes the first four and shows "确认密码不正确".
                if (!oldPwd.isEmpty()) {
                    if (!newPwd.isEmpty()) {
                        if (!newPwdRe.isEmpty()) {
                            if (PwdUtils.isPasswordValid(newPwd)) {
                                if (newPwd.equals(newPwdRe)) {
                                    changePwd(PwdUtils.parsePwd(oldPwd), md5pwd, md5pwd);
                                } else
                                    Toast.makeText(this, "确认密码不正确", Toast.LENGTH_SHORT).show();
                            } else
                                Toast.makeText(this, "密码格式不正确", Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(this, "请确认密码", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
