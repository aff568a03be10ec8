/*
 * Opens a toolbar screen whose WebView loads the URL from the "link" extra, with JavaScript on.
 * The heading comes from title(), so subclasses change only the heading and share the loading
 * code.
 */
package com.example.lwyread.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.lwyread.R;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Shows the page given in the link extra (here the activity page; the agreement and push-message
 * screens show theirs the same way).
 */
public class HotActivity extends AppCompatActivity {
    @BindView(R.id.tv_common_title)
    TextView mTitle;
    @BindView(R.id.toolbar_common_tools)
    Toolbar mToolbar;
    @BindView(R.id.wv_hot_activity)
    WebView mWvHot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot);
        ButterKnife.bind(this);
        mTitle.setText(title());
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWvHot.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links followed from the page load inside this WebView rather
        // than being handed to another app.
        mWvHot.setWebViewClient(new WebViewClient());
        mWvHot.loadUrl(getIntent().getStringExtra("link"));
    }

    /**
     * Subclass hook that returns the string resource shown as the heading; it is read once, in
     * onCreate.
     */
    protected int title() {
        return R.string.titleHot;
    }
}
