package com.example.lwyread.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.example.lwyread.Global;
import com.example.lwyread.bean.QuestionCommit;
import com.example.lwyread.bean.ResultData;
import com.example.lwyread.bean.SimpleResult;

import java.io.File;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a translation request, or a translator's recorded answer, and tells the user how it went
 * (callers get no callback). A file that goes with it is first uploaded to FileSys
 * (file/upload), and the file id it gets there is put into the form, as "answer" for
 * MODE_ANSWER and as "question" otherwise; then the form is posted:
 * <ul>
 * <li>MODE_TEXT (1), MODE_IMAGE (2, photo), MODE_VOICE (3, recording): question/commit;</li>
 * <li>MODE_ANSWER (999, recording): cs/answer;</li>
 * <li>a document order (the form has "day", from UpDocActivity; its modes are its types
 * 0 document, 1 text, 2 photo): question/docCommit.</li>
 * </ul>
 * Text needs no file, and a file given with it is ignored. sendError() posts the form to
 * question/commit without a file, as error feedback on a machine translation.
 */
public class UploadUtil {
    private static final String TAG = "UploadUtil";
    public static final int MODE_TEXT = 1;
    public static final int MODE_IMAGE = 2;
    public static final int MODE_VOICE = 3;
    public static final int MODE_ANSWER = 999;
    private static final int DOC_TYPE_TEXT = 1;

    private final Context mContext;
    private final File mFile;
    private final int mMode;
    private final Map<String, Object> mParams;
    private ProgressDialog mProgress;

    public UploadUtil(Context context, File file, int mode, Map<String, Object> params) {
        mContext = context;
        mFile = file;
        mMode = mode;
        mParams = params;
    }

    /** Uploads the file when the mode has one, then posts the form. */
    public void start() {
        mProgress = ProgressDialog.show(mContext, "", "正在提交···", true, false);
        boolean needFile = isDoc() ? mMode != DOC_TYPE_TEXT : mMode != MODE_TEXT;
        if (!needFile) {
            commit();
        } else if (mFile == null || !mFile.exists()) {
            fail("文件不存在，请重新选择或录制");
        } else {
            upload();
        }
    }

    /** Reports an error in a translation: the form goes to question/commit, no file. */
    public void sendError() {
        Global.getHttpService().doQuestionCommit(mParams).enqueue(new Callback<QuestionCommit>() {
            @Override
            public void onResponse(Call<QuestionCommit> call, Response<QuestionCommit> response) {
                if (!response.isSuccessful()) {
                    Global.showToast(mContext, "反馈失败：" + response.message());
                } else if (response.body().getCode() != 0) {
                    Global.showToast(mContext, "反馈失败：" + response.body().getError());
                } else {
                    Global.showToast(mContext, "感谢您反馈");
                }
            }

            @Override
            public void onFailure(Call<QuestionCommit> call, Throwable t) {
                Global.showToast(mContext, "反馈失败：" + t.getMessage());
            }
        });
    }

    private boolean isDoc() {
        return mParams.containsKey("day");
    }

    private void upload() {
        String mime = URLConnection.guessContentTypeFromName(mFile.getName());
        RequestBody file = RequestBody.create(MediaType.parse(mime == null ? "application/octet-stream" : mime), mFile);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", mFile.getName(), file);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), mFile.getName());
        Global.getFileService().uploadFile(body, part).enqueue(new Callback<ResultData<HashMap<String, String>>>() {
            @Override
            public void onResponse(Call<ResultData<HashMap<String, String>>> call, Response<ResultData<HashMap<String, String>>> response) {
                if (!response.isSuccessful()) {
                    fail("上传失败：" + response.message());
                } else if (response.body().getCode() != 0 || response.body().getData() == null) {
                    fail("上传失败：" + response.body().getError());
                } else {
                    mParams.put(mMode == MODE_ANSWER ? "answer" : "question", response.body().getData().get("id"));
                    commit();
                }
            }

            @Override
            public void onFailure(Call<ResultData<HashMap<String, String>>> call, Throwable t) {
                fail("上传失败：" + t.getMessage());
            }
        });
    }

    private void commit() {
        Log.d(TAG, mParams.toString());
        if (mMode == MODE_ANSWER) {
            Global.getHttpService().transCommit(mParams).enqueue(new Callback<SimpleResult>() {
                @Override
                public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                    if (!response.isSuccessful()) {
                        fail("提交失败：" + response.message());
                    } else if (response.body().getCode() != 0) {
                        fail("提交失败：" + response.body().getError());
                    } else {
                        done("翻译提交成功！");
                    }
                }

                @Override
                public void onFailure(Call<SimpleResult> call, Throwable t) {
                    fail("提交失败：" + t.getMessage());
                }
            });
            return;
        }
        Call<QuestionCommit> call = isDoc() ? Global.getHttpService().doDocCommit(mParams)
                : Global.getHttpService().doQuestionCommit(mParams);
        call.enqueue(new Callback<QuestionCommit>() {
            @Override
            public void onResponse(Call<QuestionCommit> call, Response<QuestionCommit> response) {
                if (!response.isSuccessful()) {
                    fail("提交失败：" + response.message());
                } else if (response.body().getCode() != 0) {
                    fail("提交失败：" + response.body().getError());
                } else {
                    done(isDoc() ? "提交成功，请等待客服报价" : "提交成功，请等待人工翻译");
                }
            }

            @Override
            public void onFailure(Call<QuestionCommit> call, Throwable t) {
                fail("提交失败：" + t.getMessage());
            }
        });
    }

    // a translator's answer closes its screen on 确定, like the typed answer in TranslateActivity
    private void done(String message) {
        mProgress.dismiss();
        new DialogUtil().create(mContext, message, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mMode == MODE_ANSWER && mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }
        }, false).show();
    }

    private void fail(String message) {
        mProgress.dismiss();
        Log.e(TAG, message);
        Global.showToast(mContext, message);
    }
}
