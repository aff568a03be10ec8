package com.example.lwyread.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Settings of one pick/shoot-and-crop run of CropHelper. uri is a file:// Uri of a new file in
 * SysConfig.Home/Crop/: the camera writes the photo there, a picked image is copied there, and
 * the crop result goes there.
 */
public class CropParams {
    public static final String CROP_TYPE = "image/*";

    public Context context;
    public Uri uri;
    public String type = CROP_TYPE;
    /** Crop the image after picking or shooting it. */
    public boolean enable = true;
    /** Scale the result down to compressWidth x compressHeight (JPEG, compressQuality). */
    public boolean compress = false;
    public int compressWidth = 640;
    public int compressHeight = 640;
    public int compressQuality = 90;
    public int aspectX = 1;
    public int aspectY = 1;
    public int outputX = 300;
    public int outputY = 300;

    public CropParams(Context context) {
        this.context = context;
        File dir = new File(SysConfig.Home + "/Crop/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        uri = Uri.fromFile(new File(dir, "crop_" + System.currentTimeMillis() + ".jpg"));
    }
}
