// Stand-in for FlycoTabLayout's SegmentTabLayout: segmented text tabs, optionally switching fragments.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

public class SegmentTabLayout extends TabRow {
    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(dp(1), ACCENT);
        frame.setCornerRadius(dp(4));
        setBackground(frame);
    }

    public void setTabData(String[] titles) {
        // An empty array just gives no tabs here; the library throws IllegalStateException for it.
        clearTabs();
        for (String title : titles) {
            TextView tv = newTitle(title);
            addTab(tv, tv);
        }
    }

    public void setTabData(String[] titles, FragmentActivity fa, int containerViewId, ArrayList<Fragment> fragments) {
        setTabData(titles);
        bindFragments(fa, containerViewId, fragments);
    }

    @Override
    protected void style(int i, boolean selected) {
        TextView tv = titles.get(i);
        tv.setBackgroundColor(selected ? ACCENT : Color.TRANSPARENT);
        tv.setTextColor(selected ? Color.WHITE : ACCENT);
    }
}
