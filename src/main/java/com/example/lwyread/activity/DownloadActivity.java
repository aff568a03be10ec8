/*
 * Shows a paged list of the signed-in user's activated courses for download, backed by a
 * DownloadService that the activity both starts and binds. onCreate wires the views, starts the
 * service, asks for storage permissions and loads page 1. The XListView then drives onRefresh and
 * onLoadMore, and both go through getData. getData appends each reply's courses to mData, which
 * the DownloadAdapter shares together with the service binder. mPage moves forward before a load
 * and moves back when the load fails. Back presses send the task to the background instead of
 * finishing the activity.
 */
package com.example.lwyread.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.lwyread.Global;
import com.example.lwyread.R;
import com.example.lwyread.adapter.DownloadAdapter;
import com.example.lwyread.bean.CourseResult;
import com.example.lwyread.service.DownloadService;
import com.example.lwyread.view.XListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class DownloadActivity extends AppCompatActivity implements XListView.IXListViewListener {
    private static final String TAG = "DownloadActivity";
    @BindView(R.id.toolbar_common_tools)
    Toolbar mToolbar;
    @BindView(R.id.xlv_courseList_download)
    XListView mXListView;
    @BindView(R.id.tv_common_title)
    TextView mTitle;
    @BindView(R.id.iv_common_sth_left)
    ImageView mBack;
    private AlertDialog mDialog;
    /**
     * Set only in onServiceConnected, which runs some time after bindService; it stays null until
     * then and is handed to the adapter when the adapter is first built.
     */
    private DownloadService.DownloadBinder mBinder;

    /**
     * Page being asked for, starting at 1; onLoadMore increments it, and a failed request sets it
     * to the failed page minus one.
     */
    private int mPage = 1;
    private int mPageSize = 10;
    /**
     * Shared by reference with the adapter, so rows are added and cleared here and the adapter is
     * only notified.
     */
    private List<CourseResult.CourseItem> mData;   // 课程列表
    /**
     * Same object as this, assigned in onCreate and passed to the adapter.
     */
    private DownloadActivity mActivity;
    private DownloadAdapter adapter = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manage);
        ButterKnife.bind(this);
        Intent intent = new Intent(this, DownloadService.class);
        // The service is started as well as bound, so onDestroy's unbind alone does not stop it.
        startService(intent);//启动服务
        bindService(intent, mConnection, BIND_AUTO_CREATE);//绑定服务
        // Asks for write access with request code 1; the helper at the end of onCreate uses the
        // same code, so both results reach onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            Log.d(TAG, "权限够了");
        }

        mTitle.setText("下载管理");
        mBack.setVisibility(View.VISIBLE);
        mBack.setImageResource(R.drawable.ic_chevron_left);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the whole task to the back instead of finishing, so this activity and its
                // binding stay alive.
                moveTaskToBack(true);
            }
        });
        mData = new ArrayList<>();
        mXListView.setPullLoadEnable(true);
        mXListView.setXListViewListener(this);
        mActivity = this;
        // Runs after the listener and mData are set up, because the response callback uses both.
        getData(mPage, mPageSize);
        /**
         * 权限请求
         */
        permissionRequestREAD_EXTERNAL_STORAGE();
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        //服务绑定成功调用
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBinder = (DownloadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onDestroy() {
        unbindService(mConnection);
        super.onDestroy();
    }

    /**
     * Loads one page for the stored user and appends it to mData. The request sends the fields
     * mPage and mPageSize, and page is used only to move mPage back. For example, load-more moves
     * mPage from 2 to 3, a network error sets it to 2, and the next load-more asks for 3 again.
     * With no stored user id it only stops the indicators and asks the user to log in.
     */
    private void getData(int page, int pageSize) {
        int userID = -1;
        String token = "";
        // Reads the user id and token from the preferences that Global.getmIniUser returns; -1
        // means no user is stored.
        userID = Global.getmIniUser(this).getInt("Id", -1);
        token = Global.getmIniUser(this).getString("Token", "");

        if (userID != -1) {
            Global.getHttpService().getCourses(mPage, mPageSize, userID, token).enqueue(new retrofit2.Callback<CourseResult>() {
                @Override
                public void onResponse(Call<CourseResult> call, Response<CourseResult> response) {
                    // Every reply stops the loading indicators; a failed page is asked for again by
                    // the next load-more.
                    mXListView.stopLoadMore();
                    mXListView.stopRefresh();
                    if (response.isSuccessful()) {
                        CourseResult result = response.body();
                        // A non-zero code leaves mData unchanged, but the adapter is still notified.
                        if (result.getCode() == 0) {
                            CourseResult.CourseItem[] list = result.getData();
                            /**
                             * 过滤无权限的课程
                             * status:已激活的课程纳入显示
                             */
                            for (int i = 0; i < list.length; i++) {
                                // Only courses whose status equals the activated label are kept,
                                // so a page can add fewer than mPageSize rows.
                                if (list[i].getStatus().equals("已激活")) {
                                    mData.add(list[i]);
                                }
                            }
                        } else {
                            mPage = page - 1;
                        }
                        // Built on the first successful reply and reused afterwards; it takes
                        // mBinder and mActivity as they are at that moment.
                        if (adapter == null) {
                            adapter = new DownloadAdapter(DownloadActivity.this, mData, mBinder, mActivity);
                            mXListView.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // On an HTTP error, moves the page back and shows the status message.
                        mPage = page - 1;
                        Global.showToast(DownloadActivity.this, response.message());
                    }
                }

                @Override
                public void onFailure(Call<CourseResult> call, Throwable t) {
                    mXListView.stopLoadMore();
                    mXListView.stopRefresh();
                    // A network failure only moves the page back and logs it; the user sees no
                    // message.
                    mPage = page - 1;
                    Log.e(TAG, String.valueOf(t.getMessage()));
                }
            });
        } else {
            mXListView.stopLoadMore();
            mXListView.stopRefresh();
            Global.showToast(this, "请先登录！");
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Refresh restarts at page 1 and empties the list before fetching, so the first page is
        // not appended to old rows. The adapter exists only after the first successful response.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 covers both permission requests made here, and only the first entry of
        // grantResults is checked.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "权限够了,逻辑");
                } else {
                    Toast.makeText(this, "权限不够，请开启权限", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For BACK, super is not called, so the task goes to the background instead of the
            // usual back handling.
            moveTaskToBack(true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 请求存储读写权限，只申请尚未授予的权限
     */
    public void permissionRequestREAD_EXTERNAL_STORAGE() {
        // Runtime permission checks exist only from Android 6.0 (API 23); on older versions
        // permissions are granted at install, so nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int REQUERST_PERMISSION_SIZE = 2;
            int resultCodes[] = new int[REQUERST_PERMISSION_SIZE];

            String requestPermissionList[] = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };

            for (int i = 0; i < REQUERST_PERMISSION_SIZE; i++) {
                resultCodes[i] = ContextCompat.checkSelfPermission(this, requestPermissionList[i]);
            }
            // Denied permissions are counted first so the request array can be sized exactly. For
            // example, READ granted and WRITE denied gives notGrant 1 and a list holding only
            // WRITE.
            int notGrant = 0;

            for (int i = 0; i < REQUERST_PERMISSION_SIZE; i++) {
                if (resultCodes[i] != PackageManager.PERMISSION_GRANTED) {

                    notGrant++;
                }
            }

            String acquirePermissionList[] = new String[notGrant];
            int arrayIndex = 0;
            for (int i = 0; i < REQUERST_PERMISSION_SIZE; i++) {
                if (resultCodes[i] != PackageManager.PERMISSION_GRANTED) {
                    acquirePermissionList[arrayIndex] = requestPermissionList[i];
                    arrayIndex++;
                }
            }

            // No request is made when both permissions are already granted.
            if (notGrant > 0) {
                requestPermissions(acquirePermissionList, 1);
            }
        }
    }

}
