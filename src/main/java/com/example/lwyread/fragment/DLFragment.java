/*
 * Runs the download screen for one course package, where a single button downloads, pauses,
 * resumes or updates the package and the finished archive is unzipped. onStart decides whether the
 * button may act. onResume fetches the web details, then initView rebuilds state from the stored
 * DLInfo row. ProgressDownloader calls back into onDLPrepare, onDLUpdate, onDLPause and
 * onDLResume, which keep mState, the progress views and the DLInfo row in step. ZipUtil reports
 * back through the unzip callbacks. mState is the shared switch that onClick reads to pick the
 * next action.
 */
package com.example.lwyread.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.lwyread.Global;
import com.example.lwyread.Interface.ZipListener;
import com.example.lwyread.R;
import com.example.lwyread.bean.CourseDetailList;
import com.example.lwyread.bean.Permission;
import com.example.lwyread.bean.SimpleResult;
import com.example.lwyread.db.DBHelper;
import com.example.lwyread.db.DLInfo;
import com.example.lwyread.db.DLInfoDao;
import com.example.lwyread.util.ProgressDownloader;
import com.example.lwyread.util.ProgressResponseBody;
import com.example.lwyread.util.SysConfig;
import com.example.lwyread.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class DLFragment extends Fragment implements ProgressResponseBody.ProgressListener, View.OnClickListener, ZipListener {

    private static final String TAG = "DLFragment";
    /**
     * Course id from the arguments, set in initFromWeb; it is also the primary key of the DLInfo
     * row and the id sent to the server.
     */
    private int mId;
    /**
     * Bytes already on disk when the current download run began; onDLUpdate adds it to the
     * downloader's count to get the absolute position.
     */
    private long mHasLength = 0;
    /**
     * Total package length in bytes; 0 means not known yet, and onDLPrepare stores a length only
     * while this is still 0.
     */
    private long mTotal;
    /**
     * Absolute downloaded position, mirrored into mInfo's curPos, which reaches the database on
     * pause, on prepare or when the download finishes.
     */
    private long mCurPos;

    // 下载路径
    private String mDownloadFolder = SysConfig.Home + "/Downloads/";

    // 数据库相关
    private DBHelper mHelper;
    private DLInfoDao mDLInfoDao;
    /**
     * In-memory copy of this course's DLInfo row. curPos 0 with totalLength 0 means never
     * downloaded, curPos 0 with a non-zero length means a finished download, and anything else is
     * a partial one.
     */
    private DLInfo mInfo;
    /**
     * Action the next button click takes, one of the State values; it stays NEW until initView
     * reads the row.
     */
    private int mState = State.NEW;
    /**
     * Start time of the latest startDL; null before the first one.
     */
    private Date mDate;

    /**
     * Created afresh in each startDL; it stays null until the first one, which is what onPause
     * checks.
     */
    private ProgressDownloader mDownloader;
    /**
     * Local archive file, named after the last path segment of mUrl, inside the download folder.
     */
    private File mFromFile;
    private String mUrl;
    private String mCourseName;
    /**
     * Course id string from the arguments; it names the subfolder the archive is unzipped into.
     */
    private String mCID;
    private String mCourseFolder;

    @BindView(R.id.tv_dl_name)
    TextView mDlName;

    @BindView(R.id.tv_dl_size)
    TextView mDlSize;

    @BindView(R.id.tv_dl_localVersion)
    TextView mDlLocalVersion;

    @BindView(R.id.tv_dl_webVersion)
    TextView mDlWebVersion;

    @BindView(R.id.tv_dl_rate)
    TextView mDlRate;

    @BindView(R.id.btn_dl_pause)
    Button mBtnDlPause;

    @BindView(R.id.pb_dl_progress)
    ProgressBar mDlProgress;
    AlertDialog.Builder builder;

    /**
     * Button modes: NEW and STARTABLE start or continue a download, PAUSEABLE pauses a running
     * one, and UPDATABLE downloads again from zero after a finished one.
     */
    class State {
        public static final int NEW = 0;
        public static final int STARTABLE = 1;
        public static final int PAUSEABLE = 2;
        public static final int UPDATABLE = 3;
    }

    private AlertDialog mDialog;
    private Context mContext;
    /**
     * When true, onStart enables the button without asking the server for permission.
     */
    private boolean mFree;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_dl, null);
        ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        // The arguments must hold url, name and cidStr; a missing key returns null, and toString
        // then throws.
        mUrl = bundle.get("url").toString();
        mCourseName = bundle.get("name").toString();
        mCID = bundle.get("cidStr").toString();
        mFree = bundle.getBoolean("free");

        mContext = getContext();

        mCourseFolder = mDownloadFolder;
        File folder = new File(mCourseFolder);
        if (!folder.exists())
            folder.mkdirs();
        // Example: a url ending in /pkg/c12.zip gives the file c12.zip in the download folder; a
        // url with no slash is kept whole, since lastIndexOf returns -1.
        mFromFile = new File(folder.getPath() + File.separator + mUrl.substring(mUrl.lastIndexOf
                ("/") + 1, mUrl.length()));
        // init runs before getInstance, which hands out the helper whose DAO stores the DLInfo
        // rows.
        DBHelper.init(getContext());
        mHelper = DBHelper.getInstance();
        mDLInfoDao = mHelper.getDLInfoDao();
        return view;
    }

    /**
     * initView is called only after the reply, whether it succeeds or fails, so its version
     * comparison sees the web version just written and the stored state is still rebuilt offline.
     */
    private void initFromWeb() {
        mId = getArguments().getInt("id");
        Call<CourseDetailList> call = Global.getHttpService().getCourseDetailList(mId);
        call.enqueue(new Callback<CourseDetailList>() {
            @Override
            public void onResponse(Call<CourseDetailList> call, Response<CourseDetailList> response) {
                if (response.isSuccessful()) {
                    CourseDetailList courseDetailList = response.body();
                    if (courseDetailList.getCode() == 0) {
                        // Items are read by position: index 0 is the name, 1 the size and 2 the
                        // web version; fewer than three items would throw.
                        CourseDetailList.ListItem[] items = courseDetailList.getData();
                        mDlName.setText(items[0].getValue());
                        mDlSize.setText(items[1].getValue());
                        mDlWebVersion.setText(items[2].getValue());
                    }
                }
                // Runs for any HTTP reply; after an unsuccessful one or a non-zero code, the
                // labels keep their previous text.
                initView();
            }

            @Override
            public void onFailure(Call<CourseDetailList> call, Throwable t) {
                initView();
            }
        });
    }

    /**
     * Loads the row for mId and derives mState, the progress and the button text from it,
     * inserting a fresh row when none exists.
     */
    private void initView() {
        mInfo = mDLInfoDao.load((long) mId);
        if (mInfo == null) {
            mState = State.NEW;
            mCurPos = 0;
            mDlRate.setText("0%");
            mDlProgress.setProgress(0);
            mBtnDlPause.setText("开始下载");
            mDlLocalVersion.setText("0.0");
            // A new row starts with curPos 0 and totalLength 0, the pair later read as never
            // downloaded, and with version 0.0 taken from the label.
            mInfo = new DLInfo();
            mInfo.setId((long) mId);
            mInfo.setPkgUrl(mUrl);
            mInfo.setPkgName(mCourseName);
            mInfo.setStartTime(mDate);
            mInfo.setPkgVersion(mDlLocalVersion.getText().toString());
            mInfo.setCurPos(0L);
            mInfo.setTotalLength(0L);
            mDLInfoDao.insert(mInfo);
            mTotal = 0;
            mHasLength = 0L;
        } else {
            mCurPos = mHasLength = mInfo.getCurPos();
            mTotal = mInfo.getTotalLength();
            double percent;
            // Both values are zero: nothing has been downloaded yet, so the download starts from
            // the beginning.
            if (mHasLength == 0 && mInfo.getTotalLength() == 0) {
                mBtnDlPause.setText("开始下载");
                percent = mHasLength * 100.0 / ((mTotal == 0 ? 1 : mTotal));
                mState = State.STARTABLE;
            } else if (mHasLength == 0 && mInfo.getTotalLength() != 0) {
                // isNeedUpdate returns -1 for a lower web version or for mismatched formats; no
                // case matches -1, so the button text is left unchanged.
                switch (isNeedUpdate(mInfo.getPkgVersion(), mDlWebVersion.getText().toString())) {
                    case 1:
                        mBtnDlPause.setText("更新");
                        break;
                    case 0:
                        mBtnDlPause.setText("重新下载");
                        break;
                }
                percent = 100;
                mState = State.UPDATABLE;
            } else {
                // Partial download that continues from the stored position; example: curPos 512 of
                // 2048 shows 25.00%.
                mState = State.STARTABLE;
                mBtnDlPause.setText("继续下载");
                percent = mHasLength * 100.0 / ((mTotal == 0 ? 1 : mTotal));
            }
            mDlRate.setText(String.format("%.2f", percent) + "%");
            mDlProgress.setProgress((int) percent);
            mDlLocalVersion.setText(mInfo.getPkgVersion());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Free courses get the real click handler at once; other courses need a logged-in user and
        // a permission reply with code 0.
        if (mFree) {
            onChecked(0);
        } else {
            SharedPreferences sp = Global.getmIniUser(getContext());
            int userId = sp.getInt("Id", -1);
            // A missing Id in the stored user preferences reads as -1, so no listener is set here.
            if (userId < 0) {
                Global.showToast(mContext, "未登录!");
            } else {
                doCheck(userId, getArguments().getInt("id"), sp.getString("Token", ""));
            }
        }
    }

    // -1:error 0: not need 1: need
    private int isNeedUpdate(String local, String web) {
        // Parts are compared as integers from left to right, stopping at the first difference.
        // Example: 1.2 against 1.10 differs at 2 and 10, and 2<10 gives 1. 2.0 against 1.9 gives
        // -1. 1.2 against 1.2.0 gives -1 from the length check. A non-numeric part makes parseInt
        // throw.
        String[] localArray = local.split("\\.");
        String[] webArray = web.split("\\.");
        if (localArray.length != webArray.length)
            return -1;
        // Identical strings return 0 before any parsing.
        if (local.equals(web)) return 0;
        boolean needUpdate = true;
        for (int i = 0; i < localArray.length; ++i) {
            if (Integer.parseInt(localArray[i]) != Integer.parseInt(webArray[i])) {
                needUpdate = Integer.parseInt(localArray[i]) < Integer.parseInt(webArray[i]);
                break;
            }
        }
        // Unequal strings whose parts parse to equal numbers, such as 1.02 and 1.2, leave
        // needUpdate true and return 1.
        if (needUpdate) {
            return 1;
        } else return -1;
    }

    /**
     * Starts a download run from mHasLength and reports the download to the server; the caller
     * sets the button text.
     */
    private void startDL() {
        mDate = new Date();
        // A new download or an update truncates the local file so writing starts from offset 0; a
        // continued download keeps the partial file for download(mHasLength) to continue from.
        if (mState == State.UPDATABLE || mState == State.NEW) {
            if (mFromFile.exists())
                mFromFile.delete();
            try {
                // A failed create is only logged; the download still starts.
                mFromFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mDownloader = new ProgressDownloader(mUrl, mFromFile, this);
        mDownloader.resume();
        mInfo.setStartTime(mDate);
        mDownloader.download(mHasLength);
        // The download-counter call only logs its outcome and never changes the UI.
        Call<SimpleResult> call = Global.getHttpService().doAddDownloadTime(mId);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                if (response.isSuccessful()) {
                    SimpleResult result = response.body();
                    if (result.getCode() != 0) {
                        Log.e(TAG, result.getError().toString());
                    }
                } else {
                    Log.e(TAG, response.message().toString());
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                Log.e(TAG, t.toString());
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a downloader that has been started is paused; onResume then re-runs initFromWeb,
        // which rebuilds mState from the database.
        if (mDownloader != null) {
            mDownloader.pause();
            mState = State.STARTABLE;
            mBtnDlPause.setText("继续下载");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the server details and the stored state each time the fragment becomes visible
        // again.
        initFromWeb();
    }

    @Override
    public void onClick(View v) {
        // NEW and STARTABLE leave mState alone here; onDLPrepare switches it to PAUSEABLE.
        switch (mState) {
            case State.NEW:
            case State.STARTABLE:
                startDL();
                mBtnDlPause.setText("暂停下载");
                break;
            case State.PAUSEABLE:
                mDownloader.pause();
                mState = State.STARTABLE;
                mBtnDlPause.setText("继续下载");
                break;
            case State.UPDATABLE:
                // Resetting both positions makes a finished package download again from byte 0.
                mHasLength = 0;
                mCurPos = 0;
                startDL();
                mState = State.PAUSEABLE;
                mBtnDlPause.setText("暂停下载");
                break;
        }
    }

    @Override
    public void onDLPrepare(long totalLength) {
        // The length is stored only while mTotal is 0, so later runs keep the first total.
        if (mTotal == 0) {
            mInfo.setTotalLength(totalLength);
            mTotal = totalLength;
            mDLInfoDao.update(mInfo);
        }
        mState = State.PAUSEABLE;
    }

    @Override
    public void onDLUpdate(final long cur, boolean isFinished) {
        // Each update is moved to the main thread through an empty Observable whose completion
        // runs the action there.
        if (!isFinished) {
            Observable.empty()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            // cur counts from the start of this run, so mHasLength is added to it.
                            // Example: mHasLength 1000, cur 500 and mTotal 3000 give mCurPos 1500,
                            // 50 on the bar and 50.00%.
                            mCurPos = cur + mHasLength;
                            mDlProgress.setProgress((int) (mCurPos * 100 / mTotal));
                            mDlRate.setText(String.format("%.2f",
                                    100f * mCurPos / (mTotal == 0 ? 1 : mTotal)) + "%");
                            // Only the in-memory row changes here; it reaches the database on
                            // pause or when the download finishes.
                            mInfo.setCurPos(mCurPos);
                        }
                    }).subscribe();
        } else {
            Observable.empty().observeOn(AndroidSchedulers.mainThread())
                    .doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            // 在主线程上设置：点击“更新”在startDL之后才设为暂停，很快下完时不能盖过这里
                            mState = State.UPDATABLE;
                            // Resetting curPos to 0 while totalLength stays set is the finished
                            // marker that initView reads back.
                            mInfo.setCurPos(0L);
                            mDLInfoDao.update(mInfo);
                            mDlProgress.setProgress(100);
                            mDlRate.setText("100.00%");
                            mBtnDlPause.setText("更新");
                        }
                    }).subscribe();
            // Unzips into the download folder plus mCID, with this fragment as the ZipUtil
            // listener; an IOException goes straight to onUnzipFinished with -1.
            ZipUtil zip = new ZipUtil(this, false);
            try {
                zip.upZipFile(mFromFile, mDownloadFolder + mCID + File.separator);
            } catch (IOException e) {
                Log.e(TAG, e.toString());
                onUnzipFinished(-1, "压缩文件已损坏!");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDLPause() {
        // Persists the last curPos set by onDLUpdate, so a later initView continues from it, and
        // lets the screen turn off again.
        mDLInfoDao.update(mInfo);
        mState = State.STARTABLE;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDLResume() {
        // Reloads the row so that mHasLength starts from the saved position, and keeps the screen
        // on while downloading.
        mInfo = mDLInfoDao.load((long) mId);
        mCurPos = mHasLength = mInfo.getCurPos();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * Maps the permission reply to onChecked codes: 0 for code 0, -1 for any other code, -999 for
     * an unsuccessful HTTP reply; a network failure calls nothing.
     */
    public void doCheck(int uid, int cid, String key) {
        Call<Permission> call = Global.getHttpService().checkPermission(uid, cid, key);
        call.enqueue(new Callback<Permission>() {
            @Override
            public void onResponse(Call<Permission> call, Response<Permission> response) {
                if (response.isSuccessful()) {
                    Permission permission = response.body();
                    if (permission.getCode() == 0) {
                        onChecked(0);
                    } else {
                        onChecked(-1);
                    }
                } else {
                    onChecked(-999);
                }
            }

            @Override
            public void onFailure(Call<Permission> call, Throwable t) {

            }
        });
    }

    /**
     * Only 0 wires the button to onClick; any other code makes the button show a buy-first toast
     * instead.
     */
    public void onChecked(int res) {
        if (res == 0) {
            mBtnDlPause.setOnClickListener(this);
        } else {
            mBtnDlPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Global.showToast(getContext(), "请先购买课件！");
                }
            });
        }
    }

    @Override
    public void onUnzipStart() {
        Looper.prepare();
        // The non-cancelable dialog is built on the UI thread and stays until onUnzipFinished
        // cancels it.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder = new AlertDialog.Builder(getContext());
                builder.setTitle("解压中...请稍后");//提示框标题
                builder.setCancelable(false);
                mDialog = builder.create();
                mDialog.show();
            }
        });
    }

    @Override
    public void onUnzipFinished(final int result, final String msg) {
        Log.e(TAG, "onFinished");
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog.cancel();
                // Only a non-negative result records the web version as installed, in both the
                // label and the stored row.
                if (result >= 0) {
                    mDlLocalVersion.setText(mDlWebVersion.getText().toString());
                    mInfo.setPkgVersion(mDlWebVersion.getText().toString());
                    mDLInfoDao.update(mInfo);
                }
                Global.showToast(getContext(), msg);
            }
        });
        // The broadcast and finish run right after the runnable is handed to the UI thread,
        // whatever the result, so this screen closes even when unzipping failed.
        getContext().sendBroadcast(new Intent("com.example.lwyread.minlanguage.courselist"));
        getActivity().finish();
    }
}
