/*
 * Drives the online translation screen: it sets up the shared toolbar, keeps an unread-answer
 * badge fed by a broadcast and binds a message service while started. Each resume asks the server
 * through resetTransDate for the user's entitlements, and availableAutoTrans, availableManualTrans
 * and transCount then decide whether a translate, photo or voice action runs or opens the purchase
 * prompt. Automatic translation posts a form into the WebView, whose pages call back into this
 * fragment through the JavaScript bridge named android. Manual translation uploads text, a cropped
 * image or a recording through UploadUtil after a confirm dialog. curSourceMode and mSourceMode
 * together decide which input view is visible and which branch the translate button takes.
 */
package com.example.lwyread.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.Toast;

import com.example.lwyread.Global;
import com.example.lwyread.Interface.CropHandler;
import com.example.lwyread.Interface.PlayerListener;
import com.example.lwyread.MyApplication;
import com.example.lwyread.R;
import com.example.lwyread.activity.PayActivity;
import com.example.lwyread.activity.PushMessageListActivity;
import com.example.lwyread.activity.TransHistoryListActivity;
import com.example.lwyread.bean.ResultData;
import com.example.lwyread.bean.TransDate;
import com.example.lwyread.db.DBHelper;
import com.example.lwyread.db.History;
import com.example.lwyread.db.HistoryDao;
import com.example.lwyread.service.GetMsgService;
import com.example.lwyread.util.BitmapUtil;
import com.example.lwyread.util.CropHelper;
import com.example.lwyread.util.CropParams;
import com.example.lwyread.util.LaosTxtTool;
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

/**
 * Besides click handling, the class takes crop callbacks from CropHelper through CropHandler and
 * the clear hook from ClearableEditText through PostListener.
 */
public class OnlineFragment extends Fragment implements View.OnClickListener, CropHandler, ClearableEditText.PostListener {
    public static final String TAG = "OnlineFragment";
    /**
     * Both permission request codes come back in onRequestPermissionsResult, which reopens the
     * recorder or the photo picker once access is granted.
     */
    public static final int REQUERST_PERMISSION_RECORD = 123;
    public static final int REQUERST_PERMISSION_STORAGE = 124;
    /**
     * Sent by startMyTransHistory and matched first in onActivityResult, so a history pick never
     * reaches the crop handling.
     */
    public static final int REQUEST_HISTORY = 65;
    private static final int REQUEST_MESSAGE = 66;
    //用来区分输入模式
    public static final int MODE_AUTO = 0;//自动
    /**
     * These values also index mSourceMode, so they must stay within 0 to 4. MODE_TEXT, MODE_IMAGE
     * and MODE_VOICE also match the history qstType plus one in onActivityResult.
     */
    public static final int MODE_TEXT = 1;//文字
    public static final int MODE_IMAGE = 2;//图片
    public static final int MODE_VOICE = 3;//语音
    public static final int MODE_JUST_PLAY = 4;//播放

    public static boolean comfromPushMesg = false;
    QBadgeView badgeView;
    //组件
    private TextView mTitle;
    private TextView mCount;//消息数目
    private TextView mTvHistory;//历史记录
    private TextView mTvBuy;//购物车

    private View rootView;//主视图
    private ImageView mRecord;
    private ImageView mTakePhoto;
    private ImageView mClear;
    private TextView mDoTrans;
    private Button mTransClassify;
    private Button laosVoice;
    private Button mToHuman;
    private EditText mTextSource;
    private ImageView mImageSource;
    private LinearLayout mVoiceSource;
    private LinearLayout mVoicePlayContainer;
    private ImageView mVoicePlay;
    private WebView mWebView;
    private EditText mResult;
    private ImageView mResultVoice;
    //工具
    private CropParams mCropParams;
    private File mTmpFile;
    /**
     * Written by setSourceMode, showTakePhoto, showRecord and the crop failure callbacks, and read
     * by the translate button to choose between the text, image and voice upload paths.
     */
    private int curSourceMode = MODE_AUTO;//标志当前的输入模式
    /**
     * MODE_AUTO and MODE_TEXT both point at mTextSource, so setSourceMode can hide all five slots
     * and then show one without a special case.
     */
    View[] mSourceMode = new View[5];//用来管理各输入模式所对应的View
    private VoiceFragment mVoiceFragment;
    private MediaPlayerUtil mPlayer;
    private GetMsgService myService;
    /**
     * Set only by the conn callbacks, so it tracks whether GetMsgService is currently connected.
     */
    private boolean mBound = false;
    SharedPreferences mIni;
    //权限
    private boolean availableAutoTrans = false;//是否可以使用自动翻译
    private boolean availableManualTrans = false;//是否可以使用人工翻译
    private int count = 0;//消息计数
    /**
     * Shown in the manual-translation confirm dialog. It changes only when the server reports a
     * positive count, so a count of zero leaves the earlier value in place.
     */
    public int transCount = 0;//拥有的人工翻译剩余条数

    /**
     * Number of weekly words requested from the server: 3 without automatic translation rights and
     * 10 with them.
     */
    private int pageSize = 10;
    /**
     * Cleared by showWeekWordsOnce, so the word list loads automatically only after the first
     * entitlement reply for this fragment instance.
     */
    private boolean isShowFirst = true;

    /**
     * Created lazily by showProgressDialog for doAutoTrans and dismissed by the WebView's
     * onPageFinished.
     */
    public ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //通过Preference得到登录用户的设置，包括Id、Token和名字等
        mIni = Global.getmIniUser(getContext());
        DBHelper.init(getContext());
        /* 修改Toolbar上标题、消息计数器、购物车按钮和历史按钮的状态 */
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

        // rootView outlives view recreation, so initView runs only once per fragment instance and
        // typed input and results stay in place.
        if (rootView != null) {
            //如果rootView已经绑定了初始的View，则返回rootView
            return rootView;
        } else {
            //否则，就将空白的View转换成对应的布局文件
            View v = inflater.inflate(R.layout.fragment_online, null);
            // Inflated without a parent, so the container's layout params are not applied here.
            if (v != null) {
                initView(v);
                rootView = v;
                return rootView;
            }
            // Fallback shown only when inflation yields null. It shows the error string in red
            // instead of the translation screen.
            TextView tv = new TextView(getContext());
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setText(R.string.error);
            tv.setTextColor(Color.RED);
            return tv;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered here and unregistered in onStop, so each start is balanced by
        // exactly one stop.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.lwyread.minlanguage.broadcast");
        getContext().registerReceiver(countReceiver, filter);

        // The service gets the stored user id and token. They default to -1 and an empty string
        // when no one is logged in.
        Intent service = new Intent(getContext(), GetMsgService.class);
        service.putExtra("id", mIni.getInt("Id", -1));
        service.putExtra("token", mIni.getString("Token", ""));
        getContext().bindService(service, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes both registrations from onStart. Calling this without a matching onStart would
        // make the unbind and unregister calls throw.
        getContext().unbindService(conn);
        getContext().unregisterReceiver(countReceiver);
    }

    //未读回答数目的广播（GetMsgService、Global）
    BroadcastReceiver countReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The count is kept in a field so that onResume can show the badge again after onPause
            // has hidden it.
            count = intent.getIntExtra("count", 0);
            mCount.setText(String.valueOf(count));
            mCount.setVisibility(count != 0 ? View.VISIBLE : View.GONE);
        }
    };

    //用于绑定消息服务
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast relies on GetMsgService returning its own MyBinder from onBind.
            GetMsgService.MyBinder binder = (GetMsgService.MyBinder) iBinder;
            myService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBound = false;
        }
    };

    //重置翻译次数
    private void resetTransDate() {
        // Fetches the last paid-until time and the remaining manual translation count for the
        // stored user id. The reply updates the entitlement flags that gate most buttons.
        Global.getHttpService().getLastTransDate(mIni.getInt("Id", -1)).enqueue(new Callback<TransDate>() {
            @Override
            public void onResponse(Call<TransDate> call, Response<TransDate> response) {
                if (response.isSuccessful()) {
                    TransDate transDate = response.body();
                    if (transDate.getCode() == 0) {
                        /* 保存最后一笔管控时间 */
                        SharedPreferences.Editor editor = mIni.edit();
                        // The raw server value is saved under TransDate before any comparison, so
                        // other code reading the preferences sees the latest value.
                        editor.putLong("TransDate", transDate.getData().getTransdate());
                        editor.commit();
                        // The server value is in seconds and the clock is in milliseconds. For
                        // example, a value of 2000 becomes 2,000,000 ms, and automatic translation
                        // is enabled only while the current time is below that. The 1000L keeps
                        // the product in long arithmetic.
                        if (System.currentTimeMillis() < transDate.getData().getTransdate() * 1000L) {
                            availableAutoTrans = true;
                        } else {
                            availableAutoTrans = false;
                        }
                        // A positive tansnum both enables manual translation and replaces
                        // transCount. Zero or a negative value only disables it.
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

                // Runs after any HTTP reply, successful or not, but not in onFailure. The word
                // list is therefore loaded only once availableAutoTrans, which sets pageSize, has
                // had a chance to be set.
                showWeekWordsOnce();
            }

            @Override
            public void onFailure(Call<TransDate> call, Throwable t) {
                // Network failures only show the message, so the entitlement flags keep their
                // previous values.
                Global.showToast(getContext(), t.getMessage());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the toolbar items that onPause hid, because other screens share those views and
        // may have changed their background or listener.
        mTvBuy.setVisibility(View.VISIBLE);
        mTvBuy.setOnClickListener(this);
        mTvBuy.setBackgroundResource(R.drawable.buycar);
        mTvHistory.setVisibility(View.VISIBLE);

        if (count != 0) {
            mCount.setVisibility(View.VISIBLE);
        }

        // Entitlements are refreshed on every resume, but only when a network is connected.
        // Offline, the last known flags remain in force.
        if (NetWorkUtils.isNetworkConnected(this.getContext())) {
            resetTransDate();
        }

        if (comfromPushMesg) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //清除对应组件
        mTvBuy.setVisibility(View.GONE);
        mTvHistory.setVisibility(View.GONE);
        mCount.setVisibility(View.GONE);
    }

    //完成对组件的初始化，并在各种状态切换时让其显示正确
    private void initView(View v) {
        mRecord = (ImageView) v.findViewById(R.id.iv_online_record);
        mRecord.setOnClickListener(this);
        mTakePhoto = (ImageView) v.findViewById(R.id.iv_online_takePhoto);
        mTakePhoto.setOnClickListener(this);
        mClear = (ImageView) v.findViewById(R.id.iv_online_clear);
        mClear.setOnClickListener(this);
        // The text of this button also acts as state: 翻译 means a translation can be submitted, and
        // any other label makes the next press reset the screen.
        mDoTrans = (TextView) v.findViewById(R.id.btn_online_trans);
        mDoTrans.setOnClickListener(this);
        mTransClassify = (Button) v.findViewById(R.id.btn_online_mode);
        mTransClassify.setOnClickListener(this);
        laosVoice = (Button) v.findViewById(R.id.btn_online_voice);
        laosVoice.setOnClickListener(this);

        mTextSource = (EditText) v.findViewById(R.id.edtTxt_online_source);
        mTextSource.setHint(R.string.questionStrHint);
        // Source and result fields use the same bundled font, loaded from the application's
        // assets.
        mTextSource.setTypeface(Typeface.createFromAsset(MyApplication.getGlobalContext().getAssets(), "fonts/SaysetOT.ttf"));

        mImageSource = (ImageView) v.findViewById(R.id.iv_online_source);
        mVoiceSource = (LinearLayout) v.findViewById(R.id.voice_display_voice_layout);
        mVoicePlayContainer = (LinearLayout) v.findViewById(R.id.lnrlyt_online_justPlay);
        mVoicePlay = (ImageView) v.findViewById(R.id.iv_online_justPlay);

        //将四种输入的布局各自添加到mSourceMode中便于管理
        mSourceMode[MODE_AUTO] = mTextSource;
        mSourceMode[MODE_TEXT] = mTextSource;
        mSourceMode[MODE_IMAGE] = mImageSource;
        mSourceMode[MODE_VOICE] = mVoiceSource;
        mSourceMode[MODE_JUST_PLAY] = mVoicePlayContainer;

        mResult = (EditText) v.findViewById(R.id.edtTxt_online_result);
        mResult.setTypeface(Typeface.createFromAsset(MyApplication.getGlobalContext().getAssets(), "fonts/SaysetOT.ttf"));
        mResultVoice = (ImageView) v.findViewById(R.id.iv_online_resultVoice);
        mWebView = (WebView) v.findViewById(R.id.web_online_result);
        mToHuman = (Button) v.findViewById(R.id.btn_online_human);
        mToHuman.setOnClickListener(this);
        initWebView();

        // Only afterTextChanged does any work. It keeps the direction label in step with what is
        // typed, using the same classification as showUpload.
        mTextSource.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // For example, a checkTransType result of 1 sets 老→中, while 0 or 2 sets 中→老.
                int sourceType = checkTransType(editable.toString());
                if (sourceType == 0 || sourceType == 2) {
                    laosVoice.setText("中→老");
                }
                if (sourceType == 1) {
                    laosVoice.setText("老→中");
                }
            }
        });
    }

    //展示一周热词一次
    private void showWeekWordsOnce() {
        // The guard and the reset below make this a one-shot call: later entitlement replies call
        // it again but load nothing.
        if (isShowFirst) {
            mWebView.setVisibility(View.VISIBLE);
            if (!availableAutoTrans) {
                pageSize = 3;
            } else {
                pageSize = 10;
            }
            // The limit parameter carries pageSize, so users without automatic translation see 3
            // entries instead of 10.
            mWebView.loadUrl("http://203.0.113.10:8080/MinLanApp/weekWords/listData?limit=" + pageSize);
        }
        isShowFirst = false;
    }

    //展示一周热词
    private void showWeekWords() {
        // Unlike showWeekWordsOnce this always reloads. The clear button uses it to bring the list
        // back.
        mWebView.setVisibility(View.VISIBLE);
        if (!availableAutoTrans) {
            pageSize = 3;
        } else {
            pageSize = 10;
        }
        mWebView.loadUrl("http://203.0.113.10:8080/MinLanApp/weekWords/listData?limit=" + pageSize);
    }

    public void onClick(View v) {
        // Every click first requires a stored user id. With the default of -1, only a login toast
        // appears.
        if (Global.getmIniUser(getContext()).getInt("Id", -1) == -1) {
            Global.showToast(getContext(), "请先登录！");
            return;
        }
        switch (v.getId()) {
            case R.id.iv_common_sth:
                startActivityForResult(new Intent(getContext(), PushMessageListActivity.class), REQUEST_MESSAGE);
                break;
            case R.id.iv_online_record://打开语音界面
                // Recording needs manual translation rights before any permission is asked for,
                // because voice input can only be sent as a paid manual request.
                if (!availableManualTrans) {
                    toBuy();
                    break;
                }
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Both permissions are requested together, but onRequestPermissionsResult
                    // checks only the first result, which is RECORD_AUDIO here.
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUERST_PERMISSION_RECORD);
                } else {
                    showRecord();
                }
                break;
            case R.id.iv_online_takePhoto://打开选择照片的对话框（拍照和相册）
                if (!availableManualTrans) {
                    toBuy();
                    break;
                }
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUERST_PERMISSION_STORAGE);
                } else {
                    showTakePhoto();
                }
                break;
            case R.id.iv_online_clear://清除输入与输出
                // Returns the screen to the text input with empty source and result and the label
                // set back to 翻译, then reloads the weekly words.
                setSourceMode(MODE_AUTO);
                mResult.setText("");
                mTextSource.setText("");
                mDoTrans.setText("翻译");
                mResult.setVisibility(View.VISIBLE);
                showWeekWords();
                break;
            case R.id.btn_online_trans:
                if (mDoTrans.getText().toString().equals("翻译")) {
                    // Re-applying the current mode shows its input view again and hides any
                    // earlier result before the new request is made.
                    setSourceMode(curSourceMode);
                    Log.e("curSourceMode", "" + curSourceMode);
                    switch (curSourceMode) {
                        case MODE_AUTO:
                            System.out.println("22222222222222222222");
                            // The text is trimmed before the checks. An empty string asks for
                            // input, and more than 50 characters is refused with the count, for
                            // example 51.
                            String question = mTextSource.getText().toString().trim();
                            if (question.equals("")) {
                                Global.showToast(getContext(), "请输入文字!");
                                break;
                            } else if (question.length() > 50) {
                                Global.showToast(getContext(), "翻译上限50字，当前字数:" + question.length());
                                break;
                            } else {
                                Log.e("availableAutoTrans", "" + availableAutoTrans);
                                Log.e("availableManualTrans", "" + availableManualTrans);
                                Log.e("transCount", "" + transCount);
                                // The order of choices: automatic rights lead to showUpload(0),
                                // manual rights alone lead to the paid confirm dialog
                                // showUpload(1), and neither leads to toBuy.
                                if (!availableAutoTrans) {
                                    if (!availableManualTrans) {
                                        toBuy();
                                        break;
                                    }
                                    showUpload(1);
                                    // Entitlements are requested again as soon as the dialog
                                    // appears, not after the upload finishes, so the counts may be
                                    // fetched before the server has deducted this request.
                                    resetTransDate();
                                    curSourceMode = MODE_AUTO;
                                } else {
                                    showUpload(0);
                                }
                            }
                            break;
                        case MODE_TEXT:
                            System.out.println("22222222222222222222");
                            if (mTextSource.getText().toString().equals("")) {
                                Global.showToast(getContext(), "请输入文字!");
                                break;
                            } else {
                                if (!availableManualTrans) {
                                    toBuy();
                                    break;
                                }
                                showUpload(1);
                                resetTransDate();
                            }

                            break;
                        case MODE_IMAGE:
                            if (!availableManualTrans) {
                                toBuy();
                                break;
                            }
                            uploadImgPre();
                            resetTransDate();
                            break;
                        case MODE_VOICE:
                            if (!availableManualTrans) {
                                toBuy();
                                break;
                            }
                            // Runs the child fragment manager's pending transactions before
                            // uploadVoicePre reads the recording path from mVoiceFragment.
                            getChildFragmentManager().executePendingTransactions();
                            uploadVoicePre();
                            resetTransDate();
                            Log.d("123", "11111111111111111");
                            break;

                    }
                } else {
                    // Any label other than 翻译, such as 文本 after a history entry has been loaded,
                    // makes this press clear everything and return to automatic text mode.
                    mDoTrans.setText("翻译");
                    mTextSource.setText("");
                    mResult.setText("");
                    setSourceMode(MODE_AUTO);
                    mWebView.setVisibility(View.GONE);
                    mToHuman.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_online_voice:
                break;
            case R.id.btn_online_mode://转换支持的语言
                // The language direction is toggled by comparing the button's current text, so the
                // string resources must contain exactly that text for the switch to work both
                // ways.
                if (mTransClassify.getText().toString().equals("中文--老挝")) {
                    mTransClassify.setText(R.string.ch2tai);
                } else {
                    mTransClassify.setText(R.string.ch2lao);
                }
                break;
            case R.id.btn_online_human:
                if (!availableManualTrans) {
                    toBuy();
                    break;
                }
                // The label of mToHuman decides the action: 复制 copies the result to the clipboard,
                // and 转人工翻译 sends the current text as a paid manual request.
                if (mToHuman.getText().equals("复制")) {
                    Global.showToast(getContext(), "已复制", 2000);
                    ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Label", mResult.getText());
                    cm.setPrimaryClip(mClipData);
                } else if (mToHuman.getText().equals("转人工翻译")) {
                    mToHuman.setVisibility(View.GONE);
                    mWebView.setVisibility(View.GONE);
                    // MODE_TEXT has the value 1, which showUpload treats as a direct manual text
                    // request.
                    showUpload(MODE_TEXT);//方法上的常量的值方便转换为对应的pType
                }
                break;
            case R.id.tv_common_sth:
                startActivity(new Intent(getContext(), PayActivity.class));
                break;
            // This opens the history screen without asking for a result. startMyTransHistory is
            // the path whose selection is handled in onActivityResult.
            case R.id.tv_common_sth_left:
                startActivity(new Intent(getContext(), TransHistoryListActivity.class));
                break;
        }
    }

    private void playPre(String s) {
        String question = null;
        try {
            question = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        question.trim();
        if (s.replaceAll(" ", "").replaceAll("\u200b", "").length() <= 0) {
            Global.showToast(getContext(), "内容为空");
        } else {
            laosSpeed(question);
        }
    }

    /**
     * The server replies with a map, and only its audioPath entry is used. When present, it is
     * passed to playAudio. Failures are only logged.
     */
    void laosSpeed(String s) {
        SharedPreferences ini = Global.getmIniUser(getContext());
        Global.getHttpService().laosSpeed(ini.getInt("Id", -1), ini.getString("Token", ""), s).enqueue(new Callback<ResultData<HashMap<String, String>>>() {
            @Override
            public void onResponse(Call<ResultData<HashMap<String, String>>> call, Response<ResultData<HashMap<String, String>>> response) {
                if (response.isSuccessful()) {
                    ResultData<HashMap<String, String>> resultData = response.body();
                    if (resultData.getData().get("audioPath") != null) {
                        playAudio(resultData.getData().get("audioPath"));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultData<HashMap<String, String>>> call, Throwable t) {
                Log.e(OnlineFragment.TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * This is the shared purchase prompt opened by every gated action. Confirming opens
     * PayActivity, and cancelling changes no state.
     */
    void toBuy() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("购买翻译服务？");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(new Intent(getContext(), PayActivity.class));
            }
        });

        builder.create().show();
    }

    void uploadImgPre() {
        // The image file was stored in mTmpFile earlier by onPhotoCropped. The value 2 selects the
        // image upload path in showUpload.
        showUpload(2);//方法上的常量的值方便转换为对应的pType
    }

    void uploadVoicePre() {
        // The voice upload takes its file from the recording dialog's path, which must already be
        // set when the translate button is pressed.
        mTmpFile = new File(mVoiceFragment.getRecordPath());
        showUpload(3);//方法上的常量的值方便转换为对应的pType
    }

    public void showTakePhoto() {
        // The previous mode is saved so that cancelling the chooser restores the input that was
        // showing. Choosing an item keeps MODE_IMAGE.
        final int lastSourceMode = curSourceMode;
        curSourceMode = MODE_IMAGE;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        ArrayAdapter<String> takePhoto = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.takePhotoMode));
        builder.setAdapter(takePhoto, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Item 0 opens the gallery and item 1 the camera. Both results come back through
                // onActivityResult and CropHelper.handleResult into the crop callbacks.
                if (i == 0) {
                    mCropParams = new CropParams(getContext());
                    // Cropping is enabled and compression disabled, so onPhotoCropped decodes the
                    // cropped file directly into the preview.
                    mCropParams.enable = true;
                    mCropParams.compress = false;
                    Intent intent = CropHelper.buildGalleryIntent(mCropParams);
                    startActivityForResult(intent, CropHelper.REQUEST_PICK);
                } else if (i == 1) {
                    mCropParams = new CropParams(getContext());
                    mCropParams.enable = true;
                    mCropParams.compress = false;
                    Intent intent = CropHelper.buildCameraIntent(mCropParams);
                    startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                setSourceMode(lastSourceMode);
            }
        });
        builder.create().show();
    }

    public void showRecord() {
        // Any earlier recording dialog is dismissed first, so only one VoiceFragment is active and
        // mVoiceFragment always refers to the one shown.
        curSourceMode = MODE_VOICE;
        if (mVoiceFragment != null) mVoiceFragment.dismiss();
        mVoiceFragment = new VoiceFragment();
        mVoiceFragment.onCancel(new DialogInterface() {
            @Override
            public void cancel() {
                // This reads curSourceMode when cancel fires, not when the dialog was created, so
                // it re-applies whatever mode is current at that moment.
                setSourceMode(curSourceMode);
            }

            @Override
            public void dismiss() {

            }
        });
        mVoiceFragment.show(getChildFragmentManager(), "voice");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked. A denial or an empty result array does nothing,
        // and the user has to tap the button again.
        if (requestCode == REQUERST_PERMISSION_STORAGE
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showTakePhoto();
        } else if (requestCode == REQUERST_PERMISSION_RECORD
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showRecord();
        }
    }

    //上传错误
    public void upError(String question) {
        // Sends translation feedback with type and transtype fixed at 0, the reported text as the
        // question and sid -1, using sendError instead of start.
        SharedPreferences ini = Global.getmIniUser(getContext());
        Map<String, Object> map = new HashMap<>();
        map.put("id", ini.getInt("Id", -1));
        map.put("token", ini.getString("Token", ""));
        map.put("type", 0);
        map.put("transtype", 0);
        map.put("question", question);
        map.put("sid", -1);
        map.put("qstname", ini.getString("Name", ""));
        try {
            new UploadUtil(getContext(), mTmpFile, 1, map).sendError();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //显示上传信息
    //自动翻译 0 直接翻译 1 图片翻译 2 语音翻译 3
    public void showUpload(final int mode) {
        final SharedPreferences ini = Global.getmIniUser(getContext());
        String temp = mTextSource.getText().toString();
        String question = "", qName = "";
        try {
            question = URLEncoder.encode(temp, "UTF-8");
            qName = URLEncoder.encode(ini.getString("Name", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Trimming runs on the URL-encoded text, in which spaces have already become plus signs,
        // so only other leading or trailing characters are removed.
        question = question.trim();

        // In the end, a sourceType of 1 gives transType 1 and sourceTypes 0 or 2 give transType 0,
        // because the -1 branch is reached only when the later check overwrites it.
        int sourceType = checkTransType(temp);
        int transType;
        if (sourceType == 0 || sourceType == 2) {
            laosVoice.setText("中→老");
            transType = 0;
        } else {
            transType = -1;
        }
        if (sourceType == 1) {
            laosVoice.setText("老→中");
            transType = 1;
        }
        if (mode == 0) {
            // After an automatic result, the same button can forward the text to a human
            // translator.
            mToHuman.setText("转人工翻译");//在初次完成翻译时，用户可以随时用该按钮提交转人工翻译
            mToHuman.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.VISIBLE);
            // Only the question and the user name are URL-encoded. The id, token and transType are
            // added as they are to the form body that doAutoTrans posts.
            doAutoTrans("question=" + question + "&id=" + ini.getInt("Id", -1) + "&qstname=" + qName + "&token=" + ini.getString("Token", "") + "&transType=" + transType);
        } else {
            final int manualTransType = transType;
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // Shows the transCount from the last entitlement reply, so the number can be out of
            // date if another request was made since.
            builder.setTitle("您还剩余" + transCount + "条人工翻译，本次翻译将消耗1条。");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", ini.getInt("Id", -1));
                    map.put("token", ini.getString("Token", ""));
                    // type is mode minus one, so text, image and voice become 0, 1 and 2. The
                    // upload kind equals mode, and question text is sent only for mode 1.
                    map.put("type", mode - 1);
                    map.put("transtype", manualTransType);
                    map.put("question", (mode == 1 ? mTextSource.getText().toString() : ""));
                    map.put("sid", -1);
                    map.put("qstname", ini.getString("Name", ""));
                    try {
                        // mTmpFile is passed in every mode, so a text request carries whatever
                        // file the last image or voice input left there.
                        new UploadUtil(getContext(), mTmpFile, (mode == 1 ? 1 : (mode == 2 ? 2 : 3)), map).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Cancelling only closes the dialog: no upload and no entitlement change.
            builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.create().show();
        }
    }

    private void toBuy2() {
        // Shown when page script calls checkAuth without automatic translation rights. It differs
        // from toBuy only in wording and button layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("全部内容请购买翻译包月服务？");
        builder.setPositiveButton("立即购买", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(new Intent(getContext(), PayActivity.class));

            }
        });
        builder.setNeutralButton("我再想想", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.create().show();
    }

    /******************************************/
    /*                  JS回调
    /******************************************/

    //播放音频
    @JavascriptInterface
    public void androidPlayAudio(String question) {
        // Methods marked with JavascriptInterface run on a WebView thread, not the main thread, so
        // view and toast work is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playPre(question);
            }
        });
    }

    //提示
    @JavascriptInterface
    public void showMsg(String msg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //检查权限
    @JavascriptInterface
    public void checkAuth() {
        // Users without automatic rights get the purchase prompt, and everyone else has the page's
        // showMore script function called.
        if (!availableAutoTrans) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toBuy2();
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript: showMore()");
                }
            });
        }
    }

    //复制字符串
    @JavascriptInterface
    public void copyforiegn(String source) {
        // The toast is posted to the UI thread, while the clipboard is written directly on the
        // calling bridge thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Global.showToast(getContext(), "已复制", 2000);
            }
        });
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("Label", source);
        cm.setPrimaryClip(mClipData);
    }

    //调用显示错误信息
    @JavascriptInterface
    public void reporterror(final String source) {
        // The dialog builder is prepared on the bridge thread but shown on the UI thread.
        // Confirming forwards the reported text to upError.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("翻译有错误？需要反馈？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                upError(source);
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.create().show();
            }
        });
    }

    /******************************************/
    /*                  JS回调
    /******************************************/

    //提交自动翻译请求
    private void doAutoTrans(String question) {
        // The progress dialog stays until onPageFinished. postUrl sends the form string as the
        // request body, encoded with the platform default charset by getBytes.
        showProgressDialog("", "加载中···");
        mWebView.postUrl("http://203.0.113.10:8080/MinLanApp/question/autoTransV2", question.getBytes());
    }

    private void initWebView() {
        // Zoom is turned off in all three settings, so the result pages cannot be pinch-zoomed.
        mWebView.getSettings().setSupportZoom(false);
        //支持缩放，默认为true。
        mWebView.getSettings().setBuiltInZoomControls(false);
        //设置内置的缩放控件。若为false，则该WebView不可缩放
        mWebView.getSettings().setDisplayZoomControls(false);
        //隐藏原生的缩放控件
        mWebView.getSettings().setJavaScriptEnabled(true);//是否允许执行js，默认为false。设置true时，会提醒可能造成XSS漏洞
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//是否支持js打开新窗口

        // Overview mode and wide viewport are each set twice, and the last calls win, so both end
        // up true together with single-column layout.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//支持内容重新布局
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // Exposes every JavascriptInterface method of this fragment to page script under the name
        // android. That is how result pages trigger playback, copying, feedback and the
        // entitlement check.
        mWebView.addJavascriptInterface(this, "android");
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links to the app server stay inside the WebView. Any other link goes to an
                // external app through ACTION_VIEW. Returning true in both cases stops the WebView
                // from loading it on its own.
                if (isAppServerUrl(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "no activity for " + url);
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This ends the loading dialog started by doAutoTrans. Any page finishing,
                // including the weekly word list, also hides it.
                hideProgressDialog();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
        });
    }

    //仅在WebView内打开本应用服务器的页面
    private static boolean isAppServerUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "http".equalsIgnoreCase(uri.getScheme())
                && "203.0.113.10".equals(uri.getHost())
                && uri.getPort() == 8080;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning activity result first hides the WebView and any earlier result, before
        // the history or crop handling shows what it needs.
        mWebView.setVisibility(View.GONE);
        mResult.setVisibility(View.GONE);
        mResultVoice.setVisibility(View.GONE);
        if (requestCode == REQUEST_HISTORY) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getBundleExtra("history");
                // qstType is shifted by one to reuse the mode constants: 0 becomes MODE_TEXT, 1
                // MODE_IMAGE and 2 MODE_VOICE. Any other value leaves the source views as they
                // were.
                switch (bundle.getInt("qstType") + 1) {
                    case MODE_TEXT:
                        setSourceMode(MODE_AUTO);
                        mTextSource.setText(bundle.getString("source"));
                        break;
                    case MODE_IMAGE:
                        setSourceMode(MODE_IMAGE);

                        // For image questions, source holds a file id, and the picture is fetched
                        // asynchronously from the file service. The 文本 label makes the next press
                        // of the translate button reset the screen.
                        Global.showAsynImage(getContext(), "http://203.0.113.10:8080/FileSys/file/getFileById?project=MinLan&access_code=YOUR_ACCESS_CODE&id=" + bundle.getString("source"), mImageSource);
                        mDoTrans.setText("文本");
                        break;
                    case MODE_VOICE:
                        setSourceMode(MODE_JUST_PLAY);
                        // For voice questions, source is also a file id. The play icon is locked
                        // until PlayerListenerImpl makes it clickable again when playback
                        // completes.
                        mVoicePlay.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                mVoicePlay.setClickable(false);
                                mVoicePlay.setBackgroundResource(R.drawable.ic_voice_pause);
                                MediaPlayerUtil player = MediaPlayerUtil.getInstance();
                                player.init(new PlayerListenerImpl(v), 1, 0);
                                player.playOnline("http://203.0.113.10:8080/FileSys/file/getFileById?project=MinLan&access_code=YOUR_ACCESS_CODE&id=" + bundle.getString("source"));
                            }
                        });
                        mDoTrans.setText("文本");
                        break;
                }
                // aswType 0 shows text answers with a copy button, but only when target does not
                // start with /video.
                if (!bundle.getString("target").startsWith("/video")) {
                    if (bundle.getInt("aswType") == 0) {
                        mResult.setVisibility(View.VISIBLE);
                        mResult.setText(bundle.getString("target"));
                        mToHuman.setText("复制");
                        mToHuman.setVisibility(View.VISIBLE);
                    }
                }
                // aswType 1 means the target is the file id of a voice answer. It plays from the
                // file service when the voice icon is tapped.
                if (bundle.getInt("aswType") == 1) {
                    mResultVoice.setVisibility(View.VISIBLE);
                    mResultVoice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mResultVoice.setClickable(false);
                            mResultVoice.setBackgroundResource(R.drawable.ic_pause);
                            MediaPlayerUtil player = MediaPlayerUtil.getInstance();
                            player.init(new PlayerListenerImpl(view), 1, 0);
                            player.playOnline("http://203.0.113.10:8080/FileSys/file/getFileById?project=MinLan&access_code=YOUR_ACCESS_CODE&id=" + bundle.getString("target"));
                        }
                    });
                }
                if (bundle.getInt("aswType") == 2) {
                    // aswType 2 holds text and a voice file id joined by three underscores. For
                    // example, "hello___42" shows hello and plays file 42.
                    String[] target = bundle.getString("target").split("___");
                    mResult.setVisibility(View.VISIBLE);
                    mResult.setText(target[0]);
                    mResultVoice.setVisibility(View.VISIBLE);
                    mResultVoice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mResultVoice.setClickable(false);
                            mResultVoice.setBackgroundResource(R.drawable.ic_pause);
                            MediaPlayerUtil player = MediaPlayerUtil.getInstance();
                            player.init(new PlayerListenerImpl(view), 1, 0);
                            player.playOnline("http://203.0.113.10:8080/FileSys/file/getFileById?project=MinLan&access_code=YOUR_ACCESS_CODE&id=" + target[1]);
                        }
                    });
                    mToHuman.setText("复制");
                    mToHuman.setVisibility(View.VISIBLE);
                }
            }
            return;
        }
        // Every result other than history is treated as part of the photo flow. CropHelper chooses
        // what to do from the request code and then calls the crop callbacks.
        setSourceMode(MODE_IMAGE);


        //处理图片请求
        CropHelper.handleResult(this, requestCode, resultCode, data);
        if (requestCode == 1) {
            Log.e(TAG, "");

        }
    }

    //播放完后，复原
    private class PlayerListenerImpl implements PlayerListener {
        private View view;

        public PlayerListenerImpl(View v) {
            this.view = v;
        }

        public void onMediaPrepare() {
            view.setClickable(false);
            view.setBackgroundResource(R.drawable.ic_voice_pause);
        }

        public void onMediaStart() {
        }

        public void onMediaPause() {
        }

        public void onMediaComplete() {
            view.setClickable(true);
            view.setBackgroundResource(R.drawable.ic_voice_play);
        }

        @Override
        public void onMediaError() {
            // On error the view stays locked, because only onMediaComplete makes it clickable
            // again.
            Global.showToast(getContext(), "播放失败");
        }
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
    }

    private void addToDb(String source, String target) {
        // The target text is stored both as keyword and as target, together with the source and
        // the current time.
        HistoryDao dao = Global.getDbHelper(getContext()).getHistoryDao();
        History history = new History();
        history.setKeyword(target);
        history.setSource(source);
        history.setTarget(target);
        history.setDate(new Date());
        dao.insert(history);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        Log.d(TAG, "Crop Uri in path: " + uri.getPath());
        mTmpFile = new File(uri.getPath());
        // Compression is turned off in showTakePhoto, so this branch always decodes the cropped
        // image into the preview here and onCompressed is not needed.
        if (!mCropParams.compress) {
            mImageSource.setImageBitmap(BitmapUtil.decodeUriAsBitmap(getContext(), uri));

        }

        mCropParams = null;

        setSourceMode(MODE_IMAGE);
    }

    @Override
    public void onCompressed(Uri uri) {
        mImageSource.setImageBitmap(BitmapUtil.decodeUriAsBitmap(getContext(), uri));
    }

    @Override
    public void onCancel() {
        // A cancelled crop falls back to text input and shows the text field again.
        curSourceMode = MODE_TEXT;
        Global.showToast(getContext(), "取消裁剪!");
        setSourceMode(curSourceMode);
    }

    @Override
    public void onFailed(String message) {
        // Unlike onCancel, this only changes the mode without calling setSourceMode, so the
        // visible input stays as it was until the next mode change.
        curSourceMode = MODE_TEXT;
        Global.showToast(getContext(), "裁剪失败: " + message);
        //如果裁切失败，直接让用户使用文字翻译
    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        this.startActivityForResult(intent, requestCode);
    }

    /**
     * mode must be between 0 and 4, and initView must have filled every slot, because the loop
     * touches all five views. The call also hides old results and shows the clear button.
     */
    public void setSourceMode(int mode) {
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
        // Runs after the clearable field is emptied and hides the copy or human-translation button
        // that belonged to the previous text.
        mToHuman.setVisibility(View.GONE);
    }

    public void startMyTransHistory() {
        // Expects a result, so a picked history entry comes back under REQUEST_HISTORY and is
        // shown by onActivityResult.
        startActivityForResult(new Intent(getContext(), TransHistoryListActivity.class), REQUEST_HISTORY);
    }

    /**
     * 显示加载中Dialog
     */
    public void showProgressDialog(String title, String msg) {
        // The first call creates an indeterminate dialog that cannot be cancelled. Later calls
        // reuse it, changing title and message only while it is showing, and then show it.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getContext(), title, msg, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(msg);
        }
        progressDialog.show();
    }

    /**
     * 隐藏加载中Dialog
     */
    public void hideProgressDialog() {
        // Safe to call whether or not the dialog was ever created, which matters because every
        // page finish calls it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void playAudio(String url) {
        // Backslashes in the returned path are turned into forward slashes, for example "a\b.mp3"
        // becomes "a/b.mp3". The audio is then played at 1.5 times normal speed.
        url = url.replace("\\", "/");
        Log.e(TAG, url);
        // The player comes from getInstance and is initialised again with a new listener before
        // each play. Only errors are reported, through a toast.
        mPlayer = MediaPlayerUtil.getInstance();
        mPlayer.init(new PlayerListener() {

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

            @Override
            public void onMediaError() {
                Global.showToast(getContext(), "播放失败");
            }
        }, 1, 0);
        mPlayer.playOnlineWithSpeed(url,1.5f);
    }

    /**
     * Spaces and zero-width spaces are removed first. Text passing checkISNumChar after filterOTH
     * returns 2, text passing checkISLaos returns 1, and anything else returns 0. Callers treat 0
     * and 2 alike as the 中→老 direction.
     */
    public int checkTransType(String s) {
        s = s.trim().replaceAll(" ", "").replaceAll("\u200b", "");
        if (LaosTxtTool.checkISNumChar(LaosTxtTool.filterOTH(s))) {
            return 2;
        } else if (LaosTxtTool.checkISLaos(s)) {
            return 1;
        } else {
            return 0;
        }
    }
}
