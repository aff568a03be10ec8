/*
 * Shows the signed-in user's past suggestions and their replies in a list that can be refreshed.
 * initView sets up the list, its adapter and the back button, then calls getData. getData reads
 * the user id and token from the stored user preferences and asks the HTTP service, without
 * blocking, for page curPage of pageSize items. The callback appends the returned items to mData,
 * the list the adapter shares, and tells the adapter to redraw. onRefresh goes back to page 1 and
 * empties mData before fetching, while onLoadMore moves to the next page so new rows are added
 * after the old ones.
 */
package com.example.lwyread.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.example.lwyread.Global;
import com.example.lwyread.R;
import com.example.lwyread.adapter.SuggestionListAdapter;
import com.example.lwyread.bean.SuggestionResult;
import com.example.lwyread.view.XListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeddBackListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private static final String TAG ="FeddBackListActivity";

    private Toolbar mToolbar;
    private TextView mTitle;
    XListView mXlvCourses;

    /**
     * The adapter is given this list object itself, so rows added here show up only after
     * mAdapter.notifyDataSetChanged is called.
     */
    List<SuggestionResult.SuggestionItem> mData = new ArrayList<SuggestionResult.SuggestionItem>();
    private SuggestionListAdapter mAdapter;

    /**
     * These paging values go with every request; the first call asks for page 1 of 10 items, and
     * after one onLoadMore it asks for page 2.
     */
    int pageSize = 10;
    int curPage = 1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feadback_list);
        initView();


    }


    private void initView(){
        mToolbar = (Toolbar)findViewById(R.id.toolbar_common_tools);
        mToolbar.setTitle("");
        mTitle = (TextView)findViewById(R.id.tv_common_title);
        mTitle.setText("历史意见与回复");


        mXlvCourses = (XListView)findViewById(R.id.feed_back_msg_list);
        mXlvCourses.setXListViewListener(this);
        mXlvCourses.setOnItemClickListener(this);
        mXlvCourses.setPullRefreshEnable(true);
        mXlvCourses.setPullLoadEnable(false);

        mAdapter = new SuggestionListAdapter(this, mData);
        mXlvCourses.setAdapter(mAdapter);


        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left); //左边的返回图标
        mToolbar.setNavigationOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The first page is fetched at once, so the list fills on opening without the user pulling
        // it.
        getData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private void getData(){
        SharedPreferences sharedPreferences= Global.getmIniUser(this);
        // If the preferences hold no entries, the id is -1 and the token is empty, and the request
        // is still sent with those values.
        final int mid= sharedPreferences.getInt("Id",-1);
        final String token=sharedPreferences.getString("Token","");
        Call<SuggestionResult> suggestionResultCall=Global.getHttpService().getSuggestions(curPage,pageSize,mid,token);
        // Retrofit's enqueue runs the call in the background and, on Android, delivers these
        // callbacks on the main thread, so the list views can be touched here.
        suggestionResultCall.enqueue(new Callback<SuggestionResult>() {
            @Override
            public void onResponse(Call<SuggestionResult> call, Response<SuggestionResult> response) {
                // The refresh indicator is stopped on every reply. A non-zero result code adds no
                // rows.
                mXlvCourses.stopRefresh();
                if(response.isSuccessful()){
                    SuggestionResult suggestionResult=response.body();
                    if (suggestionResult.getCode()==0){
                        SuggestionResult.SuggestionItem[] suggestionItems=suggestionResult.getData();
                        for (int i = 0; i <suggestionItems.length; i++) {
                            mData.add(suggestionItems[i]);
                        }

                    }
                    // This runs for any successful HTTP reply, so the adapter re-reads mData even
                    // when no rows were added.
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<SuggestionResult> call, Throwable t) {
                // On a network or parsing failure, mData is left as it was. String.valueOf turns a
                // null message into the text "null" for the log.
                mXlvCourses.stopRefresh();
                Log.e(TAG,String.valueOf(t.getMessage()));
            }
        });
    }

    @Override
    public void onRefresh() {
        // The page is reset and the list emptied before the request, so the reply replaces the old
        // rows instead of being added to them. Notifying first clears the visible rows while the
        // request is pending.
        curPage = 1;
        mData.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onLoadMore() {
        // The page number goes up before fetching, and the reply's items are added after the rows
        // already shown.
        curPage++;
        getData();
    }
    /**
     * Any broadcast this receiver gets redraws the list and then reloads it from page 1 through
     * onRefresh.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mAdapter.notifyDataSetChanged();
            onRefresh();
        }
    };

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
