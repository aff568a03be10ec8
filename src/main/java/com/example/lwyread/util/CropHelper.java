/*
 * Moves one image through up to three activity results into the file named by params.uri: a
 * gallery pick is copied there, the camera app writes a shot there, and the crop activity writes
 * its output back there. After a pick or shot, cropOrDeliver either starts the crop with
 * REQUEST_CROP or delivers directly. deliver reports the file to the CropHandler and, when
 * params.compress is set, writes a scaled JPEG beside it and reports that too. Failures along the
 * way go to handler.onFailed with a message, and a cancelled step goes to handler.onCancel.
 */
package com.example.lwyread.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.example.lwyread.Interface.CropHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image from the gallery or shoots one with the camera, then (when params.enable)
 * crops it with the system crop activity, and hands the result to the CropHandler as a file://
 * Uri (params.uri). Callers start the intents with the request codes below and pass every
 * activity result to handleResult.
 */
public class CropHelper {
    private static final String TAG = "CropHelper";

    /**
     * The three codes are consecutive, 127 to 129, so handleResult can reject unrelated results
     * with one range check.
     */
    public static final int REQUEST_CROP = 127;
    public static final int REQUEST_CAMERA = 128;
    public static final int REQUEST_PICK = 129;

    public static Intent buildGalleryIntent(CropParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The gallery filter is params.type, the same MIME type the crop intent is given later.
        intent.setType(params.type);
        return intent;
    }

    public static Intent buildCameraIntent(CropParams params) {
        // The camera app writes the full-size photo to params.uri instead of returning a
        // thumbnail.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    public static Intent buildCropIntent(CropParams params) {
        // With return-data false and EXTRA_OUTPUT, the crop result is a file at params.uri rather
        // than a bitmap in the result intent, so the crop's input and output are the same file.
        return new Intent("com.android.camera.action.CROP")
                .setDataAndType(params.uri, params.type)
                .putExtra("crop", "true")
                .putExtra("scale", true)
                .putExtra("aspectX", params.aspectX)
                .putExtra("aspectY", params.aspectY)
                .putExtra("outputX", params.outputX)
                .putExtra("outputY", params.outputY)
                .putExtra("return-data", false)
                .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        // A null handler or a request code outside 127 to 129 returns without any callback, so
        // callers may pass every activity result here.
        if (handler == null || requestCode < REQUEST_CROP || requestCode > REQUEST_PICK) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCancel();
            return;
        }
        // Result codes other than OK and CANCELED are dropped without telling the handler.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        CropParams params = handler.getCropParams();
        if (params == null) {
            handler.onFailed("CropParams is null");
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK:
                // The picked image is copied into params.uri's file, so cropping and compressing
                // work on a local file whatever kind of Uri the gallery returned.
                if (data == null || data.getData() == null) {
                    handler.onFailed("没有选中图片");
                    return;
                }
                try {
                    copy(params.context, data.getData(), new File(params.uri.getPath()));
                } catch (IOException e) {
                    Log.e(TAG, "cannot copy " + data.getData(), e);
                    handler.onFailed(e.getMessage());
                    return;
                }
                cropOrDeliver(handler, params);
                break;
            case REQUEST_CAMERA:
                // The camera's result intent is not read; the photo counts as taken only if the
                // file at params.uri now exists.
                if (!new File(params.uri.getPath()).exists()) {
                    handler.onFailed("没有拍到照片");
                    return;
                }
                cropOrDeliver(handler, params);
                break;
            case REQUEST_CROP:
                // The crop wrote to params.uri, so that same Uri is delivered.
                deliver(handler, params);
                break;
        }
    }

    // the crop step runs only where some app answers the crop intent; elsewhere the whole image is used
    private static void cropOrDeliver(CropHandler handler, CropParams params) {
        Intent crop = buildCropIntent(params);
        if (params.enable && crop.resolveActivity(params.context.getPackageManager()) != null) {
            handler.handleIntent(crop, REQUEST_CROP);
        } else {
            deliver(handler, params);
        }
    }

    private static void deliver(CropHandler handler, CropParams params) {
        // onPhotoCropped always comes first, even when compression then fails and onFailed
        // follows.
        handler.onPhotoCropped(params.uri);
        if (params.compress) {
            Uri compressed = compress(params);
            if (compressed != null) {
                handler.onCompressed(compressed);
            } else {
                handler.onFailed("压缩失败");
            }
        }
    }

    private static Uri compress(CropParams params) {
        Bitmap src = BitmapUtil.decodeUriAsBitmap(params.context, params.uri);
        if (src == null) {
            return null;
        }
        // Example: with limits 800×600, a 4000×3000 image gives scale min(1, 0.2, 0.2) = 0.2 and
        // an 800×600 result; a 400×300 image keeps scale 1, so images are never enlarged.
        float scale = Math.min(1f, Math.min((float) params.compressWidth / src.getWidth(),
                (float) params.compressHeight / src.getHeight()));
        // Math.max keeps each side at least 1 pixel: with limits 800×600, a 1×5000 image gets
        // scale 0.12, and its width would otherwise drop to 0.
        Bitmap out = Bitmap.createScaledBitmap(src, Math.max(1, (int) (src.getWidth() * scale)),
                Math.max(1, (int) (src.getHeight() * scale)), true);
        // The compressed file sits beside the source, with crop_ in its path replaced by
        // compress_; a path without crop_ names the source file itself.
        File file = new File(params.uri.getPath().replace("crop_", "compress_"));
        try {
            OutputStream os = new FileOutputStream(file);
            // compressQuality is the JPEG quality, 0 to 100, passed straight to Bitmap.compress.
            out.compress(Bitmap.CompressFormat.JPEG, params.compressQuality, os);
            os.close();
        } catch (IOException e) {
            Log.e(TAG, "cannot compress into " + file, e);
            return null;
        }
        return Uri.fromFile(file);
    }

    private static void copy(Context context, Uri from, File to) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(from);
        // openInputStream can return null, so that case becomes an IOException, and the pick
        // branch reports it through onFailed.
        if (in == null) {
            throw new IOException("cannot open " + from);
        }
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
