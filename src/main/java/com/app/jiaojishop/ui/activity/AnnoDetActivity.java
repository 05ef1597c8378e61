/*
 * Loads one announcement by the id passed in the "id" extra and shows its title, date and content.
 * A progress dialog is shown before the request and dismissed in both callbacks. A network failure
 * opens a non-cancelable dialog whose retry button calls getAnnoDet again, which shows the
 * progress dialog anew.
 */
package com.app.jiaojishop.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.AnnoDetData;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.utils.UIUtils;

import retrofit2.Response;

/**
 * desc: 公告详情页面
 */

public class AnnoDetActivity extends AppCompatActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_anno_title)
    TextView tvAnnoTitle;
    @BindView(R.id.tv_anno_date)
    TextView tvAnnoDate;
    @BindView(R.id.tv_anno_content)
    TextView tvAnnoContent;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anno_det);
        ButterKnife.bind(this);
        tvTitle.setText("公告");
        // Without the extra the id is null and is passed as is to getAnnoInfo.
        id = getIntent().getStringExtra("id");
        getAnnoDet();
    }

    private void getAnnoDet() {
        UIUtils.showPdialog(this);
        JRequest.getShopApi()
                .getAnnoInfo(id).enqueue(new RetrofitCallback<BaseData<AnnoDetData>>(this) {
            @Override
            public void onSuccess(Response<BaseData<AnnoDetData>> response) {
                UIUtils.dismissPdialog();
                tvAnnoTitle.setText(response.body().data.tittle);
                // Appending an empty string turns addDate into its text form, whatever its type.
                tvAnnoDate.setText(response.body().data.addDate + "");
                tvAnnoContent.setText(response.body().data.announcement);
            }

            @Override
            public void onError(String message) {
                UIUtils.dismissPdialog();
                // Only the exact message "网络连接失败" opens the retry dialog. Every other error
                // gets a toast with the server's description instead.
                if (message.equals("网络连接失败")) {
                    showDialog();
                } else {
                    Toast.makeText(AnnoDetActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showDialog() {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("提示")
                .setContentText("网络连接失败, 请重试!")
                .setConfirmText("重试")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The request is restarted before this dialog is dismissed; each retry
                        // that fails again with a network error opens a fresh dialog.
                        getAnnoDet();
                        sweetAlertDialog.dismiss();
                    }
                });
        // Non-cancelable, so the back key cannot close it and retry is the only way out.
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();
    }

    @OnClick(R.id.ib_back)
    public void onClick() {
        finish();
    }
}
