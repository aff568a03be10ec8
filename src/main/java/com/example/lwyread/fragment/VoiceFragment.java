/*
 * Records a voice clip in a bottom-anchored dialog while the record button is held, and hands the
 * clip to views that live in the host activity's layout. A press starts an ExtAudioRecorder
 * writing an uncompressed .wav under PATH. It also starts a worker thread that counts time in 0.2
 * s steps, updates a five-level volume image and posts progress messages to mRecordHandler.
 * Releasing the button, a cancel, or reaching MAX_TIME stops the recording. On release, clips of
 * MIN_TIME or less are dropped and the parent returns to auto mode, while longer ones switch the
 * host to its voice display layout, whose views then toggle playback through MyClickListener.
 * mRecord_State, mRecord_Time and mRecordPath are shared by the touch handler, the worker, the
 * handler and the player.
 */
package com.example.lwyread.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.lwyread.Global;
import com.example.lwyread.R;
import com.example.lwyread.util.AuditRecorderConfiguration;
import com.example.lwyread.util.ExtAudioRecorder;
import com.example.lwyread.util.SysConfig;

import java.io.File;
import java.io.IOException;

public class VoiceFragment extends DialogFragment {
    /**
     * These display views are looked up in the activity, not in the dialog's layout, so they
     * remain usable after the dialog is dismissed.
     */
    private LinearLayout mDisplayVoiceLayout;
    private ImageView mDisplayVoicePlay;
    private ProgressBar mDisplayVoiceProgressBar;
    private TextView mDisplayVoiceTime;
    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    /**
     * Playback position in whole seconds, the same unit as the progress bar's max, which is the
     * recording length.
     */
    private int mPlayCurrentPosition;
    /**
     * True while the display shows the pause icon, so the next click stops instead of playing.
     */
    private boolean mPlayState;

    /**
     * The directory is created in onCreate, before any recording can write into it.
     */
    private static final String PATH = SysConfig.Home + "/Record/";
    private static final int SAMPLE_RATE = 8000;
    /**
     * mRecord_State moves NO to ING on press, ING to ED on release, MAX_TIME or dismissal, and ED
     * back to NO only when a clip is rejected as too short.
     */
    private static final int RECORD_NO = 0;
    private static final int RECORD_ING = 1;
    private static final int RECORD_ED = 2;

    /**
     * In seconds, and compared with <=, so a release after two 0.2 s ticks (0.4 s) is rejected,
     * while one after three ticks (about 0.6 s) is kept.
     */
    private static final float MIN_TIME = (float) 0.5;
    /**
     * The worker adds 0.2 per tick, so this limit is reached after roughly 300 ticks, at which
     * point message 0 is sent.
     */
    private static final float MAX_TIME = 60;

    private ImageView mVolumn;
    /**
     * Five drawables, indexed by amplitude / 5000 clamped to 4.
     */
    private int[] mVolumnArray;
    private ExtAudioRecorder mRecordUtil;
    private View mView;
    private Button mRecord;
    /**
     * One instance is shared by the three host display views wired up in onDismiss.
     */
    private MyClickListener listener = new MyClickListener();

    private int mRecord_State = RECORD_NO;
    private float mRecord_Time;
    /**
     * Set only when a recording is accepted; onDismiss reads it to choose between enabling
     * playback and reverting the parent.
     */
    private boolean done = false;
    private double mRecord_Volume;
    private String mRecordPath;
    private double mMax;
    /**
     * Three alternative host views filled in by initView; setSourceMode makes exactly one of them
     * visible.
     */
    View[] mSourceMode = new View[3];

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Message 0 comes from the worker at MAX_TIME, and message 1 comes after each tick.
     */
    Handler mRecordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 录音结束

                    // Until the state changes, the worker loops without sleeping and may send
                    // message 0 many times; only the first one passes this check and stops the
                    // recorder.
                    if (mRecord_State == RECORD_ING) {
                        // 录音结束
                        mRecord_State = RECORD_ED;

                        mRecordUtil.stop();

                        mRecord_Volume = 0.0;

                        mDisplayVoicePlay.setImageResource(R.drawable.globle_player_btn_play);

                        // The bar max is whole seconds, e.g. 60.0 s gives 60.
                        mDisplayVoiceProgressBar.setMax((int) mRecord_Time);
                        mDisplayVoiceProgressBar.setProgress(0);
                        mDisplayVoiceTime.setText((int) mRecord_Time + "″");

                        // A recording that reached MAX_TIME is accepted as a release would accept it.
                        setSourceMode(2);
                        done = true;
                        dismiss();
                    }

                    break;

                case 1:// 更新AudioRecordUtil界面

                    // For example, after seven ticks mRecord_Time is about 1.4, so the bar and the
                    // text both show 1.
                    mDisplayVoiceProgressBar.setProgress((int) mRecord_Time);
                    mDisplayVoiceTime.setText((int) mRecord_Time + "″");
                    break;
            }
        }
    };

    class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // mPlayState switches between play and stop. Each play releases the last MediaPlayer and
            // creates a new one on mRecordPath.
            if (!mPlayState) {
                // The previous player is released so that each play starts from a fresh, prepared
                // instance.
                if (mMediaPlayer != null)
                    mMediaPlayer.release();
                mMediaPlayer = new MediaPlayer();
                try {
                    mMediaPlayer.setDataSource(mRecordPath);
                    mMediaPlayer.setVolume(1, 1);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();

                    // Polls the player while it plays; getCurrentPosition is in milliseconds, so
                    // 2500 ms shows as 2 on the bar.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            mDisplayVoiceProgressBar.setMax((int) mRecord_Time);
                            mPlayCurrentPosition = 0;
                            while (mMediaPlayer.isPlaying()) {

                                mPlayCurrentPosition = mMediaPlayer.getCurrentPosition() / 1000;
                                mDisplayVoiceProgressBar.setProgress(mPlayCurrentPosition);

                            }
                        }
                    }).start();
                    // Reached only if setDataSource, prepare and start did not throw; on an
                    // exception mPlayState stays false and the icon is unchanged.
                    mPlayState = true;
                    mDisplayVoicePlay.setImageResource(R.drawable.ic_voice_pause);

                    // On natural end, the icon and bar are reset so the next click begins a new
                    // playback.
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mMediaPlayer.stop();
                            mPlayState = false;
                            mDisplayVoicePlay.setImageResource(R.drawable.ic_voice_play);
                            mPlayCurrentPosition = 0;
                            mDisplayVoiceProgressBar.setProgress(mPlayCurrentPosition);
                        }
                    });
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Both branches leave mPlayState false, so the next click builds a new player;
                // with no player yet, the click does nothing.
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        mPlayState = false;
                        mMediaPlayer.stop();
                        mDisplayVoicePlay.setImageResource(R.drawable.ic_voice_play);
                        mPlayCurrentPosition = 0;
                        mDisplayVoiceProgressBar.setProgress(mPlayCurrentPosition);
                    } else {
                        mPlayState = false;
                        mDisplayVoicePlay.setImageResource(R.drawable.ic_voice_play);
                        mPlayCurrentPosition = 0;
                        mDisplayVoiceProgressBar.setProgress(mPlayCurrentPosition);
                    }
                }
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen dialog style without a title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_Fullscreen);
        // The result of mkdirs is not checked.
        File dir = new File(PATH);
        if (!dir.exists())
            dir.mkdirs();
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog spans the full width, wraps its height and sits at the bottom of the screen
        // with a zoom animation.
        getDialog().getWindow().setWindowAnimations(R.style.DialogZoomAnimation);
        Window window = getDialog().getWindow();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_voice, null);
        // initView must run before initListener, because the listener is attached to mRecord,
        // which initView assigns.
        initView(mView);
        initListener();
        return mView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // done is set only after an accepted recording. In that case the host's display views
        // start playback. Otherwise the parent goes back to source mode 0. A recording still
        // running (the dialog closed by the back key) is stopped.
        if (mRecord_State == RECORD_ING) {
            mRecord_State = RECORD_ED;
            mRecordUtil.stop();
        }
        if(done) {
            mDisplayVoicePlay.setOnClickListener(listener);
            mDisplayVoiceProgressBar.setOnClickListener(listener);
            mDisplayVoiceTime.setOnClickListener(listener);
        }
        else{
            parentToAutoMode();
        }
        super.onDismiss(dialog);
    }

    /** The host, OnlineFragment or CSFragment, goes back to its automatic source mode. */
    private void parentToAutoMode() {
        // Relies on the dialog being shown from a CSFragment or an OnlineFragment as its parent
        // fragment.
        if (getParentFragment() instanceof CSFragment)
            ((CSFragment)getParentFragment()).setSourceMode(CSFragment.MODE_AUTO);
        else
            ((OnlineFragment)getParentFragment()).setSourceMode(OnlineFragment.MODE_AUTO);
    }

    private void initListener() {
        mRecord.setOnTouchListener(new    View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下开始录音
                        if (mRecord_State != RECORD_ING) {

                            // Set before the worker starts, so the worker's loop condition already
                            // holds when it runs.
                            mRecord_State = RECORD_ING;

                            // The current time in milliseconds gives each press its own file name.
                            mRecordPath = PATH
                                    + System.currentTimeMillis() + ".wav";

                            //new AudioRecordUtil Configuration
                            AuditRecorderConfiguration configuration = new AuditRecorderConfiguration.Builder()
                                    .uncompressed(true).builder();

                            // A new recorder is built for every press, and prepare must come
                            // before start.
                            mRecordUtil = new ExtAudioRecorder(configuration);

                            mRecordUtil.setOutputFile(mRecordPath);
                            mRecordUtil.prepare();
                            mRecordUtil.start();
                            mVolumn.setVisibility(View.VISIBLE);



                            new Thread(new Runnable() {

                                @Override
                                public void run() {

                                    // Time is reset on the worker, so each recording counts from
                                    // zero.
                                    mRecord_Time = 0.0f;
                                    while (mRecord_State == RECORD_ING) {

                                        if (mRecord_Time >= MAX_TIME) {
                                            mRecordHandler.sendEmptyMessage(0);
                                        } else {

                                            try {
                                                // Sleeps first, then counts, so mRecord_Time
                                                // reflects time already elapsed.
                                                Thread.sleep(200);
                                                mRecord_Time += 0.2;
                                                // Rechecked after the sleep, because a release may
                                                // have stopped the recorder meanwhile.
                                                if (mRecord_State == RECORD_ING) {

                                                    mRecord_Volume = mRecordUtil.getMaxAmplitude();
                                                    // For example, an amplitude of 12000 gives index 2
                                                    // (ic_signal_3), and 32767 gives 6, which is clamped
                                                    // to 4.
                                                    final int index = (int) (mRecord_Volume / 5000);
                                                    // The image change is posted to the UI thread.
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mVolumn.setImageResource(mVolumnArray[index>4?4:index]);
                                                        }
                                                    });
                                                    mRecordHandler.sendEmptyMessage(1);
                                                }
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                    }
                                }
                            }).start();

                        }

                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:

                        // The volume image is hidden on every up or cancel, even when no recording
                        // is running.
                        mVolumn.setVisibility(View.GONE);
                        // Skips the handling when this gesture started no recording or MAX_TIME
                        // already ended it.
                        if (mRecord_State == RECORD_ING) {
                            // 松手结束录音
                            mRecord_State = RECORD_ED;

                            mRecordUtil.stop();

                            mRecord_Volume = 0.0;

                            if (mRecord_Time <= MIN_TIME) {

                                Global.showToast(getContext(), "录音时间过短");

                                // Back to NO, so the next press can record again.
                                mRecord_State = RECORD_NO;
                                mRecord_Time = 0.0f;

                                mDisplayVoiceTime.setText("0″");
                                mDisplayVoiceProgressBar.setProgress(0);

                                parentToAutoMode();
                                dismiss();

                            } else {
                                // Accepted: the host switches to the voice layout, and done lets
                                // onDismiss attach the playback listener.
                                setSourceMode(2);
                                done = true;
                                mDisplayVoicePlay.setImageResource(R.drawable.ic_voice_play);
                                // For example, 3.8 s of recording gives a bar max of 3 and the
                                // text 3″.
                                mDisplayVoiceProgressBar.setMax((int) mRecord_Time);
                                mDisplayVoiceProgressBar.setProgress(0);
                                mDisplayVoiceTime.setText((int) mRecord_Time + "″");

                                dismiss();
                            }
                        }
                        break;

                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the button keeps its default
                // touch handling.
                return false;
            }
        });
    }

    /**
     * Host views come from the activity and resolve only if its current layout contains these ids;
     * the record button and volume image come from the dialog's own view.
     */
    private void initView(View mView) {
        mDisplayVoiceLayout = (LinearLayout) getActivity().findViewById(R.id.voice_display_voice_layout);
        mDisplayVoicePlay = (ImageView) getActivity().findViewById(R.id.voice_display_voice_play);
        mDisplayVoiceProgressBar = (ProgressBar) getActivity().findViewById(R.id.voice_display_voice_progressbar);
        mDisplayVoiceTime = (TextView) getActivity().findViewById(R.id.voice_display_voice_time);
        mSourceMode[0] = getActivity().findViewById(R.id.edtTxt_online_source);
        mSourceMode[1] = getActivity().findViewById(R.id.iv_online_source);
        mSourceMode[2] = getActivity().findViewById(R.id.voice_display_voice_layout);
        mRecord = (Button) mView.findViewById(R.id.voice_record_btn);
        mVolumn = (ImageView) mView.findViewById(R.id.iv_voice_volumn);
        mVolumnArray = new int[]{R.drawable.ic_signal_1, R.drawable.ic_signal_2, R.drawable.ic_signal_3,
                R.drawable.ic_signal_4, R.drawable.ic_signal_5};
    }
    /**
     * Hides all three views and then shows one; for example, 2 leaves only the voice display
     * layout visible.
     */
    private void setSourceMode(int index) {
        for (View v : mSourceMode)
            v.setVisibility(View.GONE);
        mSourceMode[index].setVisibility(View.VISIBLE);
    }

    /**
     * Set on every press, including presses later rejected as too short, and null before the first
     * press.
     */
    public String getRecordPath() {
        return mRecordPath;
    }
}
