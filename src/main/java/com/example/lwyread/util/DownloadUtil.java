package com.example.lwyread.util;

import com.example.lwyread.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Downloads a file of the file service (url relative to its base) to savePath. Retrofit has the
 * body in memory and calls back on the main thread, so the callbacks may touch views.
 */
public class DownloadUtil {

    public interface DownResult {
        void downSuccess();

        /** HTTP error or the file could not be written */
        void downFail();

        /** no answer */
        void netError();
    }

    public static void download(String url, final String savePath, final DownResult cb) {
        Global.getFileService().downloadFile(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && save(response.body(), new File(savePath))) {
                    cb.downSuccess();
                } else {
                    cb.downFail();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                cb.netError();
            }
        });
    }

    private static boolean save(ResponseBody body, File file) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(body.bytes());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return false;
        }
    }
}
