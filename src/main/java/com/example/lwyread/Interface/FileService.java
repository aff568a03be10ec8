/*
 * Retrofit declarations for two file requests: a multipart upload whose reply is parsed into a
 * ResultData of string pairs, and a download that returns the raw response body.
 */
package com.example.lwyread.Interface;

import com.example.lwyread.bean.ResultData;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface FileService {
    /**
     * The description is sent as a part named body, next to the file part, which brings its own
     * name and filename.
     */
    @Multipart
    @POST("file/upload")
    Call<ResultData<HashMap<String, String>>> uploadFile(@Part("body") RequestBody description,
                                                         @Part MultipartBody.Part file);

    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);
}
