/*
 * Starts downloads for list rows through a bound service's binder. It derives a course folder from
 * the row's URL, resets the target file for new or updatable rows, and hands that file to a
 * ProgressDownloader. It then reports the download to the server with an asynchronous call whose
 * result is only logged. All per-download state lives on the WordHolder passed in, which the
 * binder mutates, while the service keeps just the binder and the download root.
 */
package com.example.lwyread.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.example.lwyread.Global;
import com.example.lwyread.adapter.DownloadAdapter;
import com.example.lwyread.bean.SimpleResult;
import com.example.lwyread.util.ProgressDownloader;
import com.example.lwyread.util.SysConfig;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadService extends Service
{
    private static final String TAG = "DownloadService";


    /**
     * A single binder instance is returned to every client that binds.
     */
    private DownloadBinder mBinder = new DownloadBinder();

    private String mDownloadFolder = SysConfig.Home + "/Downloads/";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public DownloadService() {
    }

    public class DownloadBinder extends Binder
    {
        public void startDownLoad(DownloadAdapter.WordHolder current)
        {
            // The folder name is the URL's last path segment without its extension, so
            // "…/files/book1.zip" gives the download root plus "book1". This needs a "." after the
            // last "/", or substring throws.
            current.mCourseFolder = mDownloadFolder + current.mUrl.substring(current.mUrl.lastIndexOf("/")+ 1, current.mUrl.lastIndexOf("."));
            // in these states the target file is recreated empty before downloading
            if (current.mState == DownloadAdapter.State.UPDATABLE || current.mState == DownloadAdapter.State.NEW)
            {
                if (current.mFromFile.exists())
                    current.mFromFile.delete();

                // A failure here is only printed, and the download below still proceeds.
                try
                {
                    current.mFromFile.createNewFile();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            // A new downloader is built on each start and replaces any earlier one stored on the
            // holder.
            current.mDownloader =
                    new ProgressDownloader(current.mUrl,
                            current.mFromFile, current.mListener);
            current.mDownloader.resume();
            current.mDownloader.download(current.mHasLength);


            // The request runs in the background and its outcome never affects the file transfer.
            Global.getHttpService().doAddDownloadTime(current.mId).enqueue(new Callback<SimpleResult>()
            {
                @Override
                public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response)
                {
                    if (response.isSuccessful())
                    {
                        SimpleResult res = response.body();
                        // A successful HTTP response can still carry a nonzero code, which is
                        // treated as a server-side error.
                        if (res.getCode() != 0)
                        {
                            Log.e(TAG, res.getError().toString());
                        }
                    } else
                    {
                        Log.e(TAG, response.message().toString());
                    }
                }

                @Override
                public void onFailure(Call<SimpleResult> call, Throwable t)
                {
                    Log.e(TAG, t.toString());
                }
            });

        }

        public void pauseDownLoad() {

        }
        public void cancelDownLoad() {

        }
    }
}
