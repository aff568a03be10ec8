package com.example.lwyread.Interface;

import android.content.Intent;
import android.net.Uri;

import com.example.lwyread.util.CropParams;

/**
 * Receiver of the CropHelper results (pick or shoot a photo, then crop/compress it).
 */
public interface CropHandler {

    CropParams getCropParams();

    void onPhotoCropped(Uri uri);

    void onCompressed(Uri uri);

    void onCancel();

    void onFailed(String message);

    /** Starts the given intent for a result with the given request code. */
    void handleIntent(Intent intent, int requestCode);

}
