/*
 * Adds one good to a category. onCreate reads cateId and cateName from the intent extras. On
 * submit, the three fields are checked in order and only the first failure is toasted. When all
 * pass, ShopApi.addGood is enqueued under a progress dialog. On success the activity closes; on
 * any failure it stays open with the message shown.
 */
package com.app.jiaojishop.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.JjShopApplication;
import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.utils.StringUtils;
import com.app.jiaojishop.utils.UIUtils;

import retrofit2.Response;

/**
 * 添加商品：GoodCateManageActivity 传入分类 "cateName"/"cateId"，填名称、价格、库存后提交
 */
public class GoodEditActivity extends AppCompatActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_cate_name)
    TextView tvCateName;
    @BindView(R.id.et_good_name)
    EditText etGoodName;
    @BindView(R.id.et_good_price)
    EditText etGoodPrice;
    @BindView(R.id.et_good_count)
    EditText etGoodCount;
    private String cateId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_edit);
        ButterKnife.bind(this);
        tvTitle.setText("添加商品");
        cateId = getIntent().getStringExtra("cateId");
        tvCateName.setText("所属分类：" + getIntent().getStringExtra("cateName"));
    }

    @OnClick({R.id.ib_back, R.id.btn_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    private void submit() {
        // All three inputs are trimmed, so a field holding only spaces counts as empty and the
        // values sent carry no outer whitespace.
        String name = etGoodName.getText().toString().trim();
        String price = etGoodPrice.getText().toString().trim();
        String count = etGoodCount.getText().toString().trim();
        // 库存规则同规格修改：-1 为不限
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请填写商品名称", Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isRealNumber(price) || StringUtils.parseDouble(price) < 0) {
            Toast.makeText(this, "请填写正确的价格", Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isRealNumber(count) || (StringUtils.parseDouble(count) < 0 && StringUtils.parseDouble(count) != -1)) {
            Toast.makeText(this, "请填写正确的库存，若库存无限请填-1", Toast.LENGTH_SHORT).show();
        } else {
            // The dialog opens before the request is enqueued, and both callback paths close it.
            UIUtils.showPdialog(this);
            // The trimmed strings are sent as typed, not the parsed numbers. For example, "12.50"
            // reaches the server as "12.50".
            JRequest.getShopApi().addGood(cateId, name, price, count).enqueue(new RetrofitCallback<BaseData>(this) {
                @Override
                public void onSuccess(Response<BaseData> response) {
                    UIUtils.dismissPdialog();
                    // The application context is used because finish() follows immediately, so the
                    // toast does not hang on this activity.
                    Toast.makeText(JjShopApplication.getContext(), "添加成功", Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onError(String message) {
                    UIUtils.dismissPdialog();
                    Toast.makeText(JjShopApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
