/*
 * Hosts shop maintenance under a three-segment tab bar whose titles line up by index with the
 * shop-info, open/close and goods fragments added in onCreate, and the tab library swaps these
 * fragments inside R.id.fl_content. Switching tabs hides the soft keyboard. Leaving the screen
 * depends on a stored "isSort" flag: while it is true, back asks whether to drop the unsubmitted
 * goods ordering.
 */
package com.app.jiaojishop.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.R;
import com.app.jiaojishop.ui.fragment.OpenshopFragment;
import com.app.jiaojishop.ui.fragment.ShopGoodsFragment;
import com.app.jiaojishop.ui.fragment.ShopInfoFragment;
import com.app.jiaojishop.utils.SpUtils;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class ShopMainTainActivity extends AppCompatActivity {


    String[] titles = {"店铺信息", "开关店", "外卖商品"};
    @BindView(R.id.ib_back)
    ImageButton ibBack;
    @BindView(R.id.tab_layout)
    SegmentTabLayout tabLayout;
    ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_main_tain);
        ButterKnife.bind(this);

        // Order matters here: fragment 0 pairs with titles[0], so adding or moving a fragment
        // needs its title at the same index.
        fragments.add(new ShopInfoFragment());
        fragments.add(new OpenshopFragment());
        fragments.add(new ShopGoodsFragment());
        tabLayout.setTabData(titles, this, R.id.fl_content, fragments);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The decor view's window token lets this hide the keyboard for whichever field
                // had focus in the outgoing fragment, and flag 0 puts no condition on hiding it.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不调用父类方法，防止销毁时保存状态
    }

    @OnClick(R.id.ib_back)
    public void onClick() {
        // Routes the toolbar back button through onBackPressed, so it gets the same unsaved-sort
        // prompt as the system back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (SpUtils.getBoolean("isSort", false)) {

            new AlertDialog.Builder(ShopMainTainActivity.this)
                    .setMessage("商品排序修改未提交，是否放弃修改？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is cleared after finishing so the discarded ordering does
                            // not raise the prompt on a later visit; "否" only closes the dialog
                            // and the screen stays open.
                            finish();
                            SpUtils.putBoolean("isSort", false);
                        }
                    })
                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else {
            finish();
        }


    }
}
