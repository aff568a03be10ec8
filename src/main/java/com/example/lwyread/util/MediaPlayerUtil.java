/*
 * startQueue resets the shared state and calls playCurrent, which builds a new MediaPlayer for the
 * current item and prepares it asynchronously; onPrepared starts it, onCompletion moves to next,
 * and any failure goes through onItemError. next plays the following item only in list mode;
 * otherwise finish releases everything and reports onMediaComplete. Player callbacks act only
 * while their player is still mPlayer, so a released player cannot disturb a newer queue. Each
 * listener call captures the listener first and is delivered through post on the main thread.
 */
package com.example.lwyread.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.lwyread.Interface.PlayerListener;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One shared android.media.MediaPlayer wrapper. Call init(listener, source, mode) before each
 * play call: source 1 = URL, 0 = local file; mode 0 = one item, 1 = a list. init stops what is
 * playing. The listener is called on the main thread; after an error or a stop it also gets
 * onMediaComplete so its UI returns to idle.
 */
public class MediaPlayerUtil {

    private static final String TAG = "MediaPlayerUtil";
    private static MediaPlayerUtil sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private PlayerListener mListener;
    private boolean mOnline;
    private boolean mListMode;
    private List<String> mQueue = new ArrayList<>();
    private int mIndex;
    private float mSpeed = 1f;
    /**
     * True from startQueue until release; stop sends onMediaComplete only when it was set, so an
     * idle stop stays silent.
     */
    private boolean mBusy;
    /**
     * False until the first item of a queue starts, so onMediaPrepare fires once per queue.
     */
    private boolean mPrepared;
    /**
     * Temporary mp3 of the current .dat item, deleted whenever the player is released.
     */
    private File mTmpFile;

    private MediaPlayerUtil() {
    }

    public static synchronized MediaPlayerUtil getInstance() {
        if (sInstance == null) {
            sInstance = new MediaPlayerUtil();
        }
        return sInstance;
    }

    public void init(PlayerListener listener, int source, int mode) {
        // stop reads mListener before it is replaced below, so the listener of what was playing
        // gets onMediaComplete, not the new one.
        stop();
        mListener = listener;
        // Any source other than 1 counts as local, and any mode other than 1 as single.
        mOnline = source == 1;
        mListMode = mode == 1;
    }

    public void playOnline(String url) {
        playOnlineWithSpeed(url, 1f);
    }

    /** Plays url at the given rate (PlaybackParams, API 23+; older versions play at normal speed). */
    public void playOnlineWithSpeed(String url, float speed) {
        List<String> one = new ArrayList<>();
        one.add(url);
        startQueue(one, speed);
    }

    public void playLocal(String path) {
        List<String> one = new ArrayList<>();
        one.add(path);
        startQueue(one, 1f);
    }

    public void playAllOnline(List<String> urls) {
        // In single mode only the first URL plays, as next ends the queue unless mListMode.
        startQueue(urls, 1f);
    }

    /** Plays local files in order; ".dat" course audio is decoded with FileOperator.trueMp3Path. */
    public void playAllLocal(List<String> paths) {
        startQueue(paths, 1f);
    }

    /** Stops and releases the player; a listener that was playing gets onMediaComplete. */
    public void stop() {
        boolean wasBusy = mBusy;
        release();
        mQueue = new ArrayList<>();
        if (wasBusy) {
            final PlayerListener l = mListener;
            post(new Runnable() {
                @Override
                public void run() {
                    if (l != null) {
                        l.onMediaComplete();
                    }
                }
            });
        }
    }

    /**
     * @return true when a HEAD request for url answers 2xx within a few seconds. The request runs
     * on its own thread, so this may be called from the main thread.
     */
    public static boolean isNetFileAvailable(final String url) {
        // AtomicBoolean carries the result from the worker thread to the caller.
        final AtomicBoolean ok = new AtomicBoolean(false);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("HEAD");
                    conn.setConnectTimeout(3000);
                    conn.setReadTimeout(3000);
                    int code = conn.getResponseCode();
                    ok.set(code >= 200 && code < 300);
                } catch (Exception e) {
                    Log.e(TAG, "isNetFileAvailable: " + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        t.start();
        try {
            // Blocks the calling thread up to 4 s; with 3 s each for connect and read the worker
            // can take longer, and a result arriving after the wait is ignored.
            t.join(4000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return ok.get();
    }

    private void startQueue(List<String> items, float speed) {
        release();
        // Copied so later changes to the caller's list do not matter; null becomes empty, and
        // playCurrent then finishes at once with onMediaComplete.
        mQueue = new ArrayList<>(items == null ? new ArrayList<String>() : items);
        mIndex = 0;
        mSpeed = speed;
        mPrepared = false;
        mBusy = true;
        playCurrent();
    }

    private void playCurrent() {
        if (mIndex >= mQueue.size()) {
            finish();
            return;
        }
        String path = mQueue.get(mIndex);
        // Only local .dat files are copied; a failed copy leaves path null, handled as an error
        // below.
        if (!mOnline && path != null && path.endsWith(".dat")) {
            mTmpFile = FileOperator.trueMp3Path(path);
            path = mTmpFile == null ? null : mTmpFile.getAbsolutePath();
        }
        final MediaPlayer mp = new MediaPlayer();
        mPlayer = mp;
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // A player released by next, stop or a new queue is no longer mPlayer, so its late
                // callbacks are dropped.
                if (player == mPlayer) {
                    onItemPrepared(player);
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if (player == mPlayer) {
                    next();
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                if (player == mPlayer) {
                    Log.e(TAG, "error " + what + "/" + extra);
                    onItemError();
                }
                // true marks the error handled, so MediaPlayer does not follow it with
                // onCompletion.
                return true;
            }
        });
        try {
            if (path == null) {
                throw new IllegalArgumentException("no playable file");
            }
            mp.setDataSource(path);
            mp.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "play " + path + ": " + e);
            onItemError();
        }
    }

    private void onItemPrepared(MediaPlayer mp) {
        try {
            if (mSpeed != 1f && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(mSpeed));
            }
            mp.start();
        } catch (Exception e) {
            Log.e(TAG, "start: " + e);
            onItemError();
            return;
        }
        // A list of three items gives onMediaPrepare and onMediaStart, then onMediaStart twice
        // more.
        final boolean first = !mPrepared;
        mPrepared = true;
        final PlayerListener l = mListener;
        post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    if (first) {
                        l.onMediaPrepare();
                    }
                    l.onMediaStart();
                }
            }
        });
    }

    /** An item failed: report it; a list goes on with the next item, a single item ends. */
    private void onItemError() {
        final PlayerListener l = mListener;
        post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onMediaError();
                }
            }
        });
        // A single item thus reports onMediaError, then onMediaComplete.
        if (mListMode) {
            next();
        } else {
            finish();
        }
    }

    private void next() {
        // releasePlayer, not release, so mBusy stays true between items.
        releasePlayer();
        mIndex++;
        // An index past the end, or single mode after its first item, ends the queue.
        if (mListMode && mIndex < mQueue.size()) {
            playCurrent();
        } else {
            finish();
        }
    }

    private void finish() {
        // Clearing mBusy here keeps a later stop from sending a second onMediaComplete.
        release();
        final PlayerListener l = mListener;
        post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onMediaComplete();
                }
            }
        });
    }

    private void release() {
        mBusy = false;
        releasePlayer();
    }

    private void releasePlayer() {
        MediaPlayer mp = mPlayer;
        // Cleared before release so the callbacks' identity check fails for this player.
        mPlayer = null;
        if (mp != null) {
            mp.release();
        }
        if (mTmpFile != null) {
            mTmpFile.delete();
            mTmpFile = null;
        }
    }

    private void post(Runnable r) {
        // On the main thread the callback runs at once, keeping its order with the caller's work;
        // elsewhere it is queued to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMainHandler.post(r);
        }
    }

}
