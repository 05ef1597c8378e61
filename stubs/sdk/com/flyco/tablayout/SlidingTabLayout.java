// Stand-in for FlycoTabLayout's SlidingTabLayout: text tabs that follow a ViewPager both ways.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

public class SlidingTabLayout extends TabRow {
    private ViewPager pager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Tabs titled by titles; the pager keeps the adapter its caller gave it (built from the same fragments). */
    public void setViewPager(ViewPager vp, String[] titles, FragmentActivity fa, ArrayList<Fragment> fragments) {
        // fa and fragments go unused here, so vp needs an adapter already; the library sets its
        // own fragment adapter on vp.
        pager = vp;
        clearTabs();
        for (String title : titles) {
            TextView tv = newTitle(title);
            addTab(tv, tv);
        }
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position != getCurrentTab()) setCurrentTab(position);
            }
        });
        setCurrentTab(vp.getCurrentItem());
    }

    @Override
    public void setCurrentTab(int position) {
        super.setCurrentTab(position);
        if (pager != null && pager.getCurrentItem() != position) pager.setCurrentItem(position);
    }

    @Override
    protected void style(int i, boolean selected) {
        TextView tv = titles.get(i);
        tv.setTextColor(selected ? ACCENT : GREY);
        tv.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }
}
