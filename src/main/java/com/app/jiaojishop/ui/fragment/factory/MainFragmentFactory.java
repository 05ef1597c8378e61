/*
 * Maps a tab position to a new fragment on every call; positions 0 and 1 give HomeFragment and
 * MesFragment, and any other value, negative included, gives MeFragment.
 */
package com.app.jiaojishop.ui.fragment.factory;

import android.support.v4.app.Fragment;

import com.app.jiaojishop.ui.fragment.HomeFragment;
import com.app.jiaojishop.ui.fragment.MeFragment;
import com.app.jiaojishop.ui.fragment.MesFragment;

/**
 * MainActivity 的三个页签：0 首页，1 消息，2 我的
 */
public class MainFragmentFactory {

    public static Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return new HomeFragment();
            case 1:
                return new MesFragment();
            default:
                return new MeFragment();
        }
    }
}
