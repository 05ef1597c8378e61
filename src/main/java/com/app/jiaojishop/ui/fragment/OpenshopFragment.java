/*
 * Shows whether the shop is open and toggles it with one button. The status is fetched once per
 * view from the stored shop id. Taps are ignored until that first answer arrives. After a
 * successful toggle, the new value is shown locally without fetching it again.
 */
package com.app.jiaojishop.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.app.jiaojishop.JjShopApplication;
import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.ShopInfoData;
import com.app.jiaojishop.bean.UserInfoData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.utils.SpUtils;
import com.app.jiaojishop.utils.UIUtils;

import retrofit2.Response;

/**
 * 开关店：显示营业状态，一键切换（openStatus 1 营业中，0 休息中）
 */
public class OpenshopFragment extends Fragment {

    @BindView(R.id.tv_open_status)
    TextView tvOpenStatus;
    @BindView(R.id.btn_open_shop)
    Button btnOpenShop;
    private Unbinder unbinder;
    /**
     * -1 means the status is not known yet. onClick refuses to toggle until showStatus sets a real
     * value.
     */
    private int openStatus = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_openshop, container, false);
        unbinder = ButterKnife.bind(this, view);
        getStatus();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void showStatus(int status) {
        openStatus = status;
        // Any value other than 1 is shown as resting.
        tvOpenStatus.setText(status == 1 ? "营业中" : "休息中");
        btnOpenShop.setText(status == 1 ? "关店休息" : "开店营业");
        // The button is enabled once a status is known.
        btnOpenShop.setEnabled(true);
    }

    private void getStatus() {
        UserInfoData userInfo = (UserInfoData) SpUtils.getBean("userInfo");
        // The shop id is sent as null when no profile is stored.
        JRequest.getShopApi().getShopInfoData(userInfo == null ? null : userInfo.id)
                .enqueue(new RetrofitCallback<BaseData<ShopInfoData>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<BaseData<ShopInfoData>> response) {
                        // Views are touched only while they exist and the answer carries data.
                        if (getView() != null && response.body().data != null) {
                            showStatus(response.body().data.openStatus);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Toasts use the application context, so they can still show after this
                        // fragment has left its activity.
                        Toast.makeText(JjShopApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @OnClick(R.id.btn_open_shop)
    public void onClick() {
        // Ignores taps until the status has loaded.
        if (openStatus < 0) return;
        // 1 becomes 0, and 0 or any other known value becomes 1.
        final int status = openStatus == 1 ? 0 : 1;
        UIUtils.showPdialog(getActivity());
        JRequest.getShopApi().setOpenStatus(status).enqueue(new RetrofitCallback<BaseData>(getActivity()) {
            @Override
            public void onSuccess(Response<BaseData> response) {
                UIUtils.dismissPdialog();
                Toast.makeText(JjShopApplication.getContext(), status == 1 ? "已开店" : "已关店", Toast.LENGTH_SHORT).show();
                // The confirmation toast shows even when the view is gone, but the labels are
                // updated only while it exists.
                if (getView() != null) showStatus(status);
            }

            @Override
            public void onError(String message) {
                UIUtils.dismissPdialog();
                // On failure the shown status and openStatus stay as they were.
                Toast.makeText(JjShopApplication.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
