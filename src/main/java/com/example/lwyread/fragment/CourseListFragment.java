/*
 * Shows courses ten per page in an XListView, loading them through getCourses with the stored user
 * id and token. mPage holds the page to load: onRefresh resets it to 1 and onLoadMore raises it.
 * Each reply either replaces the list (page 1) or is appended to it, and then the adapter is told
 * to redraw. A receiver registered for the fragment's whole life calls onRefresh whenever the
 * courselist action is broadcast. Because rootView is kept, the list and its data survive the view
 * being asked for again when the tab is switched back.
 */
package com.example.lwyread.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.lwyread.Global;
import com.example.lwyread.R;
import com.example.lwyread.adapter.CourseListAdapter;
import com.example.lwyread.bean.CourseResult;
import com.example.lwyread.view.XListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The course tab: all courses with their status, ten per page, pull to refresh and load more.
 * Tapping a course opens its menu (CourseListAdapter). Logging in, buying, activating and
 * downloading send the courselist broadcast, which reloads the first page.
 */
public class CourseListFragment extends Fragment implements XListView.IXListViewListener {

    /**
     * The same action string that CourseActiveFragment broadcasts after an activation.
     */
    public static final String ACTION_COURSE_LIST = "com.example.lwyread.minlanguage.courselist";

    private View rootView;
    private TextView mTitle;
    private XListView mXListView;
    private CourseListAdapter mAdapter;
    private List<CourseResult.CourseItem> mData = new ArrayList<>();
    /**
     * A 1-based page counter shared by onRefresh, onLoadMore and the reply handler.
     */
    private int mPage = 1;
    private int mPageSize = 10;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate rather than onCreateView means a broadcast still reloads the
        // data while the view is detached; onDestroy pairs it with unregisterReceiver.
        getContext().registerReceiver(mReceiver, new IntentFilter(ACTION_COURSE_LIST));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(mReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title view belongs to the activity and is shared by the tabs, so it is set every
        // time this tab's view is asked for, before the early return.
        mTitle = (TextView) getActivity().findViewById(R.id.tv_common_title);
        mTitle.setText(R.string.courseListTitle);
        // The view and the list are built once and kept while the tab is switched away.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_course_list, null);
        mXListView = (XListView) rootView.findViewById(R.id.xlv_courseList_all);
        mXListView.setPullLoadEnable(true);
        mXListView.setXListViewListener(this);
        mAdapter = new CourseListAdapter(getActivity(), mData);
        mXListView.setAdapter(mAdapter);
        getData();
        return rootView;
    }

    private void getData() {
        // Without a login the list is still shown (id -1, empty token); the menu asks for a login.
        int userId = Global.getmIniUser(getContext()).getInt("Id", -1);
        String token = Global.getmIniUser(getContext()).getString("Token", "");
        // The page is copied so the reply is judged by the page it asked for, even if a refresh or
        // load-more changed mPage while the request was in flight.
        final int page = mPage;
        Global.getHttpService().getCourses(page, mPageSize, userId, token).enqueue(new Callback<CourseResult>() {
            @Override
            public void onResponse(Call<CourseResult> call, Response<CourseResult> response) {
                // Both indicators are stopped on every outcome, so no refresh or load-more spinner
                // keeps turning after an error.
                mXListView.stopRefresh();
                mXListView.stopLoadMore();
                if (!response.isSuccessful()) {
                    Global.showToast(getContext(), response.message());
                    return;
                }
                CourseResult result = response.body();
                if (result.getCode() != 0) {
                    Global.showToast(getContext(), result.getError());
                    return;
                }
                // Page 1 replaces the list, so a pull to refresh or a broadcast drops courses that
                // are no longer returned; later pages are appended.
                if (page == 1) {
                    mData.clear();
                }
                CourseResult.CourseItem[] list = result.getData();
                for (int i = 0; i < list.length; i++) {
                    mData.add(list[i]);
                }
                // An empty page is asked for again on the next load-more.
                if (list.length == 0 && page > 1) {
                    // Example: after page 2, a load-more asks for page 3; if it comes back empty,
                    // mPage returns to 2, so the next load-more requests page 3 again instead of
                    // 4.
                    mPage--;
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<CourseResult> call, Throwable t) {
                mXListView.stopRefresh();
                mXListView.stopLoadMore();
                Global.showToast(getContext(), "网络连接失败，请重试");
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull to refresh starts over from the first page.
        mPage = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // The next page is asked for; an empty reply undoes this increment.
        mPage++;
        getData();
    }
}
