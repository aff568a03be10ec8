/*
 * mState gates the calls: prepare leads to READY or ERROR, start to RECORDING, stop to STOPPED,
 * and start or stop in another state only logs. In the uncompressed mode prepare writes a 44-byte
 * header with zero sizes. A reader thread then appends PCM behind it while counting mPayloadSize
 * and the peak amplitude, and stop joins that thread before rewriting the header with the final
 * sizes. release frees the recorder and the file both after stop and after a failed prepare.
 */
package com.example.lwyread.util;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a file: a PCM WAV file when the configuration is uncompressed
 * (AudioRecord, read on a thread of its own), otherwise AMR through MediaRecorder.
 * Use: setOutputFile, prepare, start, stop. After stop the same recorder can record again:
 * prepare and start once more, and the file is written anew.
 */
public class ExtAudioRecorder {
    private static final String TAG = "ExtAudioRecorder";

    public enum State {INITIALIZING, READY, RECORDING, ERROR, STOPPED}

    private final AuditRecorderConfiguration mConfig;
    private State mState = State.INITIALIZING;
    private String mFilePath;

    // uncompressed
    private AudioRecord mAudioRecord;
    /**
     * Written by the reader thread and rewritten at the front by writeHeader; stop touches it only
     * after joining that thread.
     */
    private RandomAccessFile mFile;
    private Thread mThread;
    /**
     * volatile so the false set by stop ends the reader thread's loop.
     */
    private volatile boolean mRecording;
    private int mBufferSize;
    /**
     * Bytes of PCM written after the header; stop reads it only after the join, which makes the
     * thread's updates visible.
     */
    private int mPayloadSize;
    private volatile int mMaxAmplitude;

    // compressed
    private MediaRecorder mMediaRecorder;

    public ExtAudioRecorder(AuditRecorderConfiguration configuration) {
        mConfig = configuration;
    }

    public State getState() {
        return mState;
    }

    public void setOutputFile(String path) {
        if (mState == State.RECORDING) {
            return;
        }
        mFilePath = path;
    }

    public String getOutputFile() {
        return mFilePath;
    }

    /** Opens the microphone and the output file (its folder is made when missing). */
    public void prepare() {
        if (mState == State.RECORDING || mFilePath == null) {
            Log.e(TAG, "prepare() called in state " + mState + " or without an output file");
            mState = State.ERROR;
            return;
        }
        File parent = new File(mFilePath).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            if (mConfig.isUncompressed()) {
                int rate = mConfig.getSampleRate();
                // getMinBufferSize gives bytes or a negative error code; either way a value under
                // rate / 5 is raised to it, e.g. 3200 bytes at 16000 Hz.
                mBufferSize = AudioRecord.getMinBufferSize(rate, mConfig.getChannelConfig(), mConfig.getAudioFormat());
                if (mBufferSize < rate / 5) {
                    mBufferSize = rate / 5;// at least 100 ms of 16-bit samples
                }
                mAudioRecord = new AudioRecord(mConfig.getAudioSource(), rate, mConfig.getChannelConfig(),
                        mConfig.getAudioFormat(), mBufferSize);
                // The AudioRecord constructor can report failure through its state instead of an
                // exception; throwing here sends it through the catch, which releases it.
                if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new IOException("AudioRecord not initialized");
                }
                mFile = new RandomAccessFile(mFilePath, "rw");
                // Truncates whatever an earlier recording left in the file.
                mFile.setLength(0);
                mPayloadSize = 0;
                writeHeader();
            } else {
                mMediaRecorder = new MediaRecorder();
                mMediaRecorder.setAudioSource(mConfig.getAudioSource());
                // MediaRecorder needs this order (source, format, encoder, file, prepare); a call
                // out of order throws IllegalStateException, caught below.
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mMediaRecorder.setOutputFile(mFilePath);
                mMediaRecorder.prepare();
            }
            mState = State.READY;
        } catch (Exception e) {
            Log.e(TAG, "prepare failed", e);
            release();
            mState = State.ERROR;
        }
    }

    public void start() {
        if (mState != State.READY) {
            Log.e(TAG, "start() called in state " + mState);
            return;
        }
        mMaxAmplitude = 0;
        if (mConfig.isUncompressed()) {
            mAudioRecord.startRecording();
            mRecording = true;
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    readLoop();
                }
            }, TAG);
            mThread.start();
        } else {
            mMediaRecorder.start();
        }
        mState = State.RECORDING;
    }

    /** Ends the recording and completes the file. */
    public void stop() {
        if (mState != State.RECORDING) {
            Log.e(TAG, "stop() called in state " + mState);
            return;
        }
        if (mConfig.isUncompressed()) {
            mRecording = false;
            try {
                // Waiting for the reader to end means its last write and mPayloadSize are complete
                // before writeHeader seeks to 0 on the same file.
                mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mAudioRecord.stop();
            try {
                writeHeader();// now with the real sizes
            } catch (IOException e) {
                Log.e(TAG, "cannot finish " + mFilePath, e);
            }
        } else {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded,
                // e.g. right after start; the recorder is released anyway.
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.e(TAG, "stopped without data", e);
            }
        }
        release();
        mState = State.STOPPED;
    }

    /** The highest amplitude (0..32767) since the last call. */
    public int getMaxAmplitude() {
        if (mState != State.RECORDING) {
            return 0;
        }
        if (!mConfig.isUncompressed()) {
            return mMediaRecorder.getMaxAmplitude();
        }
        int max = mMaxAmplitude;
        mMaxAmplitude = 0;
        return max;
    }

    private void readLoop() {
        short[] buffer = new short[mBufferSize / 2];
        byte[] bytes = new byte[buffer.length * 2];
        // Bytes per second for 16-bit mono, e.g. 32000 at 16000 Hz.
        int byteRate = mConfig.getSampleRate() * 2;
        long begin = System.nanoTime();
        while (mRecording) {
            int n = mAudioRecord.read(buffer, 0, buffer.length);
            // Zero or a negative error code: nothing to write, retry shortly.
            if (n <= 0) {
                sleep(10);
                continue;
            }
            int max = mMaxAmplitude;
            for (int i = 0; i < n; i++) {
                short s = buffer[i];
                // Low byte first, the little-endian order WAV data needs.
                bytes[i * 2] = (byte) s;
                bytes[i * 2 + 1] = (byte) (s >> 8);
                max = Math.max(max, Math.abs((int) s));
            }
            // Math.abs(-32768) is 32768, so the peak is capped to stay within a short's range.
            mMaxAmplitude = Math.min(max, 32767);
            try {
                mFile.write(bytes, 0, n * 2);
            } catch (IOException e) {
                Log.e(TAG, "write failed", e);
                // The thread ends here; the state stays RECORDING until stop, and the header then
                // counts only what was written.
                return;
            }
            mPayloadSize += n * 2;
            // read() blocks on a device; where it answers at once, wait so the file keeps real time
            sleep(mPayloadSize * 1000L / byteRate - (System.nanoTime() - begin) / 1000000L);
        }
    }

    private static void sleep(long ms) {
        if (ms <= 0) {
            return;
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // RIFF/WAVE header for 16-bit mono PCM, 44 bytes, little-endian
    private void writeHeader() throws IOException {
        int rate = mConfig.getSampleRate();
        mFile.seek(0);
        mFile.writeBytes("RIFF");
        // RandomAccessFile writes big-endian, so every number is byte-reversed; 36 + payload is
        // the file size minus 8, e.g. 32000 data bytes give 32036 in a 32044-byte file.
        mFile.writeInt(Integer.reverseBytes(36 + mPayloadSize));
        mFile.writeBytes("WAVE");
        mFile.writeBytes("fmt ");
        mFile.writeInt(Integer.reverseBytes(16));
        mFile.writeShort(Short.reverseBytes((short) 1));// PCM
        mFile.writeShort(Short.reverseBytes((short) 1));// mono
        mFile.writeInt(Integer.reverseBytes(rate));
        mFile.writeInt(Integer.reverseBytes(rate * 2));// byte rate
        mFile.writeShort(Short.reverseBytes((short) 2));// block align
        mFile.writeShort(Short.reverseBytes((short) 16));// bits per sample
        mFile.writeBytes("data");
        mFile.writeInt(Integer.reverseBytes(mPayloadSize));
        // After the header the pointer sits at byte 44; seeking to the end puts it behind any
        // data, where readLoop appends.
        mFile.seek(mFile.length());
    }

    private void release() {
        if (mAudioRecord != null) {
            // Each field is nulled so a second release does nothing and a new prepare makes fresh
            // objects.
            mAudioRecord.release();
            mAudioRecord = null;
        }
        if (mFile != null) {
            try {
                mFile.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
            mFile = null;
        }
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }
}
