// Stand-in for FlycoTabLayout's CommonTabLayout: icon tabs switching fragments, with number badges.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;

import java.util.ArrayList;
import java.util.List;

public class CommonTabLayout extends TabRow {
    private final List<CustomTabEntity> entities = new ArrayList<>();
    private final List<TextView> badges = new ArrayList<>();

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabs, FragmentActivity fa, int containerViewId, ArrayList<Fragment> fragments) {
        // An empty tab list just gives no tabs here, while the library throws
        // IllegalStateException for it.
        clearTabs();
        entities.clear();
        badges.clear();
        entities.addAll(tabs);
        for (CustomTabEntity e : tabs) {
            FrameLayout tab = new FrameLayout(getContext());
            TextView title = newTitle(e.getTabTitle());
            title.setTextSize(11);
            tab.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            TextView badge = new TextView(getContext());
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(10);
            badge.setGravity(Gravity.CENTER);
            badge.setMinWidth(dp(16));
            badge.setPadding(dp(4), 0, dp(4), 0);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xFFE53935);
            bg.setCornerRadius(dp(8));
            badge.setBackground(bg);
            badge.setVisibility(View.GONE);
            tab.addView(badge, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            badges.add(badge);
            setMsgMargin(badges.size() - 1, 0, 0);
            addTab(tab, title);
        }
        bindFragments(fa, containerViewId, fragments);
    }

    /** Shows num on the badge of tab position. */
    public void showMsg(int position, int num) {
        TextView badge = badges.get(position);
        // Any num is written as is; the library shows a plain dot when num is 0 or less and "99+"
        // above 99.
        badge.setText(String.valueOf(num));
        badge.setVisibility(View.VISIBLE);
    }

    public void hideMsg(int position) {
        badges.get(position).setVisibility(View.GONE);
    }

    /** Moves the badge right of the icon's centre by leftPadding dp and up by bottomPadding dp. */
    public void setMsgMargin(int position, float leftPadding, float bottomPadding) {
        TextView badge = badges.get(position);
        badge.setTranslationX(dp(14 + leftPadding));
        badge.setTranslationY(dp(6 - bottomPadding));
    }

    @Override
    protected void style(int i, boolean selected) {
        CustomTabEntity e = entities.get(i);
        TextView tv = titles.get(i);
        tv.setTextColor(selected ? ACCENT : GREY);
        tv.setCompoundDrawablesWithIntrinsicBounds(0, selected ? e.getTabSelectedIcon() : e.getTabUnselectedIcon(), 0, 0);
    }
}
