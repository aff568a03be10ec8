/*
 * Shows a source text and its target text, both taken from the launching intent, and lets the user
 * copy the target text or hear it spoken. The read button URL-encodes the target text and checks
 * that it is Lao. It then asks the HTTP service for an audio file and plays the returned path
 * through MediaPlayerUtil. Copy puts the current target text on the clipboard. Both buttons reach
 * click through the ButterKnife binding.
 */
package com.example.lwyread.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.lwyread.Global;
import com.example.lwyread.Interface.PlayerListener;
import com.example.lwyread.R;
import com.example.lwyread.bean.ResultData;
import com.example.lwyread.util.LaosTxtTool;
import com.example.lwyread.util.MediaPlayerUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class ErrorBackActivity extends AppCompatActivity{

    private static final String TAG = "errorback";
    private String srcText = "";
    /**
     * Filled from the intent in onCreate; read() strips zero-width spaces from tarText in place,
     * so a later copy gets the stripped text.
     */
    private String tarText = "";

    private MediaPlayerUtil mPlayer;
    @BindView(R.id.tv_src)
    TextView tv_src;
    @BindView(R.id.tv_target)
    TextView tv_target;
    private Toolbar mToolbar;
    private TextView mTitle;



    public static final int REQUERST_PERMISSION_STORAGE = 124;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_back);
        ButterKnife.bind(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_common_tools);
        mToolbar.setTitle("");

        // 标题
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setText("错误反馈回复");

        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErrorBackActivity.this.finish();
            }
        });

        Intent intent = getIntent();
        // The launching intent must carry a bundle under "history" holding "source" and "target"
        // strings; getBundleExtra returns null when that bundle is absent.
        Bundle bundle=intent.getBundleExtra("history");

        srcText=bundle.getString("source");
        tarText=bundle.getString("target");

        tv_src.setText(srcText);
        tv_target.setText(tarText);

    }

    @OnClick({R.id.btn_read,R.id.btn_copy})
    public void click(View view){
        // Both buttons are bound to this method, which picks the action by view id.
        switch (view.getId()){
            case R.id.btn_read:
                read();
                break;
            case R.id.btn_copy:
                copy();
                break;
        }
    }

    private void copy() {
        Global.showToast(this,"已复制",2000);
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // 复制文本到剪贴板
        ClipData mClipData = ClipData.newPlainText("Label", tarText);
        cm.setPrimaryClip(mClipData);
    }


    private void read() {
        String txt = "";
        try {
            // UTF-8 is always supported by Java, so the catch is not expected to run; if it did,
            // txt would stay empty.
            txt = URLEncoder.encode(tarText, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        txt = txt.trim();
        tarText=tarText.replaceAll("\u200B","");   // 去掉不可见的零宽空格
        // The emptiness check and the Lao check use the stripped text, while the request sends
        // txt, which was encoded before stripping.
        if (tarText.length() > 0) {

            if (checkISLaos(tarText)) {
                laosSpeed(txt);
            } else {
                Global.showToast(this, "请输入老挝语");
            }
        } else {
            Global.showToast(this, "内容为空");
        }
    }

    /**
     * Filters the text with LaosTxtTool.filterLaos, encodes it with the platform default charset
     * and tests one byte per character at every third position. For two characters it looks at
     * bytes 0 and 3, so it relies on each remaining character taking three bytes. An empty
     * filtered string skips the loop and returns true.
     */
    public boolean checkISLaos(String etString) {
        etString = LaosTxtTool.filterLaos(etString);
        boolean flag = true;
            char[] text = etString.toCharArray();
            byte[] bytes = etString.getBytes();
            // 每个字符的首字节都必须是老挝文的编码前缀
            for (int i = 0; i < text.length; i++) {
                // The loop never exits early; one mismatch makes the result false for good.
                if (bytes[i * 3] != -32) {
                    flag = false;
                }
            }
        return flag;
    }

    /**
     * 老挝语语音
     *
     * @param txt
     */
    void laosSpeed(String txt) {
        // The stored id and token are sent as they are, including the defaults -1 and an empty
        // string when no user is stored.
        SharedPreferences pref = Global.getmIniUser(this);
        int Id = pref.getInt("Id", -1);
        String Token = pref.getString("Token", "");
        Global.getHttpService()
                .laosSpeed(Id, Token, txt)
                .enqueue(new retrofit2.Callback<ResultData<HashMap<String, String>>>() {
                    @Override
                    public void onResponse(Call<ResultData<HashMap<String, String>>> call, Response<ResultData<HashMap<String, String>>> response) {
                        if (response.isSuccessful()) {
                            ResultData<HashMap<String, String>> rs = response.body();
                            // Plays only when the body, its data map and the audioPath entry are
                            // all present; any other reply is ignored without a message.
                            if (rs != null && rs.getData() != null && rs.getData().get("audioPath") != null) {
                                playAudio(rs.getData().get("audioPath"));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultData<HashMap<String, String>>> call, Throwable t) {

                        // Failures are only logged.
                        Log.e(TAG, String.valueOf(t.getMessage()));
                    }
                });
    }


    /**
     * 播放音频
     *
     * @param Path
     */
    public void playAudio(String Path) {
        // Backslashes become forward slashes before the path goes to the player; for example,
        // a\b.mp3 becomes a/b.mp3.
        Path = Path.replace("\\", "/");
        Log.e(TAG, Path);
        mPlayer = MediaPlayerUtil.getInstance();
        // Only the error callback does anything, by showing a toast; the other callbacks are
        // empty.
        mPlayer.init(new PlayerListener() {
            @Override
            public void onMediaPrepare() {

            }

            @Override
            public void onMediaStart() {

            }

            @Override
            public void onMediaPause() {

            }

            @Override
            public void onMediaComplete() {

            }

            @Override
            public void onMediaError() {
                Global.showToast(ErrorBackActivity.this, "播放失败");
            }
        },1,0);
        mPlayer.playOnlineWithSpeed(Path,1.5f);
    }

}
