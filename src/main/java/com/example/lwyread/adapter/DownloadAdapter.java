/*
 * A list adapter for a course download screen, in which each row shows one course and a button
 * whose label and action follow a per-row state kept in a WordHolder. Binding a row makes its
 * holder load or create the course's download record in the database, and for a finished course it
 * may ask the server for a patch size so it can offer an update. A click hands the holder to the
 * bound download service, which reports back through the holder's progress listener. A finished
 * download is unzipped; the zip listener then saves the new version and broadcasts a course-list
 * refresh. One download runs at a time, tracked by the application's downloading flag together
 * with currentHolder.
 */
package com.example.lwyread.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.lwyread.Global;
import com.example.lwyread.Interface.IHttpService;
import com.example.lwyread.Interface.ZipListener;
import com.example.lwyread.MyApplication;
import com.example.lwyread.R;
import com.example.lwyread.activity.DownloadActivity;
import com.example.lwyread.bean.CourseResult;
import com.example.lwyread.db.DBHelper;
import com.example.lwyread.db.DLInfoDaoNew;
import com.example.lwyread.db.DLInfoNew;
import com.example.lwyread.service.DownloadService;
import com.example.lwyread.util.ProgressDownloader;
import com.example.lwyread.util.ProgressResponseBody;
import com.example.lwyread.util.SysConfig;
import com.example.lwyread.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class DownloadAdapter extends BaseAdapter {
    private static final String TAG = "DownloadAdapter";

    private Context mContext;
    private List<CourseResult.CourseItem> mData;
    private LayoutInflater mLayoutInflater;
    /**
     * Service binder that receives a WordHolder to start its download; the service reports
     * progress through that holder's mListener.
     */
    private DownloadService.DownloadBinder mBinder;
    //私有的dialog，可以动态切换是否显示
    private AlertDialog mDialog;
    private DownloadActivity mActivity;
    private DBHelper mHelper;
    private DLInfoDaoNew mDLInfoDao;

    /**
     * Shared by all rows, and each WordHolder constructor replaces it. Its finish callback works
     * through currentHolder, so the row it updates does not depend on which instance is stored
     * here.
     */
    private ZipListener mZipListener;
    /**
     * Holder of the row whose download was most recently started or completed. Together with
     * app.isDownloading(), it tells getView which row view must not be reused for another course.
     */
    private WordHolder currentHolder;

    MyApplication app;

    public DownloadAdapter(Context context, List<CourseResult.CourseItem> data,
                           DownloadService.DownloadBinder binder, DownloadActivity activity) {
        mContext = context;
        mActivity = activity;
        mData = data;
        mBinder = binder;
        mLayoutInflater = LayoutInflater.from(mContext);
        //使用Dao操作数据库
        DBHelper.init(context);
        mHelper = DBHelper.getInstance();
        mDLInfoDao = mHelper.getmDLInfoDaoNew();
        // The downloading flag lives on the application object, so every adapter instance and row
        // sees the same single-download lock.
        app = (MyApplication) mActivity.getApplication();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id; course ids are kept in the holders instead.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        //正在下载的holder只留给它自己的课程，其他课程另建一行
        if (view == null || app.isDownloading() && view.getTag() == currentHolder
                && currentHolder.mId != mData.get(i).getId()) {
            // A fresh row is inflated when nothing is recycled, or when the recycled view carries
            // the active download's holder for a different course id (&& binds tighter than ||).
            // For example, if course 7 is downloading and its view is offered for course 12,
            // course 12 gets a new view, so course 7's progress callbacks keep drawing on their
            // own widgets.
            view = mLayoutInflater.inflate(R.layout.item_download_manage,
                    viewGroup, false);
            WordHolder holder = new WordHolder();
            holder.mName = (TextView) view.findViewById(R.id.tv_course_title);
            holder.mSize = (TextView) view.findViewById(R.id.tv_course_size);
            holder.mPicture = (ImageView) view.findViewById(R.id.iv_course_thumb);
            holder.mDownloadBtn = (Button) view.findViewById(R.id.btn_download_start);
            holder.mDlProgress = (ProgressBar) view.findViewById(R.id.pb_progress_download);
            view.setTag(holder);
        }
        CourseResult.CourseItem item = mData.get(i);
        WordHolder holder = (WordHolder) view.getTag();
        // The active holder is not reinitialised while downloading, so its in-memory progress and
        // state are not overwritten from the database record.
        if (!app.isDownloading() || holder != currentHolder) {
            holder.initDownloadInfo(item);
        }

        holder.mName.setText(item.getName());
        holder.mPicture.setVisibility(View.VISIBLE);
        Global.showAsynImage(mContext, "http://203.0.113.10:8080/MinLanWeb/upload_img/" +
                item.getImg(), holder.mPicture);

        // The shared click listener reads the holder and the list position back from these two
        // tags.
        holder.mDownloadBtn.setTag(R.id.tag_first, holder);
        holder.mDownloadBtn.setTag(R.id.tag_second, i);

        return view;
    }

    /**
     * Row states: NEW means the record has just been created, STARTABLE means the download can
     * start or resume, PAUSEABLE means it is running, and UPDATABLE means a patch is offered or a
     * download has just completed.
     */
    public class State {
        public static final int NEW = 0;
        public static final int STARTABLE = 1;
        public static final int PAUSEABLE = 2;
        public static final int UPDATABLE = 3;
    }

    /**
     * View holder and per-course download controller in one: it owns the row's widgets, the
     * database record mInfo, resume offsets and the listeners the download service and unzipper
     * call back on.
     */
    public class WordHolder {
        //用于表示这个holder的状态，是新建、暂停还是下载中
        public int mState = State.NEW;
        // 文件路径
        private String mDownloadFolder = SysConfig.Home + "/Downloads/";
        //课程文件夹
        public String mCourseFolder;
        public String mUrl;
        ImageView mPicture;
        TextView mName;
        TextView mSize;
        Button mDownloadBtn;
        ProgressBar mDlProgress;
        /**
         * Local package file, named from the download URL by getSourceFileName.
         */
        public File mFromFile;
        // 下载器,用于控制，暂停的下载
        public  ProgressDownloader mDownloader;
        //已下载长度，用于断点续传
        public long mHasLength = 0;
        //总长度
        public long mTotal;
        MyOnClickListener myOnClickListener;
        public ProgressResponseBody.ProgressListener mListener;
        /**
         * Absolute byte position: bytes received in the current session plus mHasLength.
         */
        public long mCurPos;

        private String mCID;
        //服务器上的版本，解压完成后写入数据库
        private String mDlWebVersion;

        private String mCourseName;

        public String size;

        /**
         * Database record for this course, keyed by the course id.
         */
        private DLInfoNew mInfo;
        public int mId;
        private Date mDate;

        /**
         * Each holder gets its own click and progress listeners, but replaces the adapter-wide zip
         * listener.
         */
        public WordHolder() {
            mZipListener = new MyZipListener();
            myOnClickListener = new MyOnClickListener();
            mListener = new MyProgressListener();
        }

        /**
         * Chooses the row's state from the stored record: there is no record (new course), curPos
         * 0 with total 0 (never started), curPos 0 with a nonzero total (completed, because
         * completion resets curPos but keeps the total), or anything else (partially downloaded).
         */
        private void initDownloadInfo(final CourseResult.CourseItem item) {
            mDownloadBtn.setVisibility(View.VISIBLE);
            mDlProgress.setVisibility(View.VISIBLE);
            mDlWebVersion = item.getVersion();
            mCID = item.getCid();
            mDownloadBtn.setOnClickListener(myOnClickListener);

            //初始化时，判断是否已经下载或者是正在下载，
            mCourseFolder = mDownloadFolder;
            // Package files for every course go into the same download folder; unzipped content
            // goes into a per-course subfolder.
            File file = new File(mCourseFolder);
            if (!file.exists()) {
                file.mkdirs();
            }

            size = item.getSize();
            mId = item.getId();
            // A null result means this course has never been seen, so a record is created below.
            mInfo = mDLInfoDao.load((long) item.getId());
            //新文件
            if (mInfo == null) {
                // An empty oldVersion asks for the full package of the server version.
                mUrl = "http://203.0.113.10:8080/MinLanApp/course/download?cid="
                        +item.getCid() +"&oldVersion=&newVersion=" + mDlWebVersion;
                // For cid A and version 1.2 the query yields the file name A-1.2.lwyr.
                mFromFile = new File(file, getSourceFileName(mUrl));
                mState = State.NEW;
                mCurPos = 0;
                mSize.setText(size);
                mDlProgress.setVisibility(View.INVISIBLE);
                mDownloadBtn.setText("下载");

                //新建info并插入数据库
                mInfo = new DLInfoNew();
                mInfo.setId((long) item.getId());
                mInfo.setPkgUrl(mUrl);
                mInfo.setPkgName(item.getName());
                mInfo.setStartTime(mDate = new Date());
                mInfo.setPkgVersion(item.getVersion());
                mInfo.setCurPos(0L);
                mInfo.setTotalLength(0L);
                mInfo.setPkgSize(size);
                // Because the record is inserted at once, the next binding of this course takes
                // the existing-record branch and shows STARTABLE.
                mDLInfoDao.insert(mInfo);
                mTotal = 0;
                mHasLength = 0;
            }
            //数据库中已有记录
            else {

                mCurPos = mHasLength = mInfo.getCurPos();
                mTotal = mInfo.getTotalLength();
                mUrl = mInfo.getPkgUrl();
                mFromFile = new File(file, getSourceFileName(mUrl));
                double progress;
                //已有记录但尚未开始下载
                if (mHasLength == 0 && mInfo.getTotalLength() == 0 ) {
                    mDlProgress.setVisibility(View.GONE);
                    mDownloadBtn.setText("下载");
                    mState = State.STARTABLE;
                    // Both values are zero here, so progress is 0; the divisor guard avoids
                    // dividing by zero.
                    progress = mHasLength * 100.0 / (mTotal == 0 ? 1 : mTotal);
                }
                //已下载完成，检查是否有更新
                else if(mHasLength == 0 && mInfo.getTotalLength() != 0){

                    //获得不同版本里面的增量包大小
                    int needUpdate = isNeedUpdate(mInfo.getPkgVersion(),
                            item.getVersion());
                    // isNeedUpdate returns 1 when the server version is newer, 0 when it is equal,
                    // and -1 otherwise.
                    if(needUpdate == 1) {
                        // The scalars converter makes the response body a plain String such as a
                        // size label.
                        Retrofit retrofit = new Retrofit.Builder()
                                .addConverterFactory(ScalarsConverterFactory.create())
                                .baseUrl("http://203.0.113.10:8080/MinLanApp/")
                                .build();
                        // The call is asynchronous; Retrofit on Android delivers these callbacks
                        // on the main thread, which is why widgets are changed directly inside
                        // them.
                        retrofit.create(IHttpService.class).getPatchSize(item.getCid(), mInfo.getPkgVersion(),
                                item.getVersion()).enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                if (response.isSuccessful()) {
                                    String size = response.body();
                                    // A size of "0M" means no patch is offered, so the record is
                                    // reset to a full download of the new version and the row
                                    // becomes NEW.
                                    if (size.equals("0M")) {
                                        mUrl = "http://203.0.113.10:8080/MinLanApp/course/download?cid="
                                                + item.getCid() + "&oldVersion=&newVersion=" + mDlWebVersion;
                                        mFromFile = new File(file, getSourceFileName(mUrl));
                                        mState = State.NEW;
                                        mCurPos = 0;
                                        mSize.setText(WordHolder.this.size);
                                        mDownloadBtn.setText("下载");
                                        mInfo.setCurPos(0L);
                                        mInfo.setTotalLength(0L);
                                        mInfo.setPkgSize(WordHolder.this.size);
                                        mInfo.setPkgUrl(mUrl);
                                        mInfo.setPkgVersion(mDlWebVersion);
                                        mDLInfoDao.update(mInfo);
                                    } else {
                                        // Otherwise a patch from the stored version to the server
                                        // version is requested; cid A from 1.2 to 1.3 gives the
                                        // file name A-1.3-1.2.lwyr.
                                        mUrl = "http://203.0.113.10:8080/MinLanApp/course/download?cid="
                                                + item.getCid() + "&oldVersion=" + mInfo.getPkgVersion()
                                                + "&newVersion=" + mDlWebVersion;
                                        mFromFile = new File(file, getSourceFileName(mUrl));
                                        mInfo.setPkgUrl(mUrl);
                                        mDLInfoDao.update(mInfo);
                                        //文件未被更新，下载的是增量包

                                        mDownloadBtn.setText("更新");
                                        WordHolder.this.size = size;
                                        mInfo.setPkgSize(size);
                                        mDLInfoDao.update(mInfo);
                                        mSize.setText(size);
                                        // Clicking in this state clears the resume offsets before
                                        // starting, since a patch downloads from byte zero.
                                        mState = State.UPDATABLE;
                                    }
                                } else {
                                    Global.showToast(mActivity,"DownloadAdapter" + response.message().toString());
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                Log.e(TAG,t.toString());
                            }
                        });
                    }else if(needUpdate == 0){
                        // When the versions are equal the course is current, so the button is
                        // hidden.
                        mDownloadBtn.setVisibility(View.GONE);
                    }

                    // Progress is set to 100 so the label below shows only the size; the server
                    // callback may later replace the text.
                    mDlProgress.setVisibility(View.GONE);
                    progress = 100;

                }
                //正常的未下载完
                else {
                    // Partial download: clicking resumes from mHasLength.
                    mState = State.STARTABLE;
                    mDownloadBtn.setText("继续");
                    // The size label comes from the record, which may hold a patch size rather
                    // than the item's full size.
                    size = mInfo.getPkgSize();
                    // For example, 30 of 120 bytes gives 25.0, shown as "25.00%,共" followed by the
                    // size.
                    progress = mHasLength * 100.0 / (mTotal == 0 ? 1 : mTotal);
                }
                // A percentage appears only strictly between 0 and 100; at either end just the
                // size is shown.
                if (progress <= 0) {
                    mSize.setText(size);
                }
                else if(progress>=100){
                    mSize.setText(size);
                }
                else {
                    mDlProgress.setVisibility(View.VISIBLE);
                    mDlProgress.setProgress((int) progress);
                    mSize.setText(String.format("%.2f", progress) + "%,共" +
                            size);
                }
            }
        }

        class MyOnClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // The position tag set in getView finds this row's course in the adapter data.
                CourseResult.CourseItem item = mData.get((Integer) view.getTag(R.id.tag_second));
                String url = null;
                switch (mState) {
                    case State.NEW:
                    case State.STARTABLE:
                        // A second download is refused while the application flag is set.
                        if(app.isDownloading()) {
                            showDownloading();
                        }else {
                            url = "http://203.0.113.10:8080/MinLanApp/course/download?cid="
                                    + mCID + "&oldVersion=" + "&newVersion=" + mInfo.getPkgVersion();

                            // The state is not changed here; it becomes PAUSEABLE when the service
                            // calls onDLPrepare.
                            mBinder.startDownLoad((WordHolder) view.getTag(R.id.tag_first));
                            mDlProgress.setVisibility(View.VISIBLE);
                            mDownloadBtn.setText("暂停");
                            // Marking this holder as current and setting the flag blocks other
                            // rows and makes getView keep this row's view.
                            currentHolder = WordHolder.this;
                            app.setDownloading(true);
                            Log.e(TAG,url);
                        }
                        break;
                    case State.UPDATABLE:
                        if(app.isDownloading()) {
                            showDownloading();
                        }else {
                            // A patch download starts from zero, so the resume offsets from the
                            // earlier full download are cleared.
                            mHasLength = 0;
                            mCurPos = 0;
                            mDlProgress.setVisibility(View.VISIBLE);
                            mBinder.startDownLoad((WordHolder) view.getTag(R.id.tag_first));
                            mState = State.PAUSEABLE;
                            mDownloadBtn.setText("暂停");
                            currentHolder = WordHolder.this;
                            app.setDownloading(true);
                        }
                        break;
                    case State.PAUSEABLE:
                        // Pausing clears the application flag so another row may start.
                        mDownloader.pause();
                        mState = State.STARTABLE;
                        mDownloadBtn.setText("继续");
                        app.setDownloading(false);
                        break;
                }
            }
        }

        /**
         * Compares dot-separated numeric segments left to right. "1.2" against "1.10" gives 1 (2 <
         * 10), equal strings give 0, "2.0" against "1.9" gives -1, and a different segment count
         * such as "1.2" against "1.2.1" gives -1. A non-numeric segment makes Integer.parseInt
         * throw NumberFormatException.
         */
        private int isNeedUpdate(String oldVersion, String newVersion) {
            String[] oldString = oldVersion.split("\\.");
            String[] newString = newVersion.split("\\.");
            boolean needUpdate = true;
            if (oldString.length != newString.length) {
                return -1;
            }
            if(oldVersion.equals(newVersion)){
                return 0;
            }

            //按位比较，第一个不同的数决定新旧
            for (int i = 0; i < oldString.length; i++) {
                if (Integer.parseInt(oldString[i]) != Integer.parseInt(newString[i])) {
                    needUpdate = Integer.parseInt(oldString[i]) < Integer.parseInt(newString[i]);
                    break;
                }
            }
            if (needUpdate) {
                return 1;
            } else {
                return -1;
            }
        }

        class MyProgressListener implements ProgressResponseBody.ProgressListener {

            @Override
            public void onDLPrepare(long totalLength) {
                // The total is recorded only while it is still zero, so later calls for the same
                // record keep the first reported length.
                if(mTotal == 0) {
                    mInfo.setTotalLength(totalLength);
                    mTotal = totalLength;
                    mDLInfoDao.update(mInfo);
                }
                // This is where a started download becomes pausable.
                mState = State.PAUSEABLE;
            }

            @Override
            public void onDLUpdate(final long total, final boolean done) {
                //threadPool内无法对控件进行操作
                if (!done) {
                    // An empty Observable completes at once, so doOnCompleted runs the block on
                    // the main thread; this is how progress reaches the widgets.
                    Observable.empty().observeOn(AndroidSchedulers.mainThread()).
                            doOnCompleted(new Action0() {
                                @Override
                                public void call() {
                                    // total counts only this session's bytes. For example,
                                    // resuming at 40 bytes and receiving 20 more of 200 gives 60,
                                    // shown as 30%.
                                    mCurPos = total + mHasLength;
                                    mDlProgress.setProgress((int) (mCurPos * 100 / (mTotal == 0 ? 1 : mTotal)));
                                    mSize.setText(String.format("%.2f", (mCurPos * 100f) /
                                            (mTotal == 0 ? 1 : mTotal)) + "%,共" + size);
                                    // The position is kept in memory only; the database is written
                                    // on pause.
                                    mInfo.setCurPos(mCurPos);
                                }
                            })
                            .subscribe();
                } else {
                    Observable.empty().observeOn(AndroidSchedulers.mainThread()).
                            doOnCompleted(new Action0() {
                                @Override
                                public void call() {
                                    //在主线程上设置：点击“更新”在启动下载之后才设为暂停，很快下完时不能盖过这里
                                    mState=State.UPDATABLE;
                                    //下载完，修改旧文件数据库中的信息
                                    mInfo.setCurPos(0l);
                                    mDLInfoDao.update(mInfo);
                                    mDlProgress.setVisibility(View.GONE);
                                    mSize.setText(size);
                                    mDownloadBtn.setVisibility(View.GONE);
                                }
                            }).subscribe();
                    // The zip listener reads the finished row through currentHolder.
                    currentHolder = WordHolder.this;
                    //使用自己的zip
                    ZipUtil zipUtil = new ZipUtil(mZipListener, false);
                    try {
                        zipUtil.upZipFile(mFromFile, mDownloadFolder + mCID + File.separator);
                    } catch (IOException e) {
                        Log.e(TAG, e.toString());
                        e.printStackTrace();
                        // Reporting -1 sends the row through the failure path, which resets the
                        // record to "never started".
                        mZipListener.onUnzipFinished(-1, "解压失败");
                    }
                }
            }

            @Override
            public void onDLPause() {
                //暂停时才更新数据库,并修改Holder的内存信息
                mDLInfoDao.update(mInfo);
                mState = State.STARTABLE;
            }

            @Override
            public void onDLResume() {
                //继续时需要把holder的信息重载一遍
                mInfo = mDLInfoDao.load((long)mId);
                // Resume offsets are reread from the record saved on pause.
                mCurPos = mHasLength = mInfo.getCurPos();
            }
        }

        class MyZipListener implements ZipListener{
            AlertDialog.Builder builder;
            @Override
            public void onUnzipStart() {
                //回调在子线程上
                Log.e(TAG,"onzipstart");
                // Gives the calling worker thread a looper; Android throws if that thread already
                // has one.
                Looper.prepare();
                // The dialog is built on the UI thread and kept in mDialog so onUnzipFinished can
                // cancel it.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder = new AlertDialog.Builder(mContext);
                        builder.setTitle("解压中...请稍后");
                        //设置无法点击屏幕和回退键关闭自动消失
                        builder.setCancelable(false);
                        mDialog = builder.create();
                        mDialog.show();
                    }
                });
            }

            @Override
            public void onUnzipFinished(int result, String message) {
                Log.e(TAG,"onFinished");
                //解压完毕，更新数据库中的版本并通知课程列表

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Closes the progress dialog opened by onUnzipStart.
                        mDialog.cancel();
                        Log.e(TAG,"webVersion finished"+ currentHolder.mDlWebVersion);
                        if (result >= 0) {
                            // Storing the downloaded version makes the next binding compare equal
                            // versions and hide the button.
                            currentHolder.mInfo.setPkgVersion(currentHolder.mDlWebVersion);
                        } else {
                            //解压失败：记录回到未下载，按钮留给用户重新下载
                            currentHolder.mTotal = 0;
                            // A zero total with curPos already zero makes the next binding treat
                            // the course as never started.
                            currentHolder.mInfo.setTotalLength(0L);
                            currentHolder.mDownloadBtn.setText("下载");
                        }
                        Log.e(TAG,currentHolder.mInfo.toString());
                        // The record is saved in both the success and the failure case.
                        mDLInfoDao.update(currentHolder.mInfo);
                        currentHolder.mDownloadBtn.setVisibility(result >= 0 ? View.GONE : View.VISIBLE);
                        currentHolder.mDlProgress.setVisibility(View.GONE);
                        // Clearing the flag releases the single-download lock for other rows.
                        app.setDownloading(false);
                        Global.showToast(mContext,message);
                    }
                });
                // Sent right away from the calling thread, so it can arrive before the UI runnable
                // above has run.
                mContext.sendBroadcast(new Intent("com.example.lwyread.minlanguage.courselist"));
            }
        }

        /**
         * Informational dialog only; its OK button simply dismisses it.
         */
        private void showDownloading(){
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("下载管理");
            builder.setMessage("已经有任务正在下载，请下载完成后重试");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.show();
        }
    }

    /**
     * Builds the local file name from the query after the last '?' and expects the parameters in
     * the order cid, oldVersion, newVersion. With an empty oldVersion, "oldVersion=".split("=")
     * yields one element, so no old-version suffix is added: cid A with version 1.2 gives
     * A-1.2.lwyr, and from 1.2 to 1.3 gives A-1.3-1.2.lwyr.
     */
    private String getSourceFileName(String url){

        String [] params = url.substring(url.lastIndexOf("?")+1 ).split("&");
        String cid = params[0].split("=")[1];
        String name = cid + "-";
        String newVersion = params[2].split("=")[1];
        name = name + newVersion;
        String[] oldVersionParam = params[1].split("=");
        if(oldVersionParam.length == 2){
            String oldVersion = oldVersionParam[1];
            name = name + "-" + oldVersion;
        }
        name = name + ".lwyr";
        return name;
    }
}
