/*
 * Shows a full-screen, swipeable viewer for a list of image paths passed in the launching intent,
 * opening on the page given by its "index" extra. The pager adapter creates one ImageView per
 * page, loads the path into it with Glide, and closes the activity when the image is tapped. A row
 * of small square dots in addLayout has one dot per image, and page changes recolor them so the
 * current page's dot is the primary color. onCreate sets the adapter first, builds the dots next,
 * and selects the start page last.
 */
package com.app.jiaojishop.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.jiaojishop.JjShopApplication;
import com.app.jiaojishop.R;
import com.app.jiaojishop.utils.UIUtils;
import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ImageActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    /**
     * Replaced in getData by the intent's "list" extra; its size drives both the page count and
     * the dot count.
     */
    private List<String> imgList;//图片资源
    /**
     * Start page read from the intent's "index" extra, defaulting to 0; used once to color the
     * first dot and to pick the first page.
     */
    private int index;
    private LinearLayout addLayout;

    /**
     * 把结束这个Activity封装起来
     */
    private void finishActivity() {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_comment_images);
        viewPager= (ViewPager) findViewById(R.id.show_image_viewpager);
        viewPager.addOnPageChangeListener(this);
        imgList=new ArrayList<>();
        getData();
        addLayout = (LinearLayout) findViewById(R.id.AddLayout);
        AddIndicatorView();
        // Must follow AddIndicatorView: a non-zero start index fires onPageSelected, which
        // recolors children of addLayout and needs them to exist already.
        viewPager.setCurrentItem(index);

    }
    private void getData() {
        imgList=getIntent().getStringArrayListExtra("list");
        index = getIntent().getIntExtra("index", 0);
        viewPager.setAdapter(new ImagesPagerAdapter());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        NBSEventTraceEngine.onPageSelectedEnter(position, this);
        // Keeps the dots in step with swipes; the tracing enter and exit calls bracket the real
        // handler.
        setIndicatorIndex(position);
        NBSEventTraceEngine.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 创建图片适配器
     */
    class ImagesPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ImageView itself, as returned by instantiateItem, so an
            // identity check is enough.
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            //图片控件
            ImageView photoView=new ImageView(container.getContext());
            String path=imgList.get(position);

            //将创建的ImageView添加到ViewPager中
            container.addView(photoView);

            //设置图片
            Glide.with(JjShopApplication.getContext()).load(path).fitCenter().into(photoView);

            //点击图片关闭页面
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    finishActivity();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pairs with instantiateItem's addView, so only pages near the current one stay
            // attached.
            container.removeView((View)object);
        }
    }
    /**
     * 创建状态指示点
     */
    private void AddIndicatorView() {
        // One dot per image, e.g. 3 images with index 1 give white, primary, white.
        for (int i = 0; i < imgList.size(); i++) {
            View addView = new View(this);
            if (i == index) {
                addView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else {
                addView.setBackgroundColor(Color.WHITE);
            }
            // Each dot is a 5dp square with a 5dp left margin, set on the same params object the
            // view already holds.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(UIUtils.dip2px(5), UIUtils.dip2px(5));
            addView.setLayoutParams(p);
            p.setMargins(UIUtils.dip2px(5), 0, 0, 0);
            addLayout.addView(addView);
        }
    }
    /**
     * 设置状态指示点index
     */
    private void setIndicatorIndex(int index) {
        // Resets every dot to white first, then highlights only the selected position.
        int count = addLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            addLayout.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.white));
        }
        addLayout.getChildAt(index).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }
}
