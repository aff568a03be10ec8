/*
 * Shows one translation question and lets the user answer it by typing or by recording audio, then
 * submits the answer. onCreate reads the question from the intent extras and shows it as text, an
 * image or a play icon, depending on qstType. postCreate wires up recording only once RECORD_AUDIO
 * is held and sets the first recording path; recordEnd later replaces that path with the
 * recorder's file. A typed answer goes to the server through doCommit, while an empty text box
 * uploads the recording through UploadUtil. mPlayUrlMode, set on each play tap, tells the player
 * callbacks whether to update the question's icon or the recording's.
 */
package com.example.lwyread.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.lwyread.Global;
import com.example.lwyread.Interface.PlayerListener;
import com.example.lwyread.R;
import com.example.lwyread.bean.SimpleResult;
import com.example.lwyread.util.AuditRecorderConfiguration;
import com.example.lwyread.util.DialogUtil;
import com.example.lwyread.util.ExtAudioRecorder;
import com.example.lwyread.util.MediaPlayerUtil;
import com.example.lwyread.util.SysConfig;
import com.example.lwyread.util.UploadUtil;
import com.example.lwyread.view.ClearableEditText;
import com.example.lwyread.view.RecordButton;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TranslateActivity extends AppCompatActivity implements PlayerListener, RecordButton.RecordListener{
    @BindView(R.id.toolbar_common_tools)
    Toolbar mToolbar;
    @BindView(R.id.tv_common_title)
    TextView mTitle;
    @BindView(R.id.sv_trans_container)
    ScrollView mSrcContainer;
    @BindView(R.id.tv_trans_txt)
    TextView mSrcTxt;
    @BindView(R.id.iv_trans_img)
    ImageView mSrcImg;
    @BindView(R.id.iv_trans_sound)
    ImageView mSrcSound;
    @BindView(R.id.btn_trans_sound)
    RecordButton mTransSound;
    @BindView(R.id.rltLyt_trans_voice)
    RelativeLayout mRltLytTransVoice;
    @BindView(R.id.iv_trans_sound_icon)
    ImageView mTransSoundIcon;
    @BindView(R.id.edtTxt_trans_txt)
    ClearableEditText mTransTxt;
    @BindView(R.id.btn_trans_commit)
    Button mTransCommit;
    @BindView(R.id.tv_trans_long)
    TextView mTransLong;

    /**
     * mId goes into the submit map; mQstId, mQstName and mQstTime are only read from the extras.
     */
    private int mQstType, mId, mQstId;
    private String mQstCon, mQstName, mQstTime, mFilePath, error;
    private SharedPreferences mIni;
    private static final String TAG = "TranslateActivity";
    /**
     * Recordings are saved as millisecond-named .wav files in a Record folder under
     * SysConfig.Home.
     */
    private static final String PATH = SysConfig.Home + "/Record/"; //录音文件默认保存路径
    public static final int REQUERST_PERMISSION_RECORD = 123;
    public static final int REQUERST_PERMISSION_STORAGE = 124;


    // 播放声音的标识
    private int mPlayUrlMode;
    private static final int PLAY_URL_SRC = 0;
    private static final int PLAY_URL_TRANS = 1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate);
        ButterKnife.bind(this);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setText("翻译");
        mIni = Global.getmIniUser(this);
        // The intent must carry extras: id, qstCon, qstId, qstName, qstTime and qstType. Missing
        // int keys read as 0, so a missing qstType shows text.
        Bundle bundle = getIntent().getExtras();
        mId = bundle.getInt("id");
        mQstCon = bundle.getString("qstCon");
        mQstId = bundle.getInt("qstId");
        mQstName = bundle.getString("qstName");
        mQstTime = bundle.getString("qstTime");
        mQstType = bundle.getInt("qstType");
        // For type 0 qstCon is the text itself; for types 1 and 2 it is a media path appended to
        // the media host. Any other type leaves all three views hidden.
        switch (mQstType){
            case 0:
                mSrcTxt.setVisibility(View.VISIBLE);
                mSrcTxt.setText(mQstCon);
                break;
            case 1:
                mSrcImg.setVisibility(View.VISIBLE);
                Global.getImageLoader(this).displayImage("http://media.cdn.example/" + mQstCon, mSrcImg);
                break;
            case 2:
                // The sound is not loaded here; tapping the icon streams it.
                mSrcSound.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // From API 23 on, RECORD_AUDIO must be granted at run time; earlier versions grant it at
        // install, so postCreate runs at once.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                // postCreate then waits for onRequestPermissionsResult. If the user refuses, the
                // record button gets no recorder and mFilePath stays null.
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUERST_PERMISSION_RECORD);
            } else {
                postCreate();
            }
        } else {
            postCreate();
        }
    }

    private void postCreate() {
        //录音等准备工作
        mFilePath = PATH +  System.currentTimeMillis() + ".wav"; //设置翻译录音文件路径
        // Uncompressed output, matching the .wav file name.
        AuditRecorderConfiguration configuration = new AuditRecorderConfiguration
                .Builder()
                .uncompressed(true)
                .builder();
        ExtAudioRecorder recorder = new ExtAudioRecorder(configuration);
        recorder.setOutputFile(mFilePath);
        // The button drives the recorder, and its recordEnd callback comes back to this activity.
        mTransSound.setAudioRecord(recorder);
        mTransSound.setRecordListener(this);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case REQUERST_PERMISSION_RECORD: // 录音权限申请
                // Only a grant of the record request proceeds; a denial or an empty result leaves
                // recording off.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    postCreate();
                }
        }
    }

    @OnClick({R.id.iv_trans_sound, R.id.rltLyt_trans_voice, R.id.btn_trans_commit,
            R.id.tv_trans_long})
    public void onViewClicked(View view){
        MediaPlayerUtil player = MediaPlayerUtil.getInstance();
        switch (view.getId()){
            case R.id.iv_trans_sound:
                // The mode is set before playing, so onMediaPrepare and the other callbacks pick
                // the right icon.
                mPlayUrlMode = PLAY_URL_SRC;
                player.init(this, 1, 0);
                player.playOnline("http://media.cdn.example/" + mQstCon);
                break;
            case R.id.rltLyt_trans_voice:
                mPlayUrlMode = PLAY_URL_TRANS;
                player.init(this, 0, 0);
                // Plays the last recording from local storage, at the path set by postCreate or
                // recordEnd.
                player.playLocal(mFilePath);
                break;
            case R.id.btn_trans_commit:
                Map<String,Object> map = new HashMap<>();
                map.put("id", mId);
                // A missing login gives userId -1 and an empty name.
                map.put("userId", mIni.getInt("Id", -1));
                map.put("userName", mIni.getString("Name", ""));
                // An empty text box means the answer is the recording (aswType 1). Any typed text
                // wins over a recording and is sent as aswType 0.
                if(mTransTxt.getText().toString().equals("")) {
                    if (mFilePath == null || !new File(mFilePath).exists()){
                        error = "请先翻译";
                    }
                    map.put("aswType", 1);
                    // Without RECORD_AUDIO there is no recording path: UploadUtil refuses a null file.
                    new UploadUtil(this,mFilePath == null ? null : new File(mFilePath),UploadUtil.MODE_ANSWER,map).start();
                } else {
                    map.put("aswType", 0);
                    map.put("answer", mTransTxt.getText().toString());
                    doCommit(map);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the answer map. Code 0 shows a dialog whose OK closes this screen, and any other code
     * shows the server's error. An unsuccessful HTTP response shows its status message, and a
     * network failure shows the exception.
     */
    private void doCommit(Map<String,Object> map){
        Log.e(TAG, map.toString());
        Global.getHttpService().transCommit(map)
                .enqueue(new Callback<SimpleResult>() {
                    @Override
                    public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                        if (response.isSuccessful()){
                            SimpleResult result = response.body();
                            if (result.getCode() == 0)
                                new DialogUtil().create(TranslateActivity.this,"翻译提交成功！",
                                        "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                },true).show();
                            else
                                Global.showToast(TranslateActivity.this,result.getError());
                        }else {
                            Log.e(TAG,response.message().toString());
                            Global.showToast(TranslateActivity.this,response.message().toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<SimpleResult> call, Throwable t) {
                        Log.e(TAG,t.toString());
                        Global.showToast(TranslateActivity.this,t.toString());
                    }
                });
    }

    ////////////////////播放录音文件方法//////////////////////
    @Override
    public void onMediaPrepare() {
        // Shows a pause icon on whichever sound is about to play.
        if(mPlayUrlMode==PLAY_URL_SRC)
            mSrcSound.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause));
        else
            mTransSoundIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_voice_pause));
    }

    @Override
    public void onMediaStart() {

    }

    @Override
    public void onMediaPause() {

    }

    @Override
    public void onMediaComplete() {
        // Restores the play icon of the sound that finished.
        if(mPlayUrlMode==PLAY_URL_SRC)
            mSrcSound.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play));
        else
            mTransSoundIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_voice_play));
    }

    @Override
    public void onMediaError() {
        // An error resets the icon the same way completion does, then adds a toast.
        if(mPlayUrlMode==PLAY_URL_SRC)
            mSrcSound.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play));
        else
            mTransSoundIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_voice_play));
        Global.showToast(this, "声音播放错误！");
    }

    // RecordButton回调函数，在这里处理录音时间和文件路径等信息
    @Override
    public void recordEnd(float seconds, String filePath) {
        mRltLytTransVoice.setVisibility(View.VISIBLE);
        // Seconds are truncated and shown with a trailing double quote; for example, 7.8 becomes
        // 7".
        mTransLong.setText(String.valueOf((int)seconds) + "\"");
        // Replaces the postCreate path with the recorder's file, which later playback and upload
        // use.
        mFilePath = filePath;
    }
}
