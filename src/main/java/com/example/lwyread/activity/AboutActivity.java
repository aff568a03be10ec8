/*
 * Sets up the about screen. After the layout is bound, it sets the shared title, turns the
 * toolbar's navigation icon into a back button that finishes the activity, and writes the app name
 * followed by the installed version name into the version view.
 */
package com.example.lwyread.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.example.lwyread.R;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * About screen: the version, the website (opens in a browser) and the phone (opens the dialer).
 */
public class AboutActivity extends AppCompatActivity {
    @BindView(R.id.tv_about_website)
    TextView mTvAboutWebsite;
    @BindView(R.id.tv_about_phone)
    TextView mTvAboutPhone;
    @BindView(R.id.tv_about_version)
    TextView mTvAboutVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Binding must follow setContentView, because the bound TextView fields are looked up in
        // the layout that was just set.
        ButterKnife.bind(this);
        ((TextView) findViewById(R.id.tv_common_title)).setText(R.string.titleAbout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_common_tools);
        // The toolbar's own title is blanked so the heading shows only in tv_common_title.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // If the package lookup throws, the exception is only printed and the version view keeps
        // whatever text the layout gives it.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            mTvAboutVersion.setText(getString(R.string.app_name) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_about_website:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.shareUrl))));
                break;
            case R.id.tv_about_phone:
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.aboutPhoneNumber))));
                break;
        }
    }
}
