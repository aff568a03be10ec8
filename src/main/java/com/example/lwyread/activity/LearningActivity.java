/*
 * Drives one course's learning screen. onCreate reads the course extras and checks for data1.dat
 * to decide whether the course is local, then on first creation opens CatalogueActivity for a
 * result. The picked chapter and section come back in onActivityResult, which stops any playback
 * and then builds one of two adapters: a LocalPhraseAdapter from the section's .dat file, or an
 * OnlinePhraseAdapter after an asynchronous server call. At most one of the two adapter fields is
 * non-null at a time, and both play-all and stopPlaying act on whichever is set. mPlaying changes
 * only through mPlayAllListener, which also flips the button text.
 */
package com.example.lwyread.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.example.lwyread.Global;
import com.example.lwyread.Interface.PlayerListener;
import com.example.lwyread.R;
import com.example.lwyread.adapter.LocalPhraseAdapter;
import com.example.lwyread.adapter.OnlinePhraseAdapter;
import com.example.lwyread.bean.LocalPhrase;
import com.example.lwyread.bean.Section;
import com.example.lwyread.util.FileOperator;
import com.example.lwyread.util.SysConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Learning one course (extras "id", "cid", "name", "cidStr", "available"): a chapter and section
 * are picked in CatalogueActivity, then their phrases are listed. A downloaded course is read
 * from Home/Downloads/<cid> (CatalogueActivity mode 0, LocalPhraseAdapter), any other from the
 * server (OnlinePhraseAdapter, audio under file_source/<cidStr>). "available" lets the rows add
 * favourites.
 */
public class LearningActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "LearningActivity";
    /**
     * Request code matched in onActivityResult, so only catalogue results change the list.
     */
    private static final int REQUEST_CATALOGUE = 1;
    /**
     * Sent to getSection together with the literal 1 as its last two arguments.
     */
    private static final int PAGE_SIZE = 100;

    /**
     * Course id from the "id" extra, -1 when absent; it is passed on to the catalogue and to
     * getSection.
     */
    private int mId;
    private String mCidStr;
    private String mName;
    private boolean mAvailable;
    /**
     * Folder of a downloaded course, SysConfig.Home/Downloads/<cid>; it is also sent to
     * CatalogueActivity in online mode.
     */
    private String mCourseFolder;
    /** The course has been downloaded and unpacked. */
    private boolean mLocal;

    private RecyclerView mList;
    private Button mPlayAll;
    private LocalPhraseAdapter mLocalAdapter;
    private OnlinePhraseAdapter mOnlineAdapter;
    /**
     * True from onMediaPrepare to onMediaComplete of play-all; it decides whether the play-all
     * button starts or stops playback.
     */
    private boolean mPlaying;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning);
        Intent intent = getIntent();
        mId = intent.getIntExtra("id", -1);
        mCidStr = intent.getStringExtra("cidStr");
        mName = intent.getStringExtra("name");
        mAvailable = intent.getBooleanExtra("available", false);
        mCourseFolder = SysConfig.Home + "/Downloads/" + intent.getStringExtra("cid");
        // Only data1.dat is checked here; the per-section files are read later, in showLocal.
        mLocal = new File(mCourseFolder, "data1.dat").exists();

        ((TextView) findViewById(R.id.tv_common_title)).setText(mName);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_common_tools);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mList = (RecyclerView) findViewById(R.id.rv_learning_phrases);
        mList.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.btn_learning_catalogue).setOnClickListener(this);
        mPlayAll = (Button) findViewById(R.id.btn_learning_playAll);
        mPlayAll.setOnClickListener(this);
        // Skipped when the activity is recreated from saved state, so the catalogue is not opened
        // a second time.
        if (savedInstanceState == null) {
            openCatalogue();
        }
    }

    private void openCatalogue() {
        Intent intent = new Intent(this, CatalogueActivity.class);
        intent.putExtra("courseFolder", mCourseFolder);
        // Mode 0 for a downloaded course, 1 otherwise.
        intent.putExtra("mode", mLocal ? 0 : 1);
        intent.putExtra("name", mName);
        intent.putExtra("id", mId);
        startActivityForResult(intent, REQUEST_CATALOGUE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CATALOGUE || resultCode != RESULT_OK) {
            return;
        }
        // The positions come back as long extras and are narrowed to int; a missing extra gives
        // chapter or section 0.
        int chapter = (int) data.getLongExtra("chapter", 0);
        int section = (int) data.getLongExtra("section", 0);
        String title = data.getStringExtra("title");
        String subTitle = data.getStringExtra("subTitle");
        // Playback of the previous section is stopped before its adapter is replaced. Otherwise
        // the old player would keep running with no field left to reach it, because stopPlaying
        // only sees the current adapters.
        stopPlaying();
        if (mLocal) {
            showLocal(chapter, section, title, subTitle);
        } else {
            showOnline(chapter, section, title, subTitle);
        }
    }

    /** Phrases of a downloaded section: <courseFolder>/<chapter>_<section>.dat, a JSON array. */
    private void showLocal(int chapter, int section, String title, String subTitle) {
        try {
            String json = FileOperator.read(mCourseFolder + File.separator + chapter + "_" + section + ".dat");
            // Everything after the last ']' is dropped so trailing bytes after the array do not
            // break parsing; for example "[{..}]\n" becomes "[{..}]".
            json = json.substring(0, json.lastIndexOf("]") + 1);
            List<LocalPhrase> phrases = JSONArray.parseArray(json, LocalPhrase.class);
            // A header row with the section's title and subtitle is inserted at index 0, so the
            // adapter sees it as position 0, ahead of the phrases.
            LocalPhrase head = new LocalPhrase();
            head.setChinese(title);
            head.setForeign(subTitle);
            phrases.add(0, head);
            // Clearing the online adapter keeps play-all and stopPlaying on the list now shown.
            mOnlineAdapter = null;
            mLocalAdapter = new LocalPhraseAdapter(this, phrases, mCourseFolder, mAvailable);
            mList.setAdapter(mLocalAdapter);
        } catch (IOException e) {
            Global.showToast(this, "数据文件不存在或已损坏,请从新下载~");
        }
    }

    private void showOnline(int chapter, int section, String title, String subTitle) {
        JsonObject json = new JsonObject();
        json.addProperty("chinese", title);
        json.addProperty("foreign", subTitle);
        // The header is built by Gson from a JsonObject with the chinese and foreign keys, which
        // gives it the same type as the server rows.
        final Section.OnlinePhrase head = new Gson().fromJson(json, Section.OnlinePhrase.class);
        Global.getHttpService().getSection(mId, chapter, section, PAGE_SIZE, 1).enqueue(new Callback<Section>() {
            @Override
            public void onResponse(Call<Section> call, Response<Section> response) {
                // A non-2xx HTTP reply shows its status message; a successful body with a code
                // other than 0 shows the server's error text.
                if (!response.isSuccessful()) {
                    Global.showToast(LearningActivity.this, response.message());
                    return;
                }
                Section result = response.body();
                if (result.getCode() != 0) {
                    Global.showToast(LearningActivity.this, result.getError());
                    return;
                }
                List<Section.OnlinePhrase> phrases = new ArrayList<>();
                phrases.add(head);
                // The server rows follow the header row, in the order of the reply.
                phrases.addAll(Arrays.asList(result.getData()));
                mLocalAdapter = null;
                mOnlineAdapter = new OnlinePhraseAdapter(LearningActivity.this, phrases, mCidStr, mAvailable);
                mList.setAdapter(mOnlineAdapter);
            }

            @Override
            public void onFailure(Call<Section> call, Throwable t) {
                Global.showToast(LearningActivity.this, "网络连接失败，请重试");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_learning_catalogue:
                openCatalogue();
                break;
            case R.id.btn_learning_playAll:
                // A tap while playing stops playback instead of restarting it.
                if (mPlaying) {
                    stopPlaying();
                    break;
                }
                try {
                    if (mLocalAdapter != null) {
                        mLocalAdapter.playAll(mPlayAllListener);
                    } else if (mOnlineAdapter != null) {
                        mOnlineAdapter.playAll(mPlayAllListener);
                    } else {
                        Global.showToast(this, "请先选择章节");
                    }
                } catch (IOException e) {
                    Global.showToast(this, "播放失败");
                }
                break;
        }
    }

    /**
     * Only prepare and complete do anything here, keeping mPlaying and the button text in step;
     * start, pause and error are ignored.
     */
    private PlayerListener mPlayAllListener = new PlayerListener() {
        @Override
        public void onMediaStart() {
        }

        @Override
        public void onMediaPause() {
        }

        @Override
        public void onMediaPrepare() {
            mPlaying = true;
            mPlayAll.setText("停止播放");
        }

        @Override
        public void onMediaComplete() {
            mPlaying = false;
            mPlayAll.setText("全部播放");
        }

        @Override
        public void onMediaError() {
        }
    };

    /**
     * Destroys the player of whichever adapter exists. It runs before a new section is shown, on
     * the stop tap of play-all, and in onPause.
     */
    private void stopPlaying() {
        if (mLocalAdapter != null) {
            mLocalAdapter.destroyPlayer();
        }
        if (mOnlineAdapter != null) {
            mOnlineAdapter.destroyPlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the audio, so it does not keep playing in the background.
        stopPlaying();
    }
}
