package com.example.lwyread;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.example.lwyread.activity.PushMessageListActivity;
import com.example.lwyread.nettyPush.Client;
import com.example.lwyread.nettyPush.Msg;

public class MyApplication extends Application {
    private static MyApplication app;
    private int mFinalCount;

    private static Context mContext;
    private boolean isDownloading;

    public static Context getGlobalContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isDownloading = false;
        app = this;
        mContext = getApplicationContext();
        if(Build.VERSION.SDK_INT>=24){
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                mFinalCount++;
                // whenever a user is logged in (also right after a login) and the socket clients are not running
                SharedPreferences pref = Global.getmIniUser(getApplicationContext());
                int uid = pref.getInt("Id", -1);
                if (uid != -1 && Global.hc == null) {
                    Global.runClient();
                    Global.pushClient = new Client();
                    Global.pushClient.doConnect();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                mFinalCount--;
                if (mFinalCount == 0) {
                }
                Log.i("onActivityStopped", mFinalCount + "");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    public static MyApplication getInstance() {
        return app;
    }

    public void showNotify(Msg msg) {
        Intent it = new Intent(this, PushMessageListActivity.class);
        long mid = msg.getMid();
        int id = (int) (Math.random() * 65000);
        int type = msg.getType();
        //intent: 跳转目标页面
        PendingIntent pIntent = PendingIntent.getActivity(this, id, it, PendingIntent.FLAG_UPDATE_CURRENT);
        if(Build.VERSION.SDK_INT>=26){
            //O : 26
            //创建 通道 NotificationChannel (需要 API 26)
            //1.通道 ID(String)
            //2.渠道名称
            //3.重要性级别
            NotificationChannel channel = new NotificationChannel(mid+"",mid+"", NotificationManager.IMPORTANCE_HIGH);

            //创建 通道 管理器
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            //创建通道
            manager.createNotificationChannel(channel);
            //创建通道信息 Nitification 建造者
            NotificationManager nM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification n = null;
            if(type == 3) {
                n = new NotificationCompat.Builder(this,mid+"")
                        .setContentTitle(msg.getTitle())
                        .setContentText(msg.getBody())
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.warn)
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.warn))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setContentIntent(pIntent)
                        .build();

            } else if(type == 4) {
                n = new NotificationCompat.Builder(this,mid+"")
                        .setContentTitle(msg.getTitle())
                        .setContentText(msg.getBody())
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.msg)
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.msg))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setContentIntent(pIntent)
                        .build();
            }

            //构建消息通知Notification，发出通知
            nM.notify(id, n);
        }else{
            NotificationManager nM = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            //显示消息
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle(msg.getTitle())
                    .setContentText(msg.getBody())
                    .setSmallIcon(R.drawable.warn)//左上角的图标，必须设
                    .setWhen(System.currentTimeMillis())//设置消息的产生时间
                    .setContentIntent(pIntent)
                    .setDefaults(Notification.DEFAULT_ALL);
            //构建消息通知Notification，发出通知
            nM.notify((int) mid, builder.build());

        }

    }
}
