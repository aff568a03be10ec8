/*
 * Records a first install in the SharedPreferences file "MinLanguage.ini", storing FirstTime as
 * false and a DeviceId made from the MD5 of the current time, then opens MainActivity and
 * finishes. The guide-pager methods share state: showWelcome builds one ImageView per entry in
 * mImgs and installs the adapter and page listener, and initDots ties each dot to its index.
 * Afterwards, page changes and dot taps keep mCurPos and the disabled dot in step through
 * setCurDot. showWelcome must run before onClick or onPageSelected, because those use start,
 * mViewPager and mDots.
 */
package com.example.lwyread.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.lwyread.R;
import com.example.lwyread.adapter.ViewPagerAdapter;
import com.example.lwyread.util.MD5Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 开机屏幕显示界面
 */
public class WelcomeActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private static final String TAG = "WelcomeActivity";
    private SharedPreferences mIni;
    private Button start;
    /**
     * The length of this array sets both the number of guide pages and the number of dots read
     * from the container.
     */
    private int[] mImgs = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4};
    private ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;
    private List<View> mViews;

    private ImageView [] mDots;
    /**
     * Index of the dot currently shown as selected, which is the one left disabled.
     */
    private int mCurPos;

    private int remain=3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
        mIni = getSharedPreferences("MinLanguage.ini", MODE_APPEND);

        // The default of true means that a missing key counts as a first run.
        if(mIni.getBoolean("FirstTime",true) ) {
            // The millisecond clock is turned into a string and hashed, so the id depends only on
            // the time of first launch.
            String device_md5 = MD5Util.getMd5("" + System.currentTimeMillis());

            SharedPreferences.Editor mEditor = mIni.edit();
            mEditor.putBoolean("FirstTime",false);          //第一次在本设备安装
            mEditor.putString("DeviceId",device_md5); //设备号
            Log.e(TAG, device_md5);
            mEditor.commit();
        }

        // MainActivity opens on every launch, whether or not this is the first run.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();

    }


    //显示欢迎画面
    private void showWelcome(){

        start = (Button)findViewById(R.id.btn_welcome_start);
        start.setOnClickListener(this);

        mViews = new ArrayList<View>();

        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                ,ViewGroup.LayoutParams.WRAP_CONTENT);

        for(int i=0;i<mImgs.length;i++){
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(params);
            iv.setImageResource(mImgs[i]);
            mViews.add(iv);
        }

        mViewPager = (ViewPager)findViewById(R.id.vp_welcome_imgs);
        mAdapter = new ViewPagerAdapter(mViews);
        mViewPager.setAdapter(mAdapter);

        mViewPager.addOnPageChangeListener(this);

        initDots();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    //初始化小圆点
    private void initDots(){
        // The container must hold at least mImgs.length child ImageViews; otherwise getChildAt
        // returns null and the loop fails.
        LinearLayout ll = (LinearLayout) findViewById(R.id.lnrLyt_welcome_dotContainer);
        mDots = new ImageView[mImgs.length];

        for(int i=0;i<mDots.length;i++){
            mDots[i] =(ImageView) ll.getChildAt(i);
            // Enabled means not selected; only the dot at mCurPos is left disabled.
            mDots[i].setEnabled(true);
            mDots[i].setOnClickListener(this);
            // The index stored as the tag is read back in onClick to choose the page.
            mDots[i].setTag(i);
        }
        mCurPos=0;
        mDots[mCurPos].setEnabled(false);
    }


    //设置当前视图
    private void setCurView(int pos){
        // Only indexes from 0 to mImgs.length-1 (0 to 3 with four images) are accepted.
        if(pos<0||pos>mImgs.length-1){
            return;
        }
        mViewPager.setCurrentItem(pos);
    }

    //设置当前圆点样式
    private void setCurDot(int pos){

        // Returns when pos is already current, so selecting the same page again does not re-enable
        // its dot.
        if(pos<0||pos>mImgs.length-1||mCurPos==pos){
            return;
        }
        // The new dot is disabled before the old one is enabled, and mCurPos moves last so that it
        // still names the old dot here.
        mDots[pos].setEnabled(false);
        mDots[mCurPos].setEnabled(true);

        mCurPos=pos;
    }


    /**
     * 监听小圆点和按钮
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_welcome_start) {
            SharedPreferences.Editor mEditor = mIni.edit();
            mEditor.putBoolean("FirstTime",false);          //第一次在本设备安装
            mEditor.commit();

            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);

            this.finish();
        }else{
            // Any view other than the start button is taken to be a dot, whose tag is its Integer
            // index.
            int pos =(Integer) v.getTag();
            setCurView(pos);
            // If the pager's page-change callback has already moved the dot, this call returns
            // early because mCurPos equals pos.
            setCurDot(pos);
        }
    }

    /**
     * 实现接口的三个方法
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The start button is hidden on every page change and shown again only on index 3, the
        // last of the four guide images.
        start.setVisibility(View.GONE);
        setCurDot(position);
        if(position==3){
            start.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
