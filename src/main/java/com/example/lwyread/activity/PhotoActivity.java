/*
 * Shows one image file full screen in a zoomable PhotoView. The path comes from the "imgPath"
 * intent extra, and the file is read through a stream and decoded to a Bitmap. The stream is
 * closed by try-with-resources.
 */
package com.example.lwyread.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.example.lwyread.R;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PhotoActivity extends AppCompatActivity {

    PhotoView pv_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        pv_img= (PhotoView) findViewById(R.id.pv_img);
        String path=getIntent().getStringExtra("imgPath");
        try (FileInputStream in = new FileInputStream(new File(path))) {
            Bitmap bm=BitmapFactory.decodeStream(in);
            pv_img.setImageBitmap(bm);
        } catch (IOException e) {
            // A read error is only printed, and setImageBitmap is then never reached, so the view
            // stays empty.
            e.printStackTrace();
        }

    }
}
