/*
 * Lists the user's translation requests in pages of ten, fetched from the server with the stored
 * Id and Token and appended to mData, which the adapter shows. mPage tracks the last page asked
 * for. Load-more increments it before a request, and any failed request sets it back, so the next
 * load-more retries the same page. A pull to refresh empties the list and starts again at page
 * one. A tapped row opens a document view, a wait notice or the answer view, depending on its type
 * and whether it has an answer.
 */
package com.example.lwyread.activity;

import android.content.DialogInterface;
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
import com.example.lwyread.Interface.PlayerListener;
import com.example.lwyread.R;
import com.example.lwyread.adapter.TransHistoryAdapter;
import com.example.lwyread.bean.TransHistoryResult;
import com.example.lwyread.util.DialogUtil;
import com.example.lwyread.util.MediaPlayerUtil;
import com.example.lwyread.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransHistoryListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener,
        PlayerListener
{
    private Toolbar mToolbar;
    private TextView mTitle;
    XListView mylistView;
    private TransHistoryAdapter mAdapter;
    /**
     * The adapter shares this list, so rows change only through it, followed by
     * notifyDataSetChanged.
     */
    List<TransHistoryResult.TransHistoryItem> mData = new ArrayList<TransHistoryResult.TransHistoryItem>();
    /**
     * Pages start at 1, and mPageSize also decides when the list is complete.
     */
    private int mPage = 1, mPageSize = 10;
    private static final String TAG = "TransHistoryActivity";
    /**
     * Set once a page returns fewer than mPageSize items, cleared by a refresh. Only onLoadMore
     * reads it.
     */
    private boolean loadFinished = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trans_history_list);
        initView();
    }

    private void initView() {
        mToolbar = findViewById(R.id.toolbar_common_tools);
        mToolbar.setTitle("");
        mTitle = findViewById(R.id.tv_common_title);
        mTitle.setText("我的翻译");
        mylistView = findViewById(R.id.my_trans_history_list);
        mylistView.setXListViewListener(this);
        mylistView.setOnItemClickListener(this);
        mylistView.setPullRefreshEnable(true);
        mylistView.setPullLoadEnable(true);
        mAdapter = new TransHistoryAdapter(this, mData);
        mylistView.setAdapter(mAdapter);
        setXiewRefreshTime();
        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getData(mPage, mPageSize);
    }

    private void getData(int page, int pageSize){
        SharedPreferences ini = Global.getmIniUser(this);
        // A missing login gives Id -1 and an empty token, and the request is sent anyway.
        int userId = ini.getInt("Id", -1);
        String token = ini.getString("Token", "");
        // enqueue runs the call off the main thread and delivers the callbacks later, so getData
        // returns before any row is added.
        Global.getHttpService().myTransHistory(page, pageSize, userId, token)
                .enqueue(new Callback<TransHistoryResult>() {
                    @Override
                    public void onResponse(Call<TransHistoryResult> call, Response<TransHistoryResult> response) {
                        Log.d(TAG, response.raw().toString());
                        if (response.isSuccessful()){
                            Log.d(TAG, response.raw().toString());
                            TransHistoryResult result = response.body();
                            // Only code 0 adds rows. Any other code leaves mData unchanged, but
                            // the adapter is still notified. A failed page is asked for again by
                            // the next load-more.
                            if(result.getCode() == 0){
                                TransHistoryResult.TransHistoryItem[] items = result.getData();
                                for (int i=0; i<items.length; i++){
                                    mData.add(items[i]);
                                }
                                // A full page leaves loading open: with ten items the next
                                // load-more asks again, and a page of zero to nine items ends it.
                                if(items.length < mPageSize)
                                    loadFinished = true;
                            } else {
                                // The counter steps back from page, the page this call asked for,
                                // not from mPage. For example, a failed request for page 3 leaves
                                // mPage at 2, so the next load-more asks for page 3 again.
                                mPage = page - 1;
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mPage = page - 1;
                        }
                    }

                    @Override
                    public void onFailure(Call<TransHistoryResult> call, Throwable t) {
                        mPage = page - 1;
                        Log.e(TAG,String.valueOf(t.getMessage()));
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Resetting the finished flag and enabling pull-load lets paging resume after load-more
        // turned it off.
        mPage = 1;
        loadFinished = false;
        mylistView.setPullLoadEnable(true);
        // Rows are cleared and shown empty at once, before the first page arrives.
        mData.clear();
        mAdapter.notifyDataSetChanged();
        getData(mPage, mPageSize);
        // Stops the refresh indicator straight away, not when the response arrives.
        xViewLoadFinished();
    }

    @Override
    public void onLoadMore() {
        // Once loading is finished, the list stops offering load-more until the next refresh.
        if(!loadFinished){
            mPage ++;
            getData(mPage, mPageSize);
            xViewLoadFinished();
        } else {
            mylistView.setPullLoadEnable(false);
            xViewLoadFinished();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Bundle bundle = new Bundle();
        // The row index is one ahead of mData: position 1 is mData[0], and position 0 maps to no
        // item.
        TransHistoryResult.TransHistoryItem item = mData.get(position - 1);
        //我的翻译中的这些参数
        bundle.putInt("qstType", item.getQstType());
        bundle.putString("source", item.getQstCon());
        bundle.putString("target", item.getAswCon()); //只有回复过才有
        bundle.putInt("aswType", item.getAswType()); //只有回复过才有
        bundle.putLong("id", item.getId());
        // Rows with qstType 4 open DocTransHisActivity with instId added. Other rows without
        // answer text only get a wait notice, and answered rows open ErrorBackActivity. Both
        // activities receive the same bundle under "history".
        if(item.getQstType() == 4) {
            bundle.putString("instId",item.getInstId());
            System.out.println(item.getInstId());
            Intent intent = new Intent(this, DocTransHisActivity.class);
            intent.putExtra("history", bundle);
            startActivity(intent);
        } else if (item.getAswCon() == null || item.getAswCon().equals("")) {
            DialogUtil dialogUtil = new DialogUtil();
            dialogUtil.create(this, "客服正在翻译中，请稍等。。。", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }, false).show();
        } else {
            Intent intent = new Intent(this, ErrorBackActivity.class);
            intent.putExtra("history", bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    public void onResume(){
        super.onResume();
    }


    private void xViewLoadFinished() {
        mylistView.stopRefresh();
        mylistView.stopLoadMore();
        setXiewRefreshTime();
    }

    /**
     * Stamps the list with the current time as month-day and hours, minutes and seconds, at start
     * and after every refresh or load-more.
     */
    private void setXiewRefreshTime() {
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");
        String refreshTime = df.format(new Date(System.currentTimeMillis()));
        mylistView.setRefreshTime(refreshTime);
    }

    /**
     * The clicked view's tag must hold a Long item id. The loop keeps the question content of the
     * last matching row; with no match the player gets the media base address alone.
     */
    public void transVoiceClick(View view) {
        Long id = (Long)view.getTag();
        String answer = "";
        for(int i=0; i< mData.size(); i++){
            if(mData.get(i).getId() == id){
                answer = mData.get(i).getQstCon();
            }
        }

        MediaPlayerUtil player = MediaPlayerUtil.getInstance();
        // Streams the question audio, with the same init arguments TranslateActivity uses for its
        // online source sound.
        player.init(this, 1, 0);
        player.playOnline("http://media.cdn.example/" + answer);
    }

    public void transDocClick(View v){

    }

    @Override
    public void onMediaPrepare() {

    }

    @Override
    public void onMediaStart() {

    }

    @Override
    public void onMediaPause() {

    }

    @Override
    public void onMediaComplete() {

    }

    /**
     * Of the player callbacks, only an error shows anything: a toast.
     */
    @Override
    public void onMediaError() {
        Global.showToast(this, "声音播放错误！");
    }
}
