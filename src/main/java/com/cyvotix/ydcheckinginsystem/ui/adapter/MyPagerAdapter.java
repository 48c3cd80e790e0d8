/*
 * Serves a fixed list of fragments as ViewPager pages. The page count is the list size, and each
 * position always maps to the same fragment object from the list.
 */
package com.cyvotix.ydcheckinginsystem.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 以给定的Fragment列表为页面的ViewPager适配器；getItem返回列表中的实例本身。
 */
public class MyPagerAdapter extends FragmentPagerAdapter {

    private List<? extends Fragment> fragments;

    public MyPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        // The list is kept by reference and read on every getItem and getCount call.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
