/*
 * Opens the PDF named by the "filePath" extra read-only, keeping the descriptor and the
 * PdfRenderer open for the activity's life and closing both in onDestroy. showPage renders one
 * page at a time at screen width into a new bitmap, then updates the page counter and the enabled
 * state of both buttons. onClick moves mIndex by one within the page count. If opening fails, the
 * renderer stays null and the buttons do nothing.
 */
package com.example.lwyread.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lwyread.R;

import java.io.File;

/**
 * Shows the PDF at the "filePath" extra one page at a time, drawn by PdfRenderer into an
 * ImageView, with buttons for the previous and next page.
 */
public class PDFViewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Null when the file could not be opened; onClick checks for this before paging.
     */
    private PdfRenderer mRenderer;
    private ParcelFileDescriptor mFd;
    private ImageView mPage;
    private TextView mPageNo;
    private Button mPrev, mNext;
    /**
     * Zero-based index of the page shown; the label shows it plus one.
     */
    private int mIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_common_tools);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        File file = new File(getIntent().getStringExtra("filePath"));
        ((TextView) findViewById(R.id.tv_common_title)).setText(file.getName());
        mPage = (ImageView) findViewById(R.id.iv_pdf_page);
        mPageNo = (TextView) findViewById(R.id.tv_pdf_page);
        mPrev = (Button) findViewById(R.id.btn_pdf_prev);
        mNext = (Button) findViewById(R.id.btn_pdf_next);
        mPrev.setOnClickListener(this);
        mNext.setOnClickListener(this);
        try {
            // A missing file throws here, and a file PdfRenderer cannot read throws in its
            // constructor; either way a toast is the only result.
            mFd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            mRenderer = new PdfRenderer(mFd);
            showPage(0);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "文档出错", Toast.LENGTH_SHORT).show();
        }
    }

    private void showPage(int index) {
        // The page is opened, rendered and closed within this call, because PdfRenderer allows
        // only one open page at a time and the next showPage opens another.
        PdfRenderer.Page page = mRenderer.openPage(index);
        // Rendered to the screen's width, white behind the page.
        int width = getResources().getDisplayMetrics().widthPixels;
        // The height keeps the page's aspect ratio. A 595x842 page on a 1080-pixel-wide screen
        // gives 1080*842/595 = 1528. The Math.max calls avoid a zero divisor and a zero-height
        // bitmap.
        int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bitmap is filled white first, because render leaves the pixels it does not paint as
        // they were.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        mPage.setImageBitmap(bitmap);
        mIndex = index;
        int count = mRenderer.getPageCount();
        mPageNo.setText((index + 1) + "/" + count);
        // The buttons are disabled at either end, so for a one-page file both are off.
        mPrev.setEnabled(index > 0);
        mNext.setEnabled(index < count - 1);
    }

    @Override
    public void onClick(View v) {
        if (mRenderer == null) {
            return;
        }
        // The index checks repeat the buttons' bounds before showPage is called.
        if (v.getId() == R.id.btn_pdf_prev && mIndex > 0) {
            showPage(mIndex - 1);
        } else if (v.getId() == R.id.btn_pdf_next && mIndex < mRenderer.getPageCount() - 1) {
            showPage(mIndex + 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The renderer is closed before the descriptor it reads from.
            if (mRenderer != null) {
                mRenderer.close();
            }
            if (mFd != null) {
                mFd.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
