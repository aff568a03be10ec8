/*
 * Pages a fixed list of ready-made Views in a ViewPager: instantiateItem adds the view at a
 * position and returns it as its own key, and destroyItem removes it again.
 */
package com.example.lwyread.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    List<View> mViews;

    /**
     * The container is cast to ViewPager, so this adapter works only inside one.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(mViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        ((ViewPager) container).addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // The default answer, POSITION_UNCHANGED, means notifyDataSetChanged does not rebuild
        // pages that are already shown.
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // PagerAdapter's ViewGroup form calls the View form above, which does the actual removal.
        super.destroyItem(container, position, object);
    }

    public ViewPagerAdapter(List<View> views) {
        mViews = views;
    }
}
