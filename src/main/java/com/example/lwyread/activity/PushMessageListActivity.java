/*
 * Shows the user's messages page by page and opens each one by its type. initView ties an
 * XListView to an adapter over mData and asks for page 1. getData appends each returned page,
 * pull-to-refresh and the read-all button empty the list and start again at page 1, and pull-up
 * asks for the next page until a short page sets loadFinished. mPage, loadFinished and mData are
 * shared by these callbacks, which Retrofit's enqueue runs on the main thread. A tap tells the
 * server the item was read and may start another activity.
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
import com.example.lwyread.R;
import com.example.lwyread.adapter.PushMessageListAdapter;
import com.example.lwyread.bean.PushMessageResult;
import com.example.lwyread.bean.SimpleResult;
import com.example.lwyread.fragment.OnlineFragment;
import com.example.lwyread.util.DialogUtil;
import com.example.lwyread.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushMessageListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private static final String TAG = "PushMessageListActivity";

    private Toolbar mToolbar;
    private TextView mTitle;
    private TextView readAll;
    XListView mylistView;
    /**
     * Backing list handed to the adapter. getData only appends to it in server order, and only
     * refresh or read-all empties it.
     */
    List<PushMessageResult.PushMessageItem> mData = new ArrayList<>();
    private PushMessageListAdapter mAdapter;

    /**
     * One-based number of the last page asked for. It is raised before a load-more request and
     * lowered by one again when that request fails on the network.
     */
    private int mPage = 1;
    /**
     * Also the test for the last page: a reply with fewer items than this ends loading.
     */
    private int mPageSize = 10;
    /**
     * Once this is true, load-more stops requesting pages and turns off pull-up loading, until a
     * refresh or read-all starts again at page 1.
     */
    private boolean loadFinished = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_msg_list);
        initView();

    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_common_tools);
        mToolbar.setTitle("");
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setText("消息");
        readAll=(TextView)findViewById(R.id.tv_read_all);

        mylistView = (XListView) findViewById(R.id.feed_push_msg_list);
        mylistView.setXListViewListener(this);
        mylistView.setOnItemClickListener(this);
        // Both gestures start enabled, and pull-up is turned off only when a pull-up finds
        // loadFinished set.
        mylistView.setPullRefreshEnable(true);
        mylistView.setPullLoadEnable(true);

        //设置自定义的adapter(设置适配器&&调用数据)
        mAdapter= new PushMessageListAdapter(this, mData);
        mylistView.setAdapter(mAdapter);

        setXiewRefreshTime();

        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Page 1 is asked for only once the adapter is attached, so the reply can be appended and
        // shown.
        getData(mPage, mPageSize);
        readAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences userInfo = Global.getmIniUser(PushMessageListActivity.this);
                int userId=userInfo.getInt("Id",-1);
                String token=userInfo.getString("Token","");
                Global.getHttpService().readAll(userId,token).enqueue(new Callback<SimpleResult>() {
                    @Override
                    public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                        if (response.isSuccessful()){
                            // Only a body code of 0 counts as success. On any other code or an
                            // HTTP error, the list is left as it is.
                            if (response.body().getCode()==0){
                                // Same reset as onRefresh: page 1, loading re-enabled, list
                                // emptied and redrawn, then page 1 fetched again.
                                mPage = 1;
                                loadFinished = false;
                                mylistView.setPullLoadEnable(true);
                                mData.clear();
                                mAdapter.notifyDataSetChanged();
                                getData(mPage,mPageSize);
                                // The request above is only queued, so the spinners stop before
                                // its reply comes back.
                                xViewLoadFinished();
                                Global.showToast(PushMessageListActivity.this,"全部已读");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SimpleResult> call, Throwable t) {
                        Log.e(TAG, String.valueOf(t.getMessage()));
                    }
                });
            }
        });

    }

    /**
     * Asks for one page for the stored user, who defaults to id -1 and an empty token, and appends
     * the items when the body code is 0. new_page is captured by the callback so a failure can
     * roll mPage back. Example with mPageSize 10: with 20 messages the pages hold 10, 10 and 0
     * items, and only the third reply sets loadFinished. With 7 messages, the first page already
     * sets it.
     */
    private void getData(int new_page, int new_pagesize) {
        SharedPreferences userInfo=Global.getmIniUser(this);
        int userId=userInfo.getInt("Id",-1);
        String token=userInfo.getString("Token","");
        Global.getHttpService().getPushMessages(new_page,new_pagesize,userId,token).enqueue(new Callback<PushMessageResult>() {
            @Override
            public void onResponse(Call<PushMessageResult> call, Response<PushMessageResult> response) {
                if(response.isSuccessful()){
                    PushMessageResult mResult = response.body();
                    if(mResult.getCode()==0){
                        PushMessageResult.PushMessageItem[] arr = mResult.getData();
                        // 将返回数据封装成list，加入到adapter中
                        for (int i = 0; i < arr.length; i++) {
                            mData.add(arr[i]);
                        }

                        // A full page of exactly 10 still allows one more request, which may come
                        // back empty and end loading then.
                        if(arr.length<mPageSize){
                            loadFinished = true;
                        }
                    }
                    //更新adapter中的数据，并更新mylistview
                    mAdapter.notifyDataSetChanged();
                }
            }

            // Example: if page 1 fails at start, mPage becomes 0, so the next pull-up asks for
            // page 1 again.
            @Override
            public void onFailure(Call<PushMessageResult> call, Throwable t) {
                // The lost page is asked for again by the next load-more.
                mPage = new_page - 1;
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * 初次刷新数据：初始化页面，设置刷新时间等等
     */
    @Override
    public void onRefresh() {
        // 每次刷新之前都清空它的数据
        // 设置从第一页开始
        mPage = 1;
        // Cleared because an earlier short page may have ended loading and turned pull-up off.
        loadFinished = false;
        mylistView.setPullLoadEnable(true);
        // The list is emptied and redrawn before page 1 arrives, so old rows are not shown
        // alongside the new page.
        mData.clear();
        mAdapter.notifyDataSetChanged();
        getData(mPage,mPageSize);
        xViewLoadFinished();
    }

    @Override
    public void onLoadMore() {
        // 如果到底就不再刷新
        if(!loadFinished){
            // The page number is advanced before the request is sent, and set back if the request
            // fails on the network.
            mPage = mPage + 1;
            getData(mPage,mPageSize);
            xViewLoadFinished();
        }else{
            // Reached only after a short page was seen. Pull-up is switched off until refresh or
            // read-all turns it back on.
            mylistView.setPullLoadEnable(false);
            xViewLoadFinished();

        }
    }

    /**
     * List positions are one ahead of mData indices, so position 1 is mData[0]. The row's red dot
     * is hidden at once through the ViewHolder in the view's tag, then the item's type decides
     * what else happens. Types other than 1 to 4 only hide the dot.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

        int posTem = pos - 1;
        PushMessageListAdapter.ViewHolder viewHolder = (PushMessageListAdapter.ViewHolder) view.getTag();
        //隐藏新消息标点
        viewHolder.hindeRedPoint();
        //获取推送消息的itemId
        int itemId = mData.get(posTem).getItemid();

        //type:1------推送消息
        if(mData.get(posTem).getType()==1){
            // Type 1: a link that is not blank after trimming opens in PushMsgURLActivity. The
            // read request is sent either way, and it carries only user id and token, not this
            // item's id.
            String pushLink = mData.get(posTem).getUrl();
            // 若有link，则启动activity，显示网页；若没有则说明只是为了通知消息，不需要跳转于网页
            if(pushLink!=null && !pushLink.trim().equals("")){
                Intent in = new Intent(PushMessageListActivity.this,PushMsgURLActivity.class);
                in.putExtra("link", pushLink);
                startActivity(in);
            }
            // 通知服务器该消息已读
            readPushMesgOperate();

        }

        // Type 2 marks the suggestion read by its item id, and no screen is opened.
        if(mData.get(posTem).getType()==2){
            // 将该消息标记为已读
            readSuggeestionOperate(itemId);
        }

        // Type 3 marks the question read, then builds a bundle of source text, translation and id
        // that is passed under "history".
        if(mData.get(posTem).getType()==3){
            // 将该消息标记为已读
            readQuestionOperate(itemId);
            Bundle bundle=new Bundle();
            bundle.putString("source",mData.get(posTem).getSrcDoc());
            bundle.putString("target",mData.get(posTem).getTransDoc());
            bundle.putLong("id", itemId);
            // A null translation means none exists yet, so a dialog with an empty button handler
            // is shown instead of ErrorBackActivity.
            if ( mData.get(posTem).getTransDoc()==null){
                new DialogUtil().create(PushMessageListActivity.this, "客服正在翻译中，请稍等。。。", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, false).show();
            } else{
                Intent in = new Intent(PushMessageListActivity.this,ErrorBackActivity.class);
                in.putExtra("history",bundle);
                startActivity(in);
            }
            // The static flag is set after either branch, so it is true even when only the dialog
            // was shown.
            OnlineFragment.comfromPushMesg=true;
        }


        // Type 4 marks the item read and always opens DocTransHisActivity, with instId added to
        // the keys used for type 3.
        if(mData.get(posTem).getType()==4){
            // 将该消息更改为已读
            readDocNew(itemId);
            Bundle bundle=new Bundle();
            bundle.putString("instId",mData.get(posTem).getInstId());
            bundle.putString("source",mData.get(posTem).getSrcDoc());
            bundle.putString("target",mData.get(posTem).getTransDoc());
            bundle.putLong("id", itemId);
            Intent in = new Intent(PushMessageListActivity.this,DocTransHisActivity.class);
            in.putExtra("history",bundle);
            startActivity(in);

        }
    }

    /**
     * Sends only the message id and user id, with no token; network errors are logged.
     */
    void readDocNew(int msgId){
        SharedPreferences userInfo=Global.getmIniUser(this);
        int userId=userInfo.getInt("Id",-1);
        Global.getHttpService().readNew(msgId,userId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()){
                    String result = response.body();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * 当状态为类1（推送消息）时，单击item向服务器发送已读请求
     */
    void readPushMesgOperate() {
        // The request carries user id and token and no message id.
        SharedPreferences userInfo=Global.getmIniUser(this);
        int userId=userInfo.getInt("Id",-1);
        String token=userInfo.getString("Token","");
        Global.getHttpService().changereadMsgLatestDate(userId,token).enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                if (response.isSuccessful()){
                    final SimpleResult mR = response.body();
                    int code = mR.getCode();
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    void readQuestionOperate(int questionId){
        SharedPreferences userInfo=Global.getmIniUser(this);
        int userId=userInfo.getInt("Id",-1);
        String token=userInfo.getString("Token","");
        Global.getHttpService().questionReadById(userId,token,questionId).enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                if (response.isSuccessful()){
                    SimpleResult mR = response.body();
                    int code = mR.getCode();
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                Log.e(TAG, String.valueOf(t.getMessage()));

            }
        });
    }

    void readSuggeestionOperate(int itemId){
        SharedPreferences userInfo=Global.getmIniUser(this);
        int userId=userInfo.getInt("Id",-1);
        String token=userInfo.getString("Token","");
        Global.getHttpService().suggestionReadById(userId,token,itemId).enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                if (response.isSuccessful()){
                    SimpleResult mR = response.body();
                    int code = mR.getCode();
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }



    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Ends both pull animations and stamps the current time as the refresh time. Callers run it
     * right after queuing a request, not in the reply callback.
     */
    private void xViewLoadFinished(){
        mylistView.stopRefresh();
        mylistView.stopLoadMore();
        setXiewRefreshTime();
    }

    /**
     * Formats the device clock as month-day and 24-hour time with seconds, in the default locale
     * and time zone, for the list's refresh time.
     */
    private void setXiewRefreshTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
        String refreshTime = format.format(new Date(System.currentTimeMillis()));
        mylistView.setRefreshTime(refreshTime);
    }

}
