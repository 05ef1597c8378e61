/*
 * Hosts a two-tab screen: a photo errand form and its order history, switched by a segment tab bar
 * that swaps fragments into fl_content. Both fragments receive the same userInfo object taken from
 * the launching intent. The activity also handles permission results 902 (camera) and 903
 * (gallery) by starting the camera or the image picker itself. Results for requests 103 and 104
 * are then forwarded to the form fragment.
 */
package com.app.jiaojishop.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.UserInfoData;
import com.app.jiaojishop.ui.fragment.RunOrderFragment;
import com.app.jiaojishop.ui.fragment.RunOrderListFragment;
import com.app.jiaojishop.utils.PermissionUtils;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照跑腿界面
 */

public class RunOrderActivity extends AppCompatActivity {


    @BindView(R.id.tab_layout)
    SegmentTabLayout tabLayout;
    /**
     * Titles and fragments are paired by index: index 0 is the form tab and index 1 the history
     * tab.
     */
    String[] titles = {"拍照跑腿", "历史订单"};
    ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Kept as a field so the tab listener can ask it to reload.
     */
    private RunOrderListFragment runOrderListFragment;

    private String mTempPhotoPath;//图片存放地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_order);
        ButterKnife.bind(this);
        // Fixed path on external storage, so each capture writes to the same file and replaces the
        // previous photo.
        mTempPhotoPath =
                Environment.getExternalStorageDirectory() + File.separator + "photo.jpg";
        UserInfoData userInfo = (UserInfoData) getIntent().getSerializableExtra("userInfo");
        RunOrderFragment runOrderFragment = new RunOrderFragment();
        Bundle runOrderArgs = new Bundle();
        runOrderArgs.putSerializable("userInfo",userInfo);
        runOrderFragment.setArguments(runOrderArgs);

        runOrderListFragment = new RunOrderListFragment();
        Bundle runOrderListArgs = new Bundle();
        runOrderListArgs.putSerializable("userInfo",userInfo);
        runOrderListFragment.setArguments(runOrderListArgs);

        fragments.add(runOrderFragment);
        fragments.add(runOrderListFragment);
        tabLayout.setTabData(titles, this, R.id.fl_content, fragments);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Only selecting the history tab reloads data; reselecting a tab does nothing.
                if (position == 1) {
                    runOrderListFragment.refreshData();
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

    }

    @OnClick(R.id.ib_back)
    public void onClick() {
        onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The camera opens only when no requested permission was denied; any denial shows the
            // settings prompt instead. With an empty results array nothing counts as denied, so
            // the camera is launched.
            case 902:
                List<Integer> permissionList = new ArrayList<>();
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(grantResult);
                    }
                }
                if (permissionList.size() > 0) {
                    PermissionUtils.showPermissionSetting(this, "相机");
                } else {
                    // 启动系统相机
                    Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT set, the camera writes the full image to the temp path
                    // instead of returning it in the result intent.
                    takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTempPhotoPath)));
                    startActivityForResult(takeIntent, 103);
                }
                break;
            case 903: {
                // Only the first result is checked, so the picker needs a non-empty array whose
                // first entry is granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                    pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    startActivityForResult(pickIntent, 104);
                } else {
                    PermissionUtils.showPermissionSetting(this, "读取相册");
                }
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 授权后由本界面打开的相机(103)/相册(104)，结果交给拍照跑腿页
        if (requestCode == 103 || requestCode == 104) {
            // Index 0 is the form fragment, so it receives the photo or picked image even though
            // this activity made the request.
            fragments.get(0).onActivityResult(requestCode, resultCode, data);
        }
    }


}
