/*
 * Shows the shop's name, phone, address, notice and account, and lets the merchant edit the phone,
 * address or notice. Loading uses the stored user info to request this shop's record and keeps the
 * result in info. A tap on a row opens ContentActivity with that field's title, current value and
 * length limit. The edited text comes back through onActivityResult and editInfo sends it to the
 * server; a successful save loads the record again.
 */
package com.app.jiaojishop.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.app.jiaojishop.ui.activity.ContentActivity;
import com.app.jiaojishop.utils.SpUtils;
import com.app.jiaojishop.utils.UIUtils;

import retrofit2.Response;

/**
 * 店铺信息：电话、地址、公告在 ContentActivity 里编辑（type 为字段名），保存后提交服务器
 */
public class ShopInfoFragment extends Fragment {

    /**
     * Request code checked in onActivityResult to recognise replies from ContentActivity.
     */
    private static final int REQUEST_CONTENT = 101;
    @BindView(R.id.tv_shop_name)
    TextView tvShopName;
    @BindView(R.id.tv_shop_phone)
    TextView tvShopPhone;
    @BindView(R.id.tv_shop_address)
    TextView tvShopAddress;
    @BindView(R.id.tv_shop_notice)
    TextView tvShopNotice;
    @BindView(R.id.tv_shop_account)
    TextView tvShopAccount;
    private Unbinder unbinder;
    /**
     * Last loaded record; null until the first successful load.
     */
    private ShopInfoData info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_info, container, false);
        unbinder = ButterKnife.bind(this, view);
        getShopInfo();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void getShopInfo() {
        UserInfoData userInfo = (UserInfoData) SpUtils.getBean("userInfo");
        JRequest.getShopApi().getShopInfoData(userInfo == null ? null : userInfo.id)
                .enqueue(new RetrofitCallback<BaseData<ShopInfoData>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<BaseData<ShopInfoData>> response) {
                        // Without a view or a payload, info and the fields keep their previous
                        // values.
                        if (getView() == null || response.body().data == null) return;
                        info = response.body().data;
                        tvShopName.setText(info.name);
                        tvShopPhone.setText(info.phone);
                        tvShopAddress.setText(info.address);
                        tvShopNotice.setText(info.notice);
                        if (info.accountNo != null) {
                            // The account row is filled only when an account number exists; the
                            // number goes through UIUtils.cardHide and is joined to the name by
                            // two spaces.
                            tvShopAccount.setText(String.format("%s  %s", info.accountName, UIUtils.cardHide(info.accountNo)));
                        }
                    }

                    @Override
                    public void onError(String message) {
                        Toast.makeText(JjShopApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @OnClick({R.id.ll_shop_phone, R.id.ll_shop_address, R.id.ll_shop_notice})
    public void onClick(View view) {
        // Taps are ignored until a record is loaded, because each editor is seeded from info.
        if (info == null) return;
        Intent intent = new Intent(getActivity(), ContentActivity.class);
        switch (view.getId()) {
            case R.id.ll_shop_phone:
                // type names the field and comes back with the result; countMax is the editor's
                // length limit: 20 for phone, 50 for address and 100 for notice.
                intent.putExtra("title", "联系电话").putExtra("type", "phone").putExtra("remark", info.phone).putExtra("countMax", 20);
                break;
            case R.id.ll_shop_address:
                intent.putExtra("title", "店铺地址").putExtra("type", "address").putExtra("remark", info.address).putExtra("countMax", 50);
                break;
            // The only id left among those bound in @OnClick is the notice row.
            default:
                intent.putExtra("title", "店铺公告").putExtra("type", "notice").putExtra("remark", info.notice).putExtra("countMax", 100);
                break;
        }
        startActivityForResult(intent, REQUEST_CONTENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ContentActivity 保存时返回 102，带 remark 和 type
        if (requestCode == REQUEST_CONTENT && resultCode == 102 && data != null) {
            // The returned type, not the row that was tapped, decides which field editInfo
            // updates.
            editInfo(data.getStringExtra("type"), data.getStringExtra("remark"));
        }
    }

    private void editInfo(String type, String value) {
        UIUtils.showPdialog(getActivity());
        JRequest.getShopApi().editShopInfo(type, value).enqueue(new RetrofitCallback<BaseData>(getActivity()) {
            @Override
            public void onSuccess(Response<BaseData> response) {
                UIUtils.dismissPdialog();
                Toast.makeText(JjShopApplication.getContext(), "修改成功", Toast.LENGTH_SHORT).show();
                // Reloading also replaces info, so the next editor opens with the saved value.
                getShopInfo();
            }

            @Override
            public void onError(String message) {
                // On failure nothing is reloaded, so the screen and info keep the old values.
                UIUtils.dismissPdialog();
                Toast.makeText(JjShopApplication.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
