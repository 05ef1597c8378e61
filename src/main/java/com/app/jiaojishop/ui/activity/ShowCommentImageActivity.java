/*
 * Shows comment images full screen. The paths come from the "list" extra, and viewing starts at
 * the "index" extra. A ViewPager shows one screen-sized, center-cropped Glide image per path. A
 * row of 5dp squares tracks the page, with the current one in the primary color and the rest
 * white. Tapping any image closes the activity.
 */
package com.app.jiaojishop.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.jiaojishop.R;
import com.app.jiaojishop.utils.UIUtils;
import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：多张图片
 */

@NBSInstrumented
public class ShowCommentImageActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private List<String> imgList;
    private int index;
    private LinearLayout addLayout;

    private void finishActivity() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_comment_images);
        viewPager = (ViewPager) findViewById(R.id.show_image_viewpager);
        viewPager.addOnPageChangeListener(this);
        imgList = new ArrayList<>();
        // getData must run before AddIndicatorView and setCurrentItem, because both read imgList
        // and index from the intent; the empty list created above is replaced by the extra.
        getData();
        addLayout = (LinearLayout) findViewById(R.id.AddLayout);
        AddIndicatorView();
        // The dot for index is already colored when the row is built, so the indicator is right
        // even before any page change event arrives.
        viewPager.setCurrentItem(index);
    }

    private void getData() {
        imgList = getIntent().getStringArrayListExtra("list");
        index = getIntent().getIntExtra("index", 0);
        viewPager.setAdapter(new ImagesPagerAdapter());
    }

    class ImagesPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One page per path; the indicator row is built from the same list, so dot i belongs
            // to page i.
            return imgList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            ImageView photoView = new ImageView(container.getContext());
            //图片按屏幕宽高显示
            WindowManager wm = getWindowManager();
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            final String path = imgList.get(position);
            // Adds the view at the full display width and height, so each photo fills the screen,
            // and centerCrop trims the image to that size instead of letterboxing it.
            container.addView(photoView, width, height);
            Glide.with(ShowCommentImageActivity.this).load(path).centerCrop().into(photoView);

            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    finishActivity();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // The view itself is the page key, which is why isViewFromObject compares by identity
            // and destroyItem casts the object back to a View to remove it.
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        NBSEventTraceEngine.onPageSelectedEnter(position, this);
        setIndicatorIndex(position);
        NBSEventTraceEngine.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void AddIndicatorView() {
        for (int i = 0; i < imgList.size(); i++) {
            View addView = new View(this);
            if (i == index) {
                addView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else {
                addView.setBackgroundColor(Color.WHITE);
            }
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(UIUtils.dip2px(5), UIUtils.dip2px(5));
            addView.setLayoutParams(p);
            // The margin still applies after setLayoutParams because the view holds this same
            // params object; with 4 images this gives four 5dp squares, each preceded by a 5dp
            // gap.
            p.setMargins(UIUtils.dip2px(5), 0, 0, 0);
            addLayout.addView(addView);
        }
    }

    /**
     * The parameter shadows the index field, which keeps the start page. Every dot is whitened
     * before the selected one is colored, so moving from page 0 to page 2 of 3 whitens dots 0 and
     * 1 and colors dot 2.
     */
    private void setIndicatorIndex(int index) {
        int count = addLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View item = addLayout.getChildAt(i);
            item.setBackgroundColor(getResources().getColor(R.color.white));
        }
        View singleView = addLayout.getChildAt(index);
        singleView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

}
