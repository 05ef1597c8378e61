/*
 * Shows the stored shop profile and opens the account, function, auto-playing, feedback and about
 * screens. The profile is read from SpUtils under "userInfo" on every resume rather than once. The
 * same value is what the account entry passes on. If nothing is stored, the views keep their
 * layout content and the account screen gets an empty user name.
 */
package com.app.jiaojishop.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.UserInfoData;
import com.app.jiaojishop.ui.activity.AboutActivity;
import com.app.jiaojishop.ui.activity.AccountActivity;
import com.app.jiaojishop.ui.activity.AutoPlayingActivity;
import com.app.jiaojishop.ui.activity.FeedbackActivity;
import com.app.jiaojishop.ui.activity.FunctionActivity;
import com.app.jiaojishop.utils.SpUtils;
import com.bumptech.glide.Glide;

/**
 * 我的：店铺信息与账号、设置入口
 */
public class MeFragment extends Fragment {

    @BindView(R.id.iv_shop_icon)
    ImageView ivShopIcon;
    @BindView(R.id.tv_shop_name)
    TextView tvShopName;
    @BindView(R.id.tv_shop_phone)
    TextView tvShopPhone;
    @BindView(R.id.tv_shop_address)
    TextView tvShopAddress;
    private Unbinder unbinder;
    /**
     * Null until a resume finds a stored profile. onClick also reads it.
     */
    private UserInfoData userInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 重新登录后店铺可能已换
        userInfo = (UserInfoData) SpUtils.getBean("userInfo");
        // With no stored profile, the views keep whatever they last showed.
        if (userInfo == null) return;
        tvShopName.setText(userInfo.name);
        tvShopPhone.setText(userInfo.phone);
        tvShopAddress.setText(userInfo.address);
        // The icon URL joins the server prefix and the path. A null path passes null to Glide
        // instead of building a URL that contains the text "null".
        Glide.with(this).load(userInfo.iconPathUrl == null ? null : userInfo.iconServerUrl + userInfo.iconPathUrl)
                .placeholder(R.drawable.icon_head_default).into(ivShopIcon);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view bindings made in onCreateView.
        unbinder.unbind();
    }

    @OnClick({R.id.tv_account, R.id.tv_function, R.id.tv_auto_playing, R.id.tv_feedback, R.id.tv_about})
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_account:
                intent = new Intent(getActivity(), AccountActivity.class);
                // 管理员账号即登录手机号
                intent.putExtra("userName", userInfo == null ? "" : userInfo.phone);
                break;
            case R.id.tv_function:
                intent = new Intent(getActivity(), FunctionActivity.class);
                break;
            case R.id.tv_auto_playing:
                intent = new Intent(getActivity(), AutoPlayingActivity.class);
                break;
            case R.id.tv_feedback:
                intent = new Intent(getActivity(), FeedbackActivity.class);
                break;
            // tv_about is the only other bound id, so it falls through to here.
            default:
                intent = new Intent(getActivity(), AboutActivity.class);
                break;
        }
        startActivity(intent);
    }
}
