/*
 * Hosts three history pages (text, image and voice) in a ViewPager with a TabLayout above it.
 * onCreateView inflates the layout and binds the two views. initTabs then builds the three child
 * fragments and hands them, with the titles, to HistoryPagerAdapter. Finally it links the tabs to
 * the pager.
 */
package com.example.lwyread.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.lwyread.R;
import com.example.lwyread.adapter.HistoryPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment {

    @BindView(R.id.tab_FindFragment_title)
    TabLayout mTab;
    @BindView(R.id.vp_FindFragment_pager)
    ViewPager mPager;
    private HistoryPagerAdapter mAdapter;
    /**
     * Each of mTitles and mNames has three entries, matching the three fragments added in
     * initTabs; mTitles goes to the adapter, and mNames labels the tabs added in the loop.
     */
    private String[] mTitles = {"文本", "图片", "语音"};
    private String[] mNames = {"txt", "img", "voice"};
    private List<Fragment> mFragments = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_history, null);
        ButterKnife.bind(this, view);
        initTabs(view);
        return view;
    }

    private void initTabs(View view) {
        HistoryTxtFragment txtFragment = new HistoryTxtFragment();
        // The order of adding fixes the page order: text, image, voice. This matches mTitles index
        // by index.
        mFragments.add(txtFragment);
        HistoryImgFragment imgFragment = new HistoryImgFragment();
        mFragments.add(imgFragment);
        HistoryVoiceFragment voiceFragment = new HistoryVoiceFragment();
        mFragments.add(voiceFragment);

        for (int i = 0; i < mTitles.length; i++) {
            TabLayout.Tab tab = mTab.newTab();
            tab.setText(mNames[i]);
            mTab.addTab(tab);
        }
        // The child fragment manager is used because the pages are nested inside this fragment, so
        // their lifecycle follows this fragment's.
        mAdapter = new HistoryPagerAdapter(getChildFragmentManager(), mFragments, mTitles);
        mPager.setAdapter(mAdapter);
        mTab.setupWithViewPager(mPager);
    }
}
