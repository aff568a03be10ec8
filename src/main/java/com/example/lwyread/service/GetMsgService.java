/*
 * Runs a self-rescheduling Runnable on a main-thread Handler. onBind reads the user's id and token
 * from the binding intent and starts the loop; onUnbind and onDestroy remove it. Each run calls
 * getUnread, which skips the request when no user id was passed and, on a reply with code 0,
 * broadcasts the length of the returned array. Clients reach the service object itself through
 * MyBinder.getService.
 */
package com.example.lwyread.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.example.lwyread.Global;
import com.example.lwyread.bean.Unread;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Bound service that, while bound, asks question/unread every POLL_PERIOD for the user given by
 * the "id" and "token" extras and broadcasts the number of unread answers as "count" with
 * ACTION_UNREAD (the broadcast Global sends when the socket reports a new answer).
 */
public class GetMsgService extends Service {
    private static final String TAG = "GetMsgService";
    public static final String ACTION_UNREAD = "com.example.lwyread.minlanguage.broadcast";
    /**
     * 60 * 1000 ms, one minute between polls.
     */
    private static final long POLL_PERIOD = 60 * 1000;

    private final MyBinder mBinder = new MyBinder();
    /**
     * The Handler is created while the service is built on the main thread, so the loop runs on
     * the main looper.
     */
    private final Handler mHandler = new Handler();
    private int mId = -1;
    private String mToken = "";

    public class MyBinder extends Binder {
        public GetMsgService getService() {
            return GetMsgService.this;
        }
    }

    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            getUnread();
            // The next run is posted right after the request is enqueued, not after its reply, so
            // polls come every POLL_PERIOD however long a reply takes.
            mHandler.postDelayed(this, POLL_PERIOD);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // A missing "id" extra gives -1, which makes getUnread skip the request while the loop
        // keeps running.
        mId = intent.getIntExtra("id", -1);
        mToken = intent.getStringExtra("token");
        // Removing first means a repeated bind restarts the schedule instead of adding a second
        // loop; the first poll runs at once.
        mHandler.removeCallbacks(mPoll);
        mHandler.post(mPoll);
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mHandler.removeCallbacks(mPoll);
        // Returning false asks for no onRebind call.
        return false;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mPoll);
        super.onDestroy();
    }

    private void getUnread() {
        if (mId == -1) {
            return;
        }
        Global.getHttpService().getUnread(mId, mToken).enqueue(new Callback<Unread>() {
            @Override
            public void onResponse(Call<Unread> call, Response<Unread> response) {
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    Intent it = new Intent(ACTION_UNREAD);
                    // The count is the number of unread entries returned; an empty array
                    // broadcasts 0.
                    it.putExtra("count", response.body().getData().length);
                    sendBroadcast(it);
                }
            }

            @Override
            public void onFailure(Call<Unread> call, Throwable t) {
                // Failures are only logged; the next scheduled poll tries again.
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }
}
