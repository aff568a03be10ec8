/*
 * Sets up the main screen. It records itself in a static field, makes sure the app folder exists
 * and installs the shared toolbar. It then fills a FragmentTabHost with three tabs, each showing a
 * fragment class that the tab host creates with no arguments.
 */
package com.example.lwyread.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.example.lwyread.R;
import com.example.lwyread.fragment.CourseListFragment;
import com.example.lwyread.fragment.OnlineFragment;
import com.example.lwyread.fragment.SettingFragment;
import com.example.lwyread.util.SysConfig;

import java.io.File;

/**
 * Main screen: one toolbar shared by the tab fragments, and the tabs for courses, translation and me.
 */
public class MainActivity extends AppCompatActivity {
    public static int comfromPushmsg = 0;
    /**
     * Set in each onCreate to the newest instance.
     */
    public static MainActivity mainActivitythis;
    public FragmentTabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainActivitythis = this;
        new File(SysConfig.Home).mkdirs(); // the app's folder, where the Me tab writes the share icon
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_common_tools);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab; the fragments go into the tabcontent container under
        // the support fragment manager.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        addTab("course", R.string.tabCourse, CourseListFragment.class);
        addTab("online", R.string.tabOnline, OnlineFragment.class);
        addTab("me", R.string.tabMe, SettingFragment.class);
    }

    /**
     * The indicator is the text of the string resource, and the content is the given fragment
     * class, created with null arguments.
     */
    private void addTab(String tag, int label, Class<?> fragment) {
        mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(getString(label)), fragment, null);
    }
}
