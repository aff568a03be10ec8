package com.example.lwyread;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.lwyread.Interface.FileService;
import com.example.lwyread.Interface.IHttpService;
import com.example.lwyread.Interface.WfService;
import com.example.lwyread.bean.NettyInfo;
import com.example.lwyread.bean.Unread;
import com.example.lwyread.db.DBHelper;
import com.example.lwyread.netty.HelloClient;
import com.example.lwyread.nettyPush.Client;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Global {
    private static final String TAG = "Global";
    private static ImageLoader mImageLoader = ImageLoader.getInstance() ;
    private static IHttpService mService;

    public static FileService getFileService() {
        if(fileService == null) { initFileRetrofit();}
        return fileService;
    }

    private static FileService fileService;

    public static WfService getWfService() {
        if(wfService == null) { initWfRetrofit();}
        return wfService;
    }

    private static WfService wfService;

    private static SharedPreferences mIniApp;

    private static SharedPreferences mIniUser;

    public static DisplayImageOptions options;

    public static DBHelper getDbHelper(Context context) {
        if (mHelper == null) {DBHelper.init(context.getApplicationContext());}
        mHelper = DBHelper.getInstance();
        return mHelper;
    }

    private static DBHelper mHelper;

    private static void initRetrofit() {
        mService = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl("http://203.0.113.10:8080/MinLanApp/")
                .build()
                .create(IHttpService.class);
    }
    private static void initFileRetrofit() {
        fileService = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl("http://203.0.113.10:8080/FileSys/")
                .build()
                .create(FileService.class);
    }

    private static void initWfRetrofit() {
        wfService = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl("http://203.0.113.10:8080/Workflow/app/wf/")
                .build()
                .create(WfService.class);
    }




    private static void initImageLoader(Context context) {
        //log
        L.writeDebugLogs(false);
        L.writeLogs(false);
        mImageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        mImageLoader.clearDiskCache();
        mImageLoader.clearMemoryCache();
        mImageLoader.handleSlowNetwork(true);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_loading)
                .showImageForEmptyUri(R.drawable.pic_loading)
                .showImageOnFail(R.drawable.pic_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
    }

    public static ImageLoader getImageLoader(Context context) {
        if(options == null) { initImageLoader(context.getApplicationContext());}
        return mImageLoader;
    }

    public static DisplayImageOptions getOptions(Context context) {
        if(options == null) { initImageLoader(context.getApplicationContext());}
        return options;
    }

    public static SharedPreferences getmIniApp(Context context) {
        if(mIniApp == null) { mIniApp = context.getApplicationContext().getSharedPreferences("MinLanguage.ini", Context.MODE_PRIVATE);}
        return mIniApp;
    }

    public static SharedPreferences getmIniUser(Context context) {
        if(mIniUser == null) {mIniUser = context.getApplicationContext().getSharedPreferences("MinLanguage.user", Context.MODE_PRIVATE);}
        return mIniUser;
    }


    public static IHttpService getHttpService() {
        if(mService == null) { initRetrofit();}
        return mService;
    }


    public static void showAsynImage(final Context context, String uri, final ImageView dest) {
        getImageLoader(context).displayImage(uri, dest,getOptions(context), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
            }
        });
    }

    public static void showToast(Context context, String msg){
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, String msg, int length){
        Toast.makeText(context.getApplicationContext(), msg, length).show();
    }


    static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            System.out.println(msg);
            String json = msg.obj.toString();

            Gson gson = new Gson();
            try {
                NettyInfo nettyInfo = gson.fromJson(json, NettyInfo.class);
                if(nettyInfo.getCode() == 3) {
                    //有客户提出新的问题，通知翻译
                    Uri uri =  RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone mRingtone = RingtoneManager.getRingtone(MyApplication.getGlobalContext(), uri);
                    mRingtone.play();
                    Global.showToast(MyApplication.getGlobalContext(), "有客户提出新的问题", Toast.LENGTH_LONG);
                    Intent it =  new Intent();
                    it.setAction("action.refreshUntranslate");
                    MyApplication.getGlobalContext().sendBroadcast(it);
                }
                if(nettyInfo.getCode() == 2) {
                    Global.showToast(MyApplication.getGlobalContext(), "你有新的翻译回答");
                    SharedPreferences pref = Global.getmIniUser(MyApplication.getGlobalContext());
                    int uid = pref.getInt("Id", -1);
                    String token = pref.getString("Token", "");
                    Global.getHttpService().getUnread(uid, token).enqueue(new retrofit2.Callback<Unread>() {
                        @Override
                        public void onResponse(Call<Unread> call, Response<Unread> response) {
                            if(response.isSuccessful() && response.body().getCode() == 0) {
                                int count = response.body().getData().length;
                                Intent it =  new Intent();
                                it.putExtra("count", count);
                                it.setAction("com.example.lwyread.minlanguage.broadcast");
                                MyApplication.getGlobalContext().sendBroadcast(it);
                            }
                        }

                        @Override
                        public void onFailure(Call<Unread> call, Throwable t) {

                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    public static HelloClient hc;
    public static Client pushClient;

    /** Stops both socket clients (at logout), so that the next user's login starts clients of their own. */
    public static void stopClients() {
        if (hc != null) {
            hc.close();
            hc = null;
        }
        if (pushClient != null) {
            pushClient.close();
            pushClient = null;
        }
    }

    public static void runClient() {
        hc = new HelloClient(handler);
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hc.run();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
        ).start();
    }

}
