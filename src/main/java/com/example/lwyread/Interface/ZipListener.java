package com.example.lwyread.Interface;

/**
 * Unzip callbacks, called on the worker thread that does the unzipping.
 */
public interface ZipListener {

    void onUnzipStart();

    /**
     * @param result the unzip result (negative on failure)
     * @param msg    a message to show to the user
     */
    void onUnzipFinished(int result, String msg);

}
