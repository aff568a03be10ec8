/*
 * Runs the online translation screen. The user gives Chinese or Lao input as typed text, as a
 * cropped gallery or camera image, or as a recorded voice clip. Automatic text translation is
 * posted to a web page shown in a WebView; paid manual requests go to an upload helper after the
 * user confirms. onClick reads two availability flags and a remaining count, which resetTransDate
 * refreshes from the server. setSourceMode swaps the visible input view through the mSourceMode
 * array, and onActivityResult either restores a query picked from the history list or passes crop
 * results to CropHelper.
 */
package com.example.lwyread.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lwyread.Global;
import com.example.lwyread.Interface.CropHandler;
import com.example.lwyread.Interface.PlayerListener;
import com.example.lwyread.MyApplication;
import com.example.lwyread.R;
import com.example.lwyread.activity.PayActivity;
import com.example.lwyread.activity.PushMessageListActivity;
import com.example.lwyread.activity.TransHistoryListActivity;
import com.example.lwyread.bean.TransDate;
import com.example.lwyread.db.DBHelper;
import com.example.lwyread.db.History;
import com.example.lwyread.db.HistoryDao;
import com.example.lwyread.service.GetMsgService;
import com.example.lwyread.util.BitmapUtil;
import com.example.lwyread.util.CropHelper;
import com.example.lwyread.util.CropParams;
import com.example.lwyread.util.MediaPlayerUtil;
import com.example.lwyread.util.NetWorkUtils;
import com.example.lwyread.util.UploadUtil;
import com.example.lwyread.util.badgeview.QBadgeView;
import com.example.lwyread.view.ClearableEditText;

import java.io.File;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


public class CSFragment extends Fragment implements View.OnClickListener, CropHandler, ClearableEditText.PostListener {
    /**
     * Tag used for this class's log lines, mainly in the crop callbacks.
     */
    public final static String TAG = "OnlineFragment";
    /**
     * Cached content view: later onCreateView calls return it, so initView runs only once and
     * typed text and images survive view recreation.
     */
    private View rootView;//缓存Fragment view
    /**
     * Checked and cleared in onResume, so setting it once opens the history list once.
     */
    public static boolean comfromPushMesg = false;
    /**
     * The only request code onActivityResult handles itself; every other code is treated as a crop
     * or camera result.
     */
    public static final int REQUEST_HISTORY = 65;
    private static final int REQUEST_MESSAGE = 66;
    /**
     * Matched in onRequestPermissionsResult to reopen the recorder or the photo chooser once
     * permission is granted.
     */
    public static final int REQUERST_PERMISSION_RECORD = 123;
    public static final int REQUERST_PERMISSION_STORAGE = 124;
    /**
     * User preferences holding "Id", "Token", "Name" and "TransDate"; an Id of -1 means nobody is
     * logged in.
     */
    SharedPreferences mIni;

    private TextView mCount;
    QBadgeView badgeView;
    private TextView mTitle;
    private TextView mTvHistory;
    private TextView mTvBuy;
    public ProgressDialog progressDialog;


    private ImageView mClear;//清空按钮
    private TextView mDoTrans;//执行翻译按钮
    private Button mTransClassify;//设置翻译方式 中译老 老译中
    private ImageView mRecord;//录音按钮
    private ImageView mTakePhoto;
    private ClearableEditText mTextSource;//输入翻译文字
    private ImageView mImageSource;
    private LinearLayout mVoiceSource;
    private LinearLayout mVoicePlayContainer;
    private ImageView mVoicePlay;
    private EditText mResult;//显示翻译结果
    private ImageView mResultVoice;

    private Button mToHuman;

    private WebView mWebView;

    /**
     * These values index mSourceMode; for manual uploads mode - 1 is sent as the type (text 0,
     * image 1, voice 2), and history entries map back by adding 1.
     */
    public static final int MODE_AUTO = 0;
    public static final int MODE_TEXT = 1;
    public static final int MODE_IMAGE = 2;
    public static final int MODE_VOICE = 3;
    public static final int MODE_JUST_PLAY = 4;
    /**
     * Current input kind; onClick's translate branch dispatches on it, and the photo, record and
     * crop paths change it.
     */
    private int curSourceMode = MODE_AUTO;
    /**
     * One view per mode; AUTO and TEXT share the text box, so five slots hold four distinct views.
     */
    View[] mSourceMode = new View[5];
    private VoiceFragment mVoiceFragment;
    /**
     * File sent with manual uploads: onPhotoCropped sets it for images and uploadVoicePre for
     * voice; text uploads pass whatever file was last set.
     */
    private File mTmpFile;
    //图片裁剪控制器
    private CropParams mCropParams;

    //消息服务
    private GetMsgService myService;
    /**
     * True between onServiceConnected and onServiceDisconnected.
     */
    private boolean mBound = false;
    /**
     * True while the current time is before the server's transdate (stored in seconds); set only
     * by resetTransDate.
     */
    private boolean availableAutoTrans = false;
    /**
     * True when the server reports a positive manual translation count; image, voice and plain
     * text translation all require it.
     */
    private boolean availableManualTrans = false;
    private int count = 0;//消息中心通知条数
    /**
     * Remaining manual translations, shown in the confirm dialog; updated only when the server
     * count is positive.
     */
    public int transCount;//剩余人工翻译次数

    /**
     * Keeps the service instance from the binder so this fragment can reach the message service
     * while bound.
     */
    ServiceConnection conn = new ServiceConnection() {//绑定消息service

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            GetMsgService.MyBinder binder = (GetMsgService.MyBinder) service;
            myService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBound = false;
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The toolbar views belong to the host activity and onPause hides them, so they are set up
        // again on every call, before the cached-view check.
        mIni = Global.getmIniUser(getContext());

        //初始化数据库连接
        DBHelper.init(getContext());

        mTitle = (TextView) getActivity().findViewById(R.id.tv_common_title);
        mTitle.setText(R.string.onlineFragmentTitle);
        mCount = (TextView) getActivity().findViewById(R.id.tv_common_count);
        mTvBuy = (TextView) getActivity().findViewById(R.id.tv_common_sth);
        mTvBuy.setVisibility(View.VISIBLE);
        mTvBuy.setBackgroundResource(R.drawable.buycar);
        mTvBuy.setOnClickListener(this);

        mTvHistory = (TextView) getActivity().findViewById(R.id.tv_common_sth_left);
        mTvHistory.setVisibility(View.VISIBLE);
        mTvHistory.setBackgroundResource(R.drawable.ic_toolbar_history);
        mTvHistory.setOnClickListener(this);

        // After the first inflation the cached view is returned, skipping initView and keeping the
        // input state.
        if (rootView != null)
            return rootView;

        // Inflated without a parent, so the container's layout params are not applied here.
        View fragment_view = inflater.inflate(R.layout.fragment_cs, null);
        if (fragment_view != null) {
            initView(fragment_view);
            rootView = fragment_view;
            return rootView;
        }
        // Fallback shown in red only when inflation returns null.
        TextView textview = new TextView(getContext());
        textview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textview.setText(R.string.error);
        textview.setTextColor(Color.RED);
        return textview;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        String action = "com.example.lwyread.minlanguage.broadcast";
        intentFilter.addAction(action);
        // The service receives the user id and token. BIND_AUTO_CREATE starts it if needed;
        // binding in onStart and unbinding in onStop keeps the pair balanced.
        Intent service = new Intent(getContext(), GetMsgService.class);
        service.putExtra("id", mIni.getInt("Id", -1));
        service.putExtra("token", mIni.getString("Token", ""));
        getContext().bindService(service, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        getContext().unbindService(conn);
    }

    //重新获取插值日期和翻译次数
    private void resetTransDate() {
        // Asynchronous Retrofit call; until the callback runs, onClick still sees the flags from
        // the previous response.
        Call<TransDate> call;
        call = Global.getHttpService().getLastTransDate(mIni.getInt("Id", -1));

        call.enqueue(new Callback<TransDate>() {
            @Override
            public void onResponse(Call<TransDate> call, Response<TransDate> response) {
                // An unsuccessful HTTP response changes nothing and shows nothing; only a body
                // code of 0 updates the stored date and the flags.
                if (response.isSuccessful()) {
                    TransDate transDate = response.body();
                    if (transDate.getCode() == 0) {//请求成功
                        SharedPreferences.Editor editor = mIni.edit();
                        editor.putLong("TransDate", transDate.getData().getTransdate());
                        editor.commit();
                        // The server date is in seconds and is scaled to milliseconds in long
                        // arithmetic; for example a transdate of 2000 is compared as 2,000,000 ms
                        // against currentTimeMillis.
                        if (System.currentTimeMillis() < transDate.getData().getTransdate() * 1000L) {
                            availableAutoTrans = true;
                        } else {
                            availableAutoTrans = false;
                        }
                        // A count of 0 leaves transCount at its old value but clears the flag, so
                        // the confirm dialog showing that count is not reached.
                        if (transDate.getData().getTansnum() > 0) {
                            transCount = transDate.getData().getTansnum();
                            availableManualTrans = true;
                        } else {
                            availableManualTrans = false;
                        }
                    } else {
                        Global.showToast(getContext(), "服务器错误");
                    }
                }
            }

            @Override
            public void onFailure(Call<TransDate> call, Throwable t) {
                Global.showToast(getContext(), t.getMessage());
            }
        });
    }

    @Override
    public void onResume() {
        // Undoes what onPause hid, so the buy and history buttons appear only while this fragment
        // is resumed.
        super.onResume();
        mTvBuy.setVisibility(View.VISIBLE);
        mTvBuy.setOnClickListener(this);
        mTvBuy.setBackgroundResource(R.drawable.buycar);
        mTvHistory.setVisibility(View.VISIBLE);
        if (count != 0) {
            mCount.setVisibility(View.VISIBLE);

        }
        // The flags are refreshed only when a network is present; offline they keep their last
        // values.
        if (NetWorkUtils.isNetworkConnected(getContext()))
            resetTransDate();
        // Opens the history list after a push-message tap, then clears the flag so the next resume
        // doesn't reopen it.
        if (comfromPushMesg) {
            startMyTransHistory();
            comfromPushMesg = false;
        }
    }

    @Override
    public void onPause() {
        // Hides the shared toolbar extras while another screen is in front.
        super.onPause();
        mTvBuy.setVisibility(View.GONE);
        mTvHistory.setVisibility(View.GONE);
        mCount.setVisibility(View.GONE);
    }

    /**
     * Looks up input, result and action views and registers this fragment as their click listener;
     * called once per inflated view.
     */
    private void initView(View fragmentView) {
        mRecord = (ImageView) fragmentView.findViewById(R.id.iv_online_record);//麦克风
        mRecord.setOnClickListener(this);
        mTakePhoto = (ImageView) fragmentView.findViewById(R.id.iv_online_takePhoto);//图片
        mTakePhoto.setOnClickListener(this);
        mClear = (ImageView) fragmentView.findViewById(R.id.iv_online_clear);//清除
        mClear.setOnClickListener(this);

        mDoTrans = (TextView) fragmentView.findViewById(R.id.btn_online_trans);//翻译
        mDoTrans.setOnClickListener(this);
        mTransClassify = (Button) fragmentView.findViewById(R.id.btn_online_mode);//中译老为例
        mTransClassify.setOnClickListener(this);

        mTextSource = (ClearableEditText) fragmentView.findViewById(R.id.edtTxt_online_source);
        // Both the input and the result box use the same bundled font, loaded from assets.
        mTextSource.setTypeface(Typeface.createFromAsset(MyApplication.getGlobalContext().getAssets(),
                "fonts/SaysetOT.ttf"));
        mImageSource = (ImageView) fragmentView.findViewById(R.id.iv_online_source);
        mVoiceSource = (LinearLayout) fragmentView.findViewById(R.id.voice_display_voice_layout);
        mVoicePlayContainer = (LinearLayout) fragmentView.findViewById(R.id.lnrlyt_online_justPlay);
        mVoicePlay = (ImageView) fragmentView.findViewById(R.id.iv_online_justPlay);

        // AUTO and TEXT both point to the text box, so either mode shows the same input view.
        mSourceMode[MODE_AUTO] = mTextSource;
        mSourceMode[MODE_TEXT] = mTextSource;
        mSourceMode[MODE_IMAGE] = mImageSource;
        mSourceMode[MODE_VOICE] = mVoiceSource;
        mSourceMode[MODE_JUST_PLAY] = mVoicePlayContainer;

        mResult = (EditText) fragmentView.findViewById(R.id.edtTxt_online_result);
        mResult.setTypeface(Typeface.createFromAsset(MyApplication.getGlobalContext().getAssets(),
                "fonts/SaysetOT.ttf"));
        mResultVoice = (ImageView) fragmentView.findViewById(R.id.iv_online_resultVoice);

        mWebView = (WebView) fragmentView.findViewById(R.id.web_online_result);
        mToHuman = (Button) fragmentView.findViewById(R.id.btn_online_human);
        mToHuman.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every button needs a logged-in user; an Id of -1 shows a toast and stops before any
        // other branch.
        if (Global.getmIniUser(getContext()).getInt("Id", -1) == -1) {//登陆后才可以使用翻译功能
            Global.showToast(getContext(), "请先登录！");
            return;
        }
        switch (v.getId()) {
            case R.id.btn_online_human:
                // Without manual credit the buy dialog opens. Otherwise the button's label
                // decides: "复制" copies the result text, and "转人工翻译" hides the web result and opens
                // the manual text confirmation (mode 1).
                if (!availableManualTrans) {
                    toBuy();
                } else {
                    if (mToHuman.getText().equals("复制")) {
                        Global.showToast(getContext(), "已复制", 2000);
                        ((ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Label", mResult.getText()));
                    } else if (mToHuman.getText().equals("转人工翻译")) {

                        mToHuman.setVisibility(View.GONE);
                        mWebView.setVisibility(View.GONE);
                        showUpload(1);
                    }
                }
                break;
            case R.id.iv_online_clear:
                // Returns to plain text input and empties both boxes; setSourceMode shows the
                // clear button, and this line hides it again.
                setSourceMode(MODE_AUTO);
                mResult.setText("");
                mTextSource.setText("");
                mDoTrans.setText("翻译");
                mClear.setVisibility(View.GONE);
                mWebView.setVisibility(View.GONE);
                mResult.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_common_sth:
                startActivityForResult(new Intent(getContext(), PushMessageListActivity.class), REQUEST_MESSAGE);
                break;
            //开始录音
            case R.id.iv_online_record:
                if (!availableManualTrans) {
                    toBuy();
                } else {
                    // Only RECORD_AUDIO is checked, but storage is requested too; the result
                    // handler looks only at the first grant, which is the audio permission.
                    int checkSelfPermissionResult = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);
                    if (PackageManager.PERMISSION_GRANTED != checkSelfPermissionResult) {
                        //提示用户开户权限
                        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};
                        requestPermissions(permissions, REQUERST_PERMISSION_RECORD);
                    } else {
                        showRecord();
                    }
                }

                break;

            //拍照或从相册选取照片
            case R.id.iv_online_takePhoto:

                if (!availableManualTrans) {
                    toBuy();
                } else {
                    // Photo picking needs read-storage permission; once granted,
                    // onRequestPermissionsResult calls showTakePhoto.
                    int readPermissionResult = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (PackageManager.PERMISSION_GRANTED != readPermissionResult) {
                        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                        requestPermissions(permissions, REQUERST_PERMISSION_STORAGE);
                    } else {
                        showTakePhoto();
                    }
                }

                break;

            //点击 中译老--老译中
            case R.id.btn_online_mode:
                // Toggles the direction label; showUpload compares the same label "中文--老挝" to
                // choose transType 0, and any other label gives 1.
                if (mTransClassify.getText().toString().equals("中文--老挝")) {
                    mTransClassify.setText(R.string.ch2tai);
                } else {
                    mTransClassify.setText(R.string.ch2lao);
                }
                break;

            //执行翻译
            case R.id.btn_online_trans:
                // The label "翻译" means translate. Loading a history image or voice item sets it to
                // "文本", which makes this button go back to text input instead.
                if (mDoTrans.getText().toString().equals("翻译")) {
                    // Reapplies the current mode, so the input stays visible and old results are
                    // hidden before dispatch.
                    setSourceMode(curSourceMode);
                    Log.e("curSourceMode", "" + curSourceMode);
                    String temp;
                    switch (curSourceMode) {

                        case MODE_AUTO:
                            // AUTO mode trims the text and allows up to 50 characters; a
                            // 51-character input shows a toast with 51. Without auto credit it
                            // falls back to a manual text upload (mode 1), and without that it
                            // opens the buy dialog.
                            if ((temp = mTextSource.getText().toString().trim()).equals("")) {
                                Global.showToast(getContext(), "请输入文字!");
                            } else if (temp.length() > 50) {
                                Global.showToast(getContext(), "翻译上限50字，当前字数:" + temp.length());
                            } else {
                                Log.e("availableAutoTrans", "" + availableAutoTrans);
                                Log.e("availableManualTrans", "" + availableManualTrans);
                                Log.e("transCount", "" + transCount);
                                if (!availableAutoTrans) {
                                    if (!availableManualTrans) {
                                        toBuy();
                                    } else {
                                        showUpload(1);
                                        // Refreshes the count right after the confirm dialog
                                        // opens; the upload starts only when the user confirms, so
                                        // this response may not yet reflect the spent translation.
                                        resetTransDate();
                                        curSourceMode = MODE_AUTO;
                                    }
                                } else {
                                    showUpload(0);
                                }
                                break;
                            }

                            break;
                        case MODE_TEXT:
                            // Unlike AUTO, this check does not trim and has no length limit.
                            if (mTextSource.getText().toString().equals("")) {
                                Global.showToast(getContext(), "请输入文字!");
                            } else {
                                if (!availableManualTrans) {
                                    toBuy();
                                } else {
                                    showUpload(1);
                                    resetTransDate();
                                }
                            }
                            break;

                        case MODE_IMAGE:
                            if (!availableManualTrans) {
                                toBuy();
                            } else {
                                uploadImgPre();
                                resetTransDate();
                            }
                            break;

                        case MODE_VOICE:
                            if (!availableManualTrans) {
                                toBuy();
                            } else {
                                // Runs pending child transactions first, so the voice dialog's
                                // state is settled before its record path is read.
                                FragmentManager fm = getChildFragmentManager();
                                fm.executePendingTransactions();
                                uploadVoicePre();
                                resetTransDate();
                                Log.d("123", "11111111111111111");
                            }
                            break;
                    }

                } else {//切换到文字输入
                    mDoTrans.setText("翻译");
                    mTextSource.setText("");
                    mResult.setText("");
                    setSourceMode(MODE_AUTO);
                    mWebView.setVisibility(View.GONE);
                    mToHuman.setVisibility(View.GONE);
                }

                break;
            case R.id.tv_common_sth_left:
                startActivityForResult(new Intent(getContext(), TransHistoryListActivity.class), REQUEST_HISTORY);
                break;
            case R.id.tv_common_sth:
                startActivity(new Intent(getContext(), PayActivity.class));
                break;


        }

    }

    //余额不足
    void toBuy() {
        // Asks whether to buy translation service; confirming opens PayActivity, cancelling only
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("购买翻译服务？");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(getContext(), PayActivity.class));
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    //点击翻译图片的针对逻辑处理

    void uploadImgPre() {
        // Images always use manual upload mode 2; the file comes from onPhotoCropped.
        showUpload(2);
    }

    //点击翻译音频，上传录音文件
    void uploadVoicePre() {
        // Needs showRecord to have created mVoiceFragment; the recorded path becomes the upload
        // file for mode 3.
        mTmpFile = new File(mVoiceFragment.getRecordPath());
        showUpload(3);
    }


    //点击拍照、相册
    public void showTakePhoto() {
        // Switches to image mode before the choice, and cancelling the list restores the previous
        // mode. Item 0 opens the gallery and item 1 the camera, both with cropping on and
        // compression off; results come back through onActivityResult, CropHelper and
        // onPhotoCropped.
        final int lastSourceMode = curSourceMode;
        curSourceMode = MODE_IMAGE;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.takePhotoMode));
        alertDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = null;
                if (which == 0) {
                    mCropParams = new CropParams(getContext());
                    mCropParams.enable = true;
                    mCropParams.compress = false;
                    intent = CropHelper.buildGalleryIntent(mCropParams);
                    startActivityForResult(intent, CropHelper.REQUEST_PICK);

                } else if (which == 1) {
                    mCropParams = new CropParams(getContext());
                    mCropParams.enable = true;
                    mCropParams.compress = false;
                    intent = CropHelper.buildCameraIntent(mCropParams);
                    startActivityForResult(intent, CropHelper.REQUEST_CAMERA);

                }
            }
        });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setSourceMode(lastSourceMode);
            }
        });

        alertDialog.create().show();
    }

    public void showRecord() {

        // Any earlier voice dialog is dismissed before a new one is created, so only one is shown.
        // Its cancel callback reapplies curSourceMode, which is VOICE at this point.
        curSourceMode = MODE_VOICE;
        if (mVoiceFragment != null) {
            mVoiceFragment.dismiss();
        }
        mVoiceFragment = new VoiceFragment();
        mVoiceFragment.onCancel(new DialogInterface() {
            @Override
            public void cancel() {
                setSourceMode(curSourceMode);
            }

            @Override
            public void dismiss() {

            }
        });
        //显示voiceFragment
        mVoiceFragment.show(getChildFragmentManager(), "voice");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each code reopens the action that asked for permission; a denial or an empty result
        // array does nothing.
        if (requestCode == REQUERST_PERMISSION_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                showTakePhoto();
        }
        if (requestCode == REQUERST_PERMISSION_RECORD) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                showRecord();
        }
    }

    //弹出待翻译内容，确认后执行翻译任务
    public void showUpload(int mode) {
        // Mode 0 posts to the automatic translation page; modes 1 to 3 (text, image, voice) ask to
        // spend one manual translation. transType is 0 for Chinese to Lao and 1 otherwise.
        final SharedPreferences ini = Global.getmIniUser(getContext());
        int transType = 1;

        if (mTransClassify.getText().toString().equals("中文--老挝")) {
            transType = 0;
        }

        if (mode == 0) {//自动翻译

            mToHuman.setText("转人工翻译");
            mWebView.setVisibility(View.VISIBLE);
            mToHuman.setVisibility(View.VISIBLE);
            try {
                // Builds a form-encoded body in which the question and name are UTF-8 URL-encoded
                // and id, token and transtype are appended as they are; for example, the text "a
                // b" becomes question=a+b.
                doAutoTrans(
                        "question=" + URLEncoder.encode(mTextSource.getText().toString(), "UTF-8") +
                                "&id=" + ini.getInt("Id", -1) +
                                "&qstname=" + URLEncoder.encode(ini.getString("Name", ""), "UTF-8") +
                                "&token=" + ini.getString("Token", "") +
                                "&transtype=" + transType);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {   //人工翻译
            final int manualTransType = transType;

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // On confirm, type is mode - 1 and the upload kind is 1, 2 or 3 for text, image or
            // voice; only text mode sends the question string, and sid is always -1.
            builder.setTitle("您还剩余" + transCount + "条人工翻译，本次翻译将消耗1条。");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Map<String, Object> paramsInfo = new HashMap<>();
                    paramsInfo.put("id", ini.getInt("Id", -1));
                    paramsInfo.put("token", ini.getString("Token", ""));
                    paramsInfo.put("type", mode - 1);
                    paramsInfo.put("transtype", manualTransType);
                    paramsInfo.put("question", mode == MODE_TEXT ? mTextSource.getText().toString() : "");
                    paramsInfo.put("sid", -1);
                    paramsInfo.put("qstname", ini.getString("Name", ""));
                    try {
                        new UploadUtil(getContext(), mTmpFile, mode == MODE_TEXT ? 1 : mode == MODE_IMAGE ? 2 : 3, paramsInfo).start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Called by page script through the "android" interface added in doAutoTrans. Such calls don't
     * arrive on the UI thread, so the toast is posted to it while the clipboard is set here.
     */
    @JavascriptInterface
    public void copyforiegn(String script) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Global.showToast(getContext(), "已复制", 2000);
            }
        });
        ((ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Label", script));
    }

    /**
     * Page callback for error reports: it only shows a thanks toast and does not use the script
     * argument.
     */
    @JavascriptInterface
    public void reporterror(String script) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Global.showToast(getContext(), "感谢您反馈", 2000);
            }
        });
    }

    /**
     * Shows a loading dialog that onPageFinished hides, sets up zoom, JavaScript and the layout,
     * exposes this fragment to page script, and posts the query to the translation page.
     */
    private void doAutoTrans(String postData) {
        showProgressDialog("", "加载中");
        mToHuman.setVisibility(View.VISIBLE);
        WebSettings webSettings = mWebView.getSettings();

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        // 设置允许JS弹窗
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);

        //根据屏幕密度设置缩放
        mWebView.addJavascriptInterface(this, "android");
        // Default zoom follows screen density: high, extra-high and TV use FAR, medium uses
        // MEDIUM, low uses CLOSE, and other densities keep the WebView default.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int density = dm.densityDpi;

        if (density == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (density == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (density == DisplayMetrics.DENSITY_XHIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density == DisplayMetrics.DENSITY_TV) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        mWebView.setWebViewClient(new WebViewClient() {
            // Every link the page follows loads in this same WebView instead of an external
            // browser.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);// 使用当前WebView处理跳转
                return true;// true表示此事件在此处被处理，不需要再广播
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {// 页面开始加载
                super.onPageStarted(view, url, favicon);
            }

            // The progress dialog from showProgressDialog is closed here, once the page has
            // loaded.
            public void onPageFinished(WebView view, String url) {// 页面加载完成
                super.onPageFinished(view, url);
                hideProgressDialog();
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
        });

        // The body is converted with the platform default charset; all of it except the token is
        // ASCII after the URL encoding above.
        mWebView.postUrl("http://203.0.113.10:8080/MinLanApp/question/autoTransV2", postData.getBytes());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result hides the previous web, text and voice output first; the branches below
        // show what applies.
        super.onActivityResult(requestCode, resultCode, intent);
        mWebView.setVisibility(View.GONE);
        mResult.setVisibility(View.GONE);
        mResultVoice.setVisibility(View.GONE);
        if (requestCode == REQUEST_HISTORY) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = intent.getBundleExtra("history");
                // History question types are 0 text, 1 image and 2 voice, so adding 1 gives
                // MODE_TEXT, MODE_IMAGE or MODE_VOICE.
                switch (bundle.getInt("qstType") + 1) {
                    case MODE_TEXT:
                        setSourceMode(MODE_AUTO);
                        mTextSource.setText(
                                bundle.getString("source")
                        );

                        break;
                    case MODE_IMAGE:
                        setSourceMode(MODE_IMAGE);
                        // The history source is a path appended to the media host and loaded into
                        // the image input.
                        Global.showAsynImage(getContext(),
                                "http://" + "media-cdn.example"
                                        + "/" + bundle.getString("source")
                                , mImageSource);
                        mDoTrans.setText("文本");
                        break;
                    case MODE_VOICE:
                        setSourceMode(MODE_JUST_PLAY);
                        // Voice questions show a play button that streams the clip by its id; it
                        // stays unclickable until PlayerListenerImpl.onMediaComplete runs.
                        mVoicePlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                mVoicePlay.setClickable(false);
                                mVoicePlay.setBackgroundResource(R.drawable.ic_voice_pause);
                                MediaPlayerUtil.getInstance().init(new PlayerListenerImpl(v), 1, 0);
                                MediaPlayerUtil.getInstance().playOnline(
                                        "http://203.0.113.10:8080/FileSys/file/getFileById?project=MinLan&access_code=YOUR_ACCESS_CODE&id=" + bundle.getString("source")
                                );
                            }
                        });
                        mDoTrans.setText("文本");
                        break;
                }

                // Targets starting with "/video" skip the text display even when aswType is 0.
                if (!bundle.getString("target").startsWith("/video")) {
                    // aswType 0 means a text answer, which gets a copy button; 1 means a voice
                    // answer id; 2 means text and voice id joined by three underscores.
                    if (bundle.getInt("aswType") == 0) {//回复内容是文本
                        mResult.setVisibility(View.VISIBLE);
                        mResult.setText(bundle.getString("target"));
                        mToHuman.setVisibility(View.VISIBLE);
                        mToHuman.setText("复制");
                    }
                }

                if (bundle.getInt("aswType") == 1) {
                    mResultVoice.setVisibility(View.VISIBLE);
                    mResultVoice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            mResultVoice.setClickable(false);
                            mResultVoice.setBackgroundResource(R.drawable.ic_pause);
                            MediaPlayerUtil.getInstance().init(new PlayerListenerImpl(v), 1, 0);
                            MediaPlayerUtil.getInstance().playOnline(
                                    "http://203.0.113.10:8080/FileSys/file/getFileById?project=MinLan&access_code=YOUR_ACCESS_CODE&id=" + bundle.getString("target")
                            );
                        }
                    });

                }

                if (bundle.getInt("aswType") == 2) {
                    // For example "hello___42" splits into the text "hello" and the voice id "42".
                    final String[] target = bundle.getString("target").split("___");
                    mResult.setVisibility(View.VISIBLE);
                    mResult.setText(target[0]);
                    mResultVoice.setVisibility(View.VISIBLE);

                    mResultVoice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            mResultVoice.setClickable(false);
                            mResultVoice.setBackgroundResource(R.drawable.ic_pause);
                            MediaPlayerUtil.getInstance().init(new PlayerListenerImpl(v), 1, 0);
                            MediaPlayerUtil.getInstance().playOnline(
                                    "http://203.0.113.10:8080/FileSys/file/getFileById?project=MinLan&access_code=YOUR_ACCESS_CODE&id=" + target[1]
                            );
                        }
                    });
                    mToHuman.setVisibility(View.VISIBLE);
                    mToHuman.setText("复制");
                }
            }
        } else {
            // Any other request code is handed to CropHelper, which calls back into
            // onPhotoCropped, onCancel or onFailed.
            setSourceMode(MODE_IMAGE);
            CropHelper.handleResult(this, requestCode, resultCode, intent);
            if (requestCode == 1) {
                Log.e(TAG, "");
            }
        }

    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
    }

    /**
     * Saves a history row whose keyword and target are both the result, dated now.
     */
    private void addToDb(String source, String result) {
        HistoryDao dbHistory = Global.getDbHelper(getContext()).getHistoryDao();
        History item = new History();
        item.setKeyword(result);
        item.setSource(source);
        item.setTarget(result);
        item.setDate(new Date());
        dbHistory.insert(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //    ============剪图控制器===============
    @Override
    public CropParams getCropParams() {
        // Returns the params made in showTakePhoto; onPhotoCropped sets them back to null.
        return mCropParams;
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        Log.d(TAG, "Crop Uri in path: " + uri.getPath());
        // The cropped file becomes the next upload file. An uncompressed crop is previewed here; a
        // compressed one is previewed in onCompressed instead.
        mTmpFile = new File(uri.getPath());
        if (!mCropParams.compress)
            mImageSource.setImageBitmap(BitmapUtil.decodeUriAsBitmap(getContext(), uri));
        mCropParams = null;
        setSourceMode(MODE_IMAGE);

    }

    @Override
    public void onCompressed(Uri uri) {
        //压缩的情况
        mImageSource.setImageBitmap(BitmapUtil.decodeUriAsBitmap(getContext(), uri));
    }

    @Override
    public void onCancel() {
        // A cancelled crop returns the screen to text input and shows a toast.
        curSourceMode = MODE_TEXT;
        Global.showToast(getContext(), "取消裁剪!");
        setSourceMode(curSourceMode);
    }

    @Override
    public void onFailed(String message) {
        // A failed crop resets the mode to TEXT without changing which views are visible.
        curSourceMode = MODE_TEXT;
        Global.showToast(getContext(), "裁剪失败: " + message);
    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        // Lets CropHelper start its intents from this fragment, so the results come back to this
        // onActivityResult.
        startActivityForResult(intent, requestCode);
    }
//===========剪图控制器end=================

    public void setSourceMode(int mode) {
        // Hides all five slots and then shows the one for this mode, so the shared text view ends
        // up visible in AUTO or TEXT. A mode outside 0 to 4 throws an
        // ArrayIndexOutOfBoundsException.
        curSourceMode = mode;
        for (View v : mSourceMode) {
            v.setVisibility(View.GONE);
        }
        mSourceMode[mode].setVisibility(View.VISIBLE);
        mResultVoice.setVisibility(View.GONE);
        mResult.setVisibility(View.GONE);
        mToHuman.setVisibility(View.GONE);
        mClear.setVisibility(View.VISIBLE);
    }

    @Override
    public void afterClear() {
        mToHuman.setVisibility(View.GONE);
    }

    public void startMyTransHistory() {
        startActivityForResult(new Intent(getContext(), TransHistoryListActivity.class), REQUEST_HISTORY);
    }

    /**
     * Creates an indeterminate, non-cancelable dialog on the first call; later calls update the
     * title and message only if it is already showing, then show it.
     */
    public void showProgressDialog(String title, String message) {

        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getContext(), title, message,
                    true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    public void hideProgressDialog() {
        // Safe to call without a prior show; it dismisses only a dialog that is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    /**
     * Tracks one play button: it is disabled with a pause icon while preparing and re-enabled with
     * a play icon when playback completes.
     */
    private class PlayerListenerImpl implements PlayerListener {
        private View v;

        public PlayerListenerImpl(View view) {
            v = view;
        }

        @Override
        public void onMediaStart() {

        }

        @Override
        public void onMediaPause() {

        }

        @Override
        public void onMediaComplete() {
            v.setClickable(true);
            v.setBackgroundResource(R.drawable.ic_voice_play);
        }

        @Override
        public void onMediaError() {
            // A playback error only shows a toast; the button keeps its prepared state.
            Global.showToast(getContext(), "播放失败");
        }

        @Override
        public void onMediaPrepare() {
            v.setClickable(false);
            v.setBackgroundResource(R.drawable.ic_voice_pause);
        }
    }
}
