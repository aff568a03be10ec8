/*
 * Pages a fixed list of fragments for a ViewPager. The page at index i uses the title at the same
 * index of the titles array. The titles array must be at least as long as the fragment list, or
 * getPageTitle throws ArrayIndexOutOfBoundsException for the extra pages.
 */
package com.example.lwyread.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class HistoryPagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = "pagerAdapter";
    private List<Fragment> mFragments;
    private String[] mTitles;
    public HistoryPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        mFragments=fragments;
        mTitles=titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
    /**
     * Both overrides only delegate to FragmentPagerAdapter and add no behavior of their own.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
