/*
 * Callbacks through which a download reports progress, success, failure, pause or cancellation.
 */
package com.example.lwyread.Interface;

public interface DownLoadListener {

    void onProgress(int progress);

    void onSuccess();

    void onFailed();

    void onPaused();

    void onCanceled();

}
