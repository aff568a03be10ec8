/*
 * Shows a start screen that, on first launch, stores a device id. Until the user has accepted the
 * terms, it first shows a consent dialog; after that it moves on to MainActivity after a short
 * delay. Its state lives in the "MinLanguage.ini" preferences under FirstTime, DeviceId and
 * UserPermit. Accepting writes UserPermit and schedules the shared TimerTask with a shorter delay,
 * while refusing closes the screen. The dialog body comes from agreementText, which swaps the
 * resource's link spans for MyURLSpan, so tapping a link opens PrivateRulesActivity with a page
 * address.
 */
package com.example.lwyread.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.lwyread.R;
import com.example.lwyread.util.MD5Util;

import java.util.Timer;
import java.util.TimerTask;

public class SimpleWelcomeActivity extends Activity{
    /**
     * Preferences file holding the launch flags; onCreate opens it before any read or write.
     */
    private SharedPreferences mIni;
    private String TAG = "SimpleWelcomeActivity";
    /**
     * A new Timer is created just before each scheduling, and the task cancels it once
     * MainActivity is started.
     */
    private Timer timer;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_simple_welcome);
        mIni = getSharedPreferences("MinLanguage.ini", Activity.MODE_PRIVATE);
        // Absent keys give the defaults, so a fresh install reads FirstTime true and UserPermit
        // false: it both records an id and sees the dialog.
        boolean isFirstTime = mIni.getBoolean("FirstTime", true);
        boolean isUserPermit = mIni.getBoolean("UserPermit", false);
        if (isFirstTime){ //如果是第一次登陆，则生成一下设备编号，以备后用
            long millsecond = System.currentTimeMillis();
            // The device id is the MD5 of the current time in milliseconds, so it differs between
            // installs but is not tied to the hardware.
            String deviceId = MD5Util.getMd5(String.valueOf(millsecond));
            SharedPreferences.Editor editor = mIni.edit();
            editor.putBoolean("FirstTime", false);
            editor.putString("DeviceId",deviceId);
            Log.e(TAG, deviceId);
            // commit writes synchronously, so FirstTime is already false before the screen moves
            // on, and this block runs once per install.
            editor.commit();
        }
        // Without a stored permit the timer is not started here; only the dialog's accept button
        // starts it.
        if (!isUserPermit){
            permisionDialog();

        }else  {
            timer = new Timer();
            // One second after onCreate the task starts MainActivity.
            timer.schedule(task, 1000);
        }
    }

    /**
     * Runs on the Timer's background thread after the delay, then opens MainActivity, closes
     * this screen and ends the Timer's thread. A TimerTask can be scheduled only once, and each
     * path here schedules it at most once.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            Intent intent = new Intent(SimpleWelcomeActivity.this, MainActivity.class);
            SimpleWelcomeActivity.this.startActivity(intent);
            SimpleWelcomeActivity.this.finish();
            timer.cancel();
        }
    };
    @SuppressLint("ResourceAsColor")
    public void permisionDialog(){
        // The dialog has a centered custom title and the agreement text as its body.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView titleTv = new TextView(this);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setTextSize(20.f);
        titleTv.setPadding(20,60,20,20);
        titleTv.setText(R.string.launch_permit_title);
       builder.setCustomTitle(titleTv);
        // Refusing closes the dialog and this activity without writing UserPermit, so the dialog
        // comes back on the next launch.
        builder.setNegativeButton("不同意",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
               finish();
            }
        });
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                long millsecond = System.currentTimeMillis();
                String copyStr = MD5Util.getMd5(String.valueOf(millsecond));
                SharedPreferences.Editor editor = mIni.edit();
                // Stores consent, so later launches skip the dialog and take the one-second path
                // in onCreate.
                editor.putBoolean("UserPermit", true);
                Log.e(TAG, copyStr);
                editor.commit();
                timer = new Timer();
                // Half a second after accepting, the same task opens MainActivity.
                timer.schedule(task, 500);
            }
        });
        builder.setView(agreementText());
        // Not cancelable, so back and outside taps do nothing and one of the two buttons must be
        // pressed.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Builds a TextView whose span ranges are char offsets into the literal; EXCLUSIVE_INCLUSIVE
     * spans would grow with text added at their end. The movement method is what makes the URLSpan
     * react to taps.
     */
    public TextView clickText(){
        TextView clickText = new TextView(this);
        SpannableString spanable = new SpannableString("这句话中有百度超链接,有高亮显示，这样，或者这样，还有斜体.");
        //设置下划线文字
        spanable.setSpan(new URLSpan("http://www.baidu.com"), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置背景色
        spanable.setSpan(new BackgroundColorSpan(Color.RED), 17, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置文字前景色
        spanable.setSpan(new ForegroundColorSpan(Color.YELLOW), 20, 24, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        //设置斜体
        spanable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC), 27, 29, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        clickText.setText(spanable);
        clickText.setMovementMethod(LinkMovementMethod.getInstance());
        return clickText;
    }
    public TextView agreementText(){
        TextView mTxt = new TextView(this);
        mTxt.setText(R.string.launch_permit);
        mTxt.setMovementMethod(LinkMovementMethod.getInstance());
        mTxt.setTextSize(14);
        mTxt.setLineSpacing(2,1.5f);
        mTxt.setPadding(20,30,20,30);
        // The rewrite runs only when the displayed text is Spannable; otherwise the TextView is
        // returned with the text as set.
        CharSequence text = mTxt.getText();
        if ((text instanceof Spannable)) {
            int end = text.length();
            Spannable sp = (Spannable) mTxt.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // clearSpans drops every span the copy carried, styling included, so only the
            // MyURLSpan links added below remain.
            style.clearSpans();
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                // Each link keeps the start and end of the span it replaces, read from the
                // original text because the builder's spans are gone.
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            mTxt.setText(style);
        }
        return mTxt;
    }

    /**
     * Replaces a URLSpan so a tap opens a screen in the app; the span's url serves only as a key.
     */
    private class MyURLSpan extends ClickableSpan {
        private String mUrl;
        MyURLSpan(String url) {
            mUrl = url;
        }
        @Override
        public void onClick(View widget) {
            // Only the two keys below do anything, and any other url makes the tap a no-op. Each
            // key opens PrivateRulesActivity with a page address in the "link" extra.
            if(mUrl.equals("link1")){
                Intent intent = new Intent(SimpleWelcomeActivity.this,PrivateRulesActivity.class);
                intent.putExtra("link","http://203.0.113.10:8080/MinLanApp/share/permitUse");
                startActivity(intent);
            }
            if (mUrl.equals("link2")){
                Intent intent = new Intent(SimpleWelcomeActivity.this,PrivateRulesActivity.class);
                intent.putExtra("link","http://203.0.113.10:8080/MinLanApp/share/permitPrivte");
                startActivity(intent);
            }
        }
    }


}
