/*
 * Decodes an image from a content or file Uri through the ContentResolver and always closes the
 * stream it opened.
 */
package com.example.lwyread.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    /** The image behind uri (file:// or content://), or null when it cannot be read. */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // decodeStream itself returns null when the bytes are not an image, so null comes back
            // for undecodable input as well as unreadable input.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + uri, e);
            return null;
        } finally {
            // in stays null when openInputStream throws, leaving nothing to close; a failing close
            // is ignored because the bitmap has already been decoded by then.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
