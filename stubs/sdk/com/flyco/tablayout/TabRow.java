// Shared base of the FlycoTabLayout stand-ins: a row of tabs that switches fragments in a container.
package com.flyco.tablayout;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

public abstract class TabRow extends LinearLayout {
    static final int ACCENT = 0xFFFF6600, GREY = 0xFF666666;
    protected final List<TextView> titles = new ArrayList<>();
    private OnTabSelectListener listener;
    private int current;
    private FragmentManager fm;
    private List<Fragment> fragments;

    TabRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Shows how tab i looks when (un)selected. */
    protected abstract void style(int i, boolean selected);

    protected void clearTabs() {
        removeAllViews();
        titles.clear();
    }

    protected void addTab(View tab, TextView title) {
        final int i = titles.size();
        titles.add(title);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (i == current) {
                    if (listener != null) listener.onTabReselect(i);
                } else {
                    setCurrentTab(i);
                    if (listener != null) listener.onTabSelect(i);
                }
            }
        });
        style(i, i == current);
    }

    /** Adds every fragment to the container at once; the current tab's fragment is shown, the others hidden. */
    protected void bindFragments(FragmentActivity fa, int containerViewId, ArrayList<Fragment> fragments) {
        this.fm = fa.getSupportFragmentManager();
        this.fragments = fragments;
        FragmentTransaction t = fm.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            t.add(containerViewId, fragments.get(i));
            if (i != current) t.hide(fragments.get(i));
        }
        t.commit();
    }

    public void setCurrentTab(int position) {
        current = position;
        for (int i = 0; i < titles.size(); i++) style(i, i == position);
        if (fm != null) {
            FragmentTransaction t = fm.beginTransaction();
            for (int i = 0; i < fragments.size(); i++) {
                if (i == position) t.show(fragments.get(i));
                else t.hide(fragments.get(i));
            }
            t.commit();
        }
    }

    public int getCurrentTab() {
        return current;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    protected TextView newTitle(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(android.view.Gravity.CENTER);
        tv.setTextSize(14);
        return tv;
    }

    protected int dp(float v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }
}
