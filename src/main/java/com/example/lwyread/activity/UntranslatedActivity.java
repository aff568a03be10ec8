/*
 * Shows a paged, pull-to-refresh list of untranslated entries for the user Id stored in the
 * preferences from Global, and opens TranslateActivity for a tapped entry. initData requests one
 * page of mPageSize entries over HTTP and appends the results to mData, which backs the adapter.
 * onRefresh empties the list and starts again at page 1, while onLoadMore asks for the next page.
 * mPageNum is shared between these calls and the asynchronous callbacks, which roll it back on
 * failure. A broadcast with action.refreshUntranslate, received while the activity is alive, also
 * triggers onRefresh.
 */
package com.example.lwyread.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.example.lwyread.Global;
import com.example.lwyread.R;
import com.example.lwyread.adapter.UntranslatedAdapter;
import com.example.lwyread.bean.Untranslated;
import com.example.lwyread.view.XListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UntranslatedActivity extends AppCompatActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener{
    private Toolbar mToolbar;
    private TextView mTitle;

    private XListView mXListView;

    private List<Untranslated.Data> mData;
    private UntranslatedAdapter mAdapter;
    SharedPreferences mIni;
    private static final String TAG = "UntranslatedActivity";
    int mPageSize = 10;//每页展示条目数
    /**
     * Pages are 1-based. onRefresh() resets this to 1, and onLoadMore() raises it before each
     * request; a failed request sets it back to the page before.
     */
    int mPageNum = 1;
    /** Registered in onCreate, unregistered in onDestroy. */
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_untranslated);

        //toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar_common_tools);
        // The toolbar's own title is blanked so that only the custom TextView shows a title.
        mToolbar.setTitle("");
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setText("未翻译列表");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mIni = Global.getmIniUser(this);

        //初始化列表
        mData = new ArrayList<>();
        mAdapter = new UntranslatedAdapter(mData,this);
        mXListView = (XListView)findViewById(R.id.xlv_untrans_all);
        mXListView.setAdapter(mAdapter);
        mXListView.setPullRefreshEnable(true);
        mXListView.setPullLoadEnable(true);
        mXListView.setXListViewListener(this);
        mXListView.setOnItemClickListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.refreshUntranslate");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A matching broadcast throws away every loaded page and reloads from page 1.
                if(intent.getAction().equals("action.refreshUntranslate")){
                    onRefresh();
                }
            }
        };
        registerReceiver(mReceiver, intentFilter);

        // Loads the first page directly, since mPageNum already starts at 1.
        initData(1);
    }

    /**
     * pageNum is captured by the callbacks, so a rollback sets mPageNum relative to the page this
     * call requested, not to whatever mPageNum holds when the reply arrives.
     */
    private void initData(int pageNum){
        // If no Id is stored, -1 is sent as the user id.
        Call<Untranslated> call = Global.getHttpService().getUntranslated(mIni.getInt("Id", -1), mPageSize, pageNum);
        call.enqueue(new Callback<Untranslated>() {
            @Override
            public void onResponse(Call<Untranslated> call, Response<Untranslated> response) {
                // Every reply stops the loading indicators; a failed page is asked for again by the
                // next load-more.
                mXListView.stopRefresh();
                mXListView.stopLoadMore();
                if(response.isSuccessful()){
                    if(response.body().getCode() == 0){
                        // An empty page appends nothing but leaves mPageNum advanced, so the next
                        // load-more asks for the page after it.
                        Untranslated.Data[] data = response.body().getData();
                        for(int i =0;i<data.length;i++){
                            mData.add(data[i]);
                        }
                        mAdapter.notifyDataSetChanged();
                    }else {
                        // The server answered but reported an error code. The error object is
                        // shown, and mPageNum is moved back.
                        mPageNum = pageNum - 1;
                        Global.showToast(getApplicationContext(),response.body().getError().toString());
                    }
                }else {
                    mPageNum = pageNum - 1;
                    Global.showToast(getApplicationContext(),response.message().toString());
                }
            }

            @Override
            public void onFailure(Call<Untranslated> call, Throwable t) {
                mXListView.stopRefresh();
                mXListView.stopLoadMore();
                mPageNum = pageNum - 1;
                Global.showToast(getApplicationContext(),t.toString());
            }
        });
    }

    @Override
    public void onRefresh() {
        mPageNum=1;
        // The list is emptied before the request, so it stays empty until page 1 arrives. If that
        // request fails, mPageNum becomes 0 and the next load-more asks for page 1.
        mData.clear();
        mAdapter.notifyDataSetChanged();
        initData(mPageNum);
    }

    @Override
    public void onLoadMore() {
        // For example, if loading page 3 fails, mPageNum drops to 2, and this call raises it back
        // to 3 and requests it again.
        mPageNum++;
        initData(mPageNum);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one from the list position to get the mData index, so position 1 opens
        // mData[0].
        Untranslated.Data data = mData.get(position-1);
        Intent intent = new Intent(this,TranslateActivity.class);
        // Passes the entry's fields as extras under these keys to TranslateActivity.
        intent.putExtra("id",data.getId());
        intent.putExtra("qstCon",data.getQstCon());
        intent.putExtra("qstId",data.getQstId());
        intent.putExtra("qstName",data.getQstName());
        intent.putExtra("qstTime",data.getQstTime());
        intent.putExtra("qstType",data.getQstType());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so that a broadcast never
        // reaches this destroyed activity.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
