/*
 * Shows a course's introduction page in an embedded WebView, with a progress bar that follows page
 * loading. onCreateView binds the views and calls showContent. showContent sets zoom and layout
 * options and picks a default zoom from the screen density. It then keeps link navigation inside
 * the WebView and loads the page for the id argument.
 */
package com.example.lwyread.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.lwyread.R;

public class DetailImageFragment extends Fragment {

    private static final String TAG = "DetailImageFragment";

    @BindView(R.id.web_course_detail)
    WebView mWebDetail;

    @BindView(R.id.pb_course_detail)
    ProgressBar mProgress;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_course_detail_image,
                null);
        ButterKnife.bind(this, view);
        showContent();
        return view;
    }

    private void showContent() {
        // The id argument is the only input; it becomes the id query parameter of the page URL.
        int id = getArguments().getInt("id");
        WebSettings settings = mWebDetail.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setTextSize(WebSettings.TextSize.LARGER);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Density picks the default zoom: high, extra-high and TV screens get FAR, medium gets
        // MEDIUM and low gets CLOSE; any other density, such as xxhdpi, leaves the default zoom
        // unchanged.
        int densityDpi = outMetrics.densityDpi;
        if (densityDpi == DisplayMetrics.DENSITY_HIGH) { // 高分辨率
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_LOW) { // 低分辨率
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_TV) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        // 设置不用系统浏览器打开,直接显示在当前WebView
        mWebDetail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loadUrl keeps every followed link inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });

        mWebDetail.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // At 100 the bar is hidden; any lower value shows it again if it was hidden and
                // sets its value, so each new page load brings the bar back.
                if (newProgress == 100) {
                    // 网页加载完成
                    mProgress.setVisibility(View.INVISIBLE);
                } else {
                    // 加载中
                    if (View.INVISIBLE == mProgress.getVisibility()) {
                        mProgress.setVisibility(View.VISIBLE);
                    }
                    mProgress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // Only the id varies in this fixed page address; example: id 7 requests introduction?id=7.
        mWebDetail.loadUrl("http://203.0.113.10:8080/MinLanApp/course/introduction?id=" + id);
    }
}
