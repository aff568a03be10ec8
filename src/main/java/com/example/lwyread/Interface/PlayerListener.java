package com.example.lwyread.Interface;

/**
 * Playback callbacks of MediaPlayerUtil, always delivered on the main thread.
 */
public interface PlayerListener {

    /** The source is prepared and playback is about to start. */
    void onMediaPrepare();

    void onMediaStart();

    void onMediaPause();

    /** Playback ended (also after an error or a stop), the UI may return to idle. */
    void onMediaComplete();

    void onMediaError();

}
