/*
 * Shows a course catalogue as a two-level list of chapters and sections with every group expanded,
 * and returns the pick to the caller. onCreate reads the extras and chooses the source. Mode 0
 * parses data1.dat in the course folder, and any other mode fetches the catalogue by id over HTTP.
 * Both paths fill mGroupName and mItems keyed by chapter number, then postInit builds the adapter
 * and the click handlers. A tap on a chapter or a section sets RESULT_OK with chapter, section,
 * title and subTitle extras and finishes the activity.
 */
package com.example.lwyread.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.example.lwyread.Global;
import com.example.lwyread.R;
import com.example.lwyread.adapter.CatalogueAdapter;
import com.example.lwyread.bean.Catalogue;
import com.example.lwyread.bean.ChapterInfo;
import com.example.lwyread.util.FileOperator;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CatalogueActivity extends AppCompatActivity {

    private static final String TAG = "CatalogueActivity";

    private Toolbar mToolbar;

    private TextView mTitle;

    /**
     * Folder that holds data1.dat; it is read only in local mode.
     */
    private String mCourseFolder;

    private ExpandableListView mList;

    private CatalogueAdapter mAdapter;

    /**
     * Chapter number maps to its sections, and each section number maps to the display text "name
     * chinese". A chapter's inner map is created by its section-0 row.
     */
    private Map<Integer, Map<Integer, String>> mItems = new HashMap<>();

    /**
     * Chapter number maps to the text shown on that chapter's group row.
     */
    private Map<Integer, String> mGroupName = new HashMap<>();

    private List<ChapterInfo> mChapterInfos;
    /**
     * A value of 0 selects the local file; the value is also handed to the adapter.
     */
    private int mLearningMode;

    /**
     * 初始化
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalogue);
        Intent intent = getIntent();
        mCourseFolder = intent.getStringExtra("courseFolder");
        // The default is -1 when the extra is absent, and that value takes the online path.
        mLearningMode = intent.getIntExtra("mode", -1);
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setText(getIntent().getStringExtra("name"));
        mToolbar = (Toolbar) findViewById(R.id.toolbar_common_tools);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mList = (ExpandableListView) findViewById(R.id.lv_catalogue_groups);
        if (mLearningMode == 0) initData();
        else initOnLineData();
    }

    /**
     * 实例化数据
     */
    private void initOnLineData() {
        // Both maps are emptied so that they hold only the entries built from this response.
        mItems.clear();
        mGroupName.clear();
        // With Retrofit on Android the callbacks run on the main thread, so the list can be
        // touched directly. A missing "id" extra is sent as -1.
        Global.getHttpService().getCatalogue(getIntent().getIntExtra("id", -1)).enqueue(new Callback<Catalogue>() {
            @Override
            public void onResponse(Call<Catalogue> call, Response<Catalogue> response) {
                // A non-2xx status is dropped with no toast, unlike a network failure.
                if (response.isSuccessful()) {
                    Catalogue catalogue = response.body();
                    // Code 0 means success. Any other code leaves the list without an adapter.
                    if (catalogue.getCode() == 0) {
                        Catalogue.CatalogueData[] catalogueData = catalogue.getData();
                        Catalogue.CatalogueData cd = null;
                        // A chapter's section-0 row must come before its sections, because
                        // mItems.get otherwise returns null and the put throws. For example, rows
                        // (1,0), (1,1), (1,2) give chapter 1 with sections 1 and 2.
                        for (int i = 0; i < catalogueData.length; i++) {
                            cd = catalogueData[i];
                            if (cd.getSection() == 0) {
                                mItems.put(cd.getChapter(), new HashMap<Integer, String>());
                                mGroupName.put(cd.getChapter(), cd.getName() + " " + cd.getChinese());
                            } else {
                                Map<Integer, String> subItems = mItems.get(cd.getChapter());
                                subItems.put(cd.getSection(), cd.getName() + " " + cd.getChinese());
                                mItems.put(cd.getChapter(), subItems);
                            }
                        }
                        postInit();
                    }
                }
            }

            @Override
            public void onFailure(Call<Catalogue> call, Throwable t) {
                Global.showToast(CatalogueActivity.this, "网络错误");
            }
        });
    }

    /**
     * 初始化
     */
    private void postInit() {
        // Runs only after both maps are filled by one of the two loaders.
        mAdapter = new CatalogueAdapter(this, mGroupName, mItems, mLearningMode);
        mList.setAdapter(mAdapter);
        // Every group is expanded, so all sections show without a tap.
        for (int index = 0; index < mAdapter.getGroupCount(); index++) {
            mList.expandGroup(index);
        }
        mList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Intent intent = new Intent();
                intent.putExtra("chapter", mAdapter.getGroupId(groupPosition));
                intent.putExtra("section", mAdapter.getChildId(groupPosition, 0));
                intent.putExtra("title", mAdapter.getGroup(groupPosition).toString());
                intent.putExtra("subTitle", mAdapter.getChild(groupPosition, 0).toString());
                setResult(RESULT_OK, intent);
                finish();
                return true;
            }
        });
        // The expand arrow is removed because the groups stay open.
        mList.setGroupIndicator(null);
        mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The extras match the group handler's, but they use the tapped child's position.
                Intent intent = new Intent();
                intent.putExtra("chapter", mAdapter.getGroupId(groupPosition));
                intent.putExtra("section", mAdapter.getChildId(groupPosition, childPosition));
                intent.putExtra("title", mAdapter.getGroup(groupPosition).toString());
                intent.putExtra("subTitle", mAdapter.getChild(groupPosition, childPosition).toString());
                setResult(RESULT_OK, intent);
                finish();
                return true;
            }
        });
    }

    /**
     * 实例化数据
     */
    private void initData() {
        mItems.clear();
        try {
            String detailJsonStr = FileOperator.read(mCourseFolder + File.separator + "data1.dat");
            // Everything after the last ']' is cut so trailing bytes cannot break parsing, so
            // "[{..}]xyz" becomes "[{..}]". With no ']', lastIndexOf gives -1, and -1 + 1 = 0
            // leaves an empty string.
            int lastRightBracket = detailJsonStr.lastIndexOf("]");
            detailJsonStr = detailJsonStr.substring(0, lastRightBracket + 1);
            mChapterInfos = JSONArray.parseArray(detailJsonStr, ChapterInfo.class);
            if (mChapterInfos == null) { // no ']' at all: the file was cut short
                throw new JSONException("no catalogue array");
            }
            int len = mChapterInfos.size();
            ChapterInfo cd = null;
            // The same heading-before-sections order as the online loop applies to the file rows.
            for (int index = 0; index < len; index++) {
                cd = mChapterInfos.get(index);
                if (cd.getSection() == 0) {
                    mItems.put(cd.getChapter(), new HashMap<Integer, String>());
                    mGroupName.put(cd.getChapter(), cd.getName() + " " + cd.getChinese());
                } else {
                    Map<Integer, String> subItems = mItems.get(cd.getChapter());
                    subItems.put(cd.getSection(), cd.getName() + " " + cd.getChinese());
                    mItems.put(cd.getChapter(), subItems);
                }
            }
            postInit();
        } catch (IOException | JSONException e) {
            // A read failure or a damaged file is reported, and the toast asks the user to download
            // the data again.
            Global.showToast(this, "数据文件不存在或已损坏,请从新下载~");
        }
    }

    /**
     * Back sends the user to the home screen instead of finishing, so no result is set and this
     * activity is not closed here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
}
