/*
 * Turns touch events into a start and a stop of the given recorder. mRecording guards both steps,
 * so a repeated down does nothing, and neither does an up after a start that failed. While
 * recording, the label is swapped for a hint and restored afterwards. The length is computed from
 * the events' own timestamps.
 */
package com.example.lwyread.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.example.lwyread.Global;
import com.example.lwyread.util.ExtAudioRecorder;

/**
 * Press and hold to record on the recorder given with setAudioRecord; on release the recording
 * stops and the listener hears its length (the time between the press and release events) and
 * file. A press shorter than MIN_SECONDS is
 * dropped with a toast.
 */
public class RecordButton extends AppCompatButton {
    /**
     * Measured in seconds.
     */
    private static final float MIN_SECONDS = 0.5f;

    public interface RecordListener {
        void recordEnd(float seconds, String filePath);
    }

    private ExtAudioRecorder mRecorder;
    private RecordListener mListener;
    private CharSequence mIdleText;
    private long mStartTime;
    private boolean mRecording;

    public RecordButton(Context context) {
        super(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAudioRecord(ExtAudioRecorder recorder) {
        mRecorder = recorder;
    }

    public void setRecordListener(RecordListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a recorder, the button behaves as a plain button.
        if (mRecorder == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord(event.getEventTime());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopRecord(event.getEventTime());
                break;
        }
        // Returns true for every event, moves included, so the button keeps the gesture until up
        // or cancel; normal click handling never runs.
        return true;
    }

    private void startRecord(long time) {
        if (mRecording) {
            return;
        }
        mRecorder.prepare();
        mRecorder.start();
        // Whether the start worked is read from the recorder's state. On failure mRecording stays
        // false, so the later up is ignored.
        if (mRecorder.getState() != ExtAudioRecorder.State.RECORDING) {
            Global.showToast(getContext(), "无法录音");
            return;
        }
        mRecording = true;
        mStartTime = time;
        // Saves the current label so stopRecord can restore it.
        mIdleText = getText();
        setText("松开 结束");
        setPressed(true);
    }

    private void stopRecord(long time) {
        if (!mRecording) {
            return;
        }
        // Cleared before stopping, so a second up or cancel returns early.
        mRecording = false;
        mRecorder.stop();
        setText(mIdleText);
        setPressed(false);
        // Event times are in milliseconds. A down at 1000 and an up at 1300 give 0.3 s, which is
        // below 0.5, so the recording, already stopped, is dropped.
        float seconds = (time - mStartTime) / 1000f;
        if (seconds < MIN_SECONDS) {
            Global.showToast(getContext(), "录音时间过短");
            return;
        }
        if (mListener != null) {
            mListener.recordEnd(seconds, mRecorder.getOutputFile());
        }
    }
}
