/*
 * Shows the signed-in user's saved phrases as a paged list, 20 per page, with pull-to-refresh and
 * load-more on an XListView. onCreate and both gestures go through getData. getData appends each
 * successful page to mData and builds the FavoriteAdapter on the first success. mPage moves
 * forward before a load and moves back when the load fails. The back arrow finishes the activity.
 */
package com.example.lwyread.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.lwyread.Global;
import com.example.lwyread.R;
import com.example.lwyread.adapter.FavoriteAdapter;
import com.example.lwyread.bean.Favorites;
import com.example.lwyread.view.XListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class FavoriteActivity extends AppCompatActivity implements XListView.IXListViewListener {

    private static final String TAG = "FavoriteActivity";
    @BindView(R.id.toolbar_common_tools)
    Toolbar mToolbar;
    @BindView(R.id.xlv_favorite_all)
    XListView mXListView;
    @BindView(R.id.tv_common_title)
    TextView mTitle;
    @BindView(R.id.iv_common_sth_left)
    ImageView mBack;

    private int mPage = 1;
    private int mPageSize = 20;
    /**
     * Shared by reference with the adapter; rows are added and cleared here, and the adapter is
     * only notified.
     */
    private List<Favorites.Phrase> mData;   // 单词列表

    private FavoriteAdapter adapter = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        ButterKnife.bind(this);

        mTitle.setText("我的单词本");
        mBack.setVisibility(View.VISIBLE);
        mBack.setImageResource(R.drawable.ic_chevron_left);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteActivity.this.finish();
            }
        });
        mData = new ArrayList<>();
        mXListView.setPullLoadEnable(true);
        mXListView.setXListViewListener( this);
        getData(mPage, mPageSize);
    }


    /**
     * Requests favorites using the fields mPage and mPageSize, and keeps page only to move mPage
     * back. For example, load-more moves 1 to 2, a failure sets it back to 1, and the next
     * load-more asks for 2 again. Only the user id is sent, with no token.
     */
    private void getData(int page, int pageSize) {
        int userID=-1;
        // -1 means no user is stored in the preferences that Global.getmIniUser returns.
        userID=Global.getmIniUser(this).getInt("Id",-1);

        if (userID!=-1){
            Global.getHttpService().getFavorites(userID, mPage, mPageSize).enqueue(new retrofit2.Callback<Favorites>() {
                @Override
                public void onResponse(Call<Favorites> call, Response<Favorites> response) {
                    // Every reply stops the loading indicators; a failed page is asked for again by
                    // the next load-more.
                    mXListView.stopLoadMore();
                    mXListView.stopRefresh();
                    if (response.isSuccessful()) {
                        Favorites result = response.body();
                        // Any code other than 0 only shows the server's error text.
                        if (result.getCode() == 0) {
                            Favorites.Phrase[] list = result.getData();
                            for (int i = 0; i < list.length; i++) {
                                mData.add(list[i]);
                            }
                            // Built on the first page that succeeds and reused for later pages,
                            // which only need a notify.
                            if (adapter == null) {
                                adapter = new FavoriteAdapter(FavoriteActivity.this, mData);
                                mXListView.setAdapter(adapter);
                            }
                            adapter.notifyDataSetChanged();
                        }else {
                            mPage = page - 1;
                            Global.showToast(FavoriteActivity.this,result.getError());
                        }
                    } else {
                        // An HTTP error moves the page back without showing a message.
                        mPage = page - 1;
                    }
                }

                @Override
                public void onFailure(Call<Favorites> call, Throwable t) {
                    mXListView.stopLoadMore();
                    mXListView.stopRefresh();
                    mPage = page - 1;
                    // A network failure moves the page back and shows the exception message.
                    Global.showToast(FavoriteActivity.this,t.getMessage());
                }
            });
        } else {
            Global.showToast(this,"请先登录！");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     *
     * 下拉刷新
     *
     */
    @Override
    public void onRefresh() {
        // Refresh restarts at page 1 and clears the rows first, so page 1 is not appended to old
        // data. The adapter exists only after the first successful response.
        mPage = 1;
        mData.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        getData(mPage, mPageSize);
    }

    @Override
    public void onLoadMore() {
        // Moves forward before fetching; getData sets it back if this page fails.
        mPage++;
        getData(mPage, mPageSize);
    }
}
