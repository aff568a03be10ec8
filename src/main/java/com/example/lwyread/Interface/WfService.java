/*
 * Retrofit declarations for a workflow service: starting an instance, querying, claiming and
 * completing tasks, and listing an instance's task nodes. Every method is a GET with query
 * parameters. Instance and task ids are passed as Strings. All methods except queryInst wrap a
 * String in ResultData.
 */
package com.example.lwyread.Interface;

import com.example.lwyread.bean.ResultData;
import com.example.lwyread.bean.WfTaskNode;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WfService {
    /**
     * dfKey, businessKey and globalVar are sent as query strings, and any that is null is left out
     * of the URL.
     */
    @GET("startInst")
    Call<ResultData<String>> startInst(@Query("dfKey") String dfKey, @Query("businessKey") String businessKey,
                                       @Query("globalVar") String globalVar);


    /**
     * Takes an instance id and a user, plus global and local variable strings.
     */
    @GET("queryDoTask")
    Call<ResultData<String>> queryDoTask(@Query("instId") String instId, @Query("user") String user,
                                         @Query("globalVar") String globalVar,
                                         @Query("localVar") String localVar);

    /**
     * Same parameters as queryDoTask, sent to the queryClaimDoTask path.
     */
    @GET("queryClaimDoTask")
    Call<ResultData<String>> queryClaimDoTask(@Query("instId") String instId, @Query("user") String user,
                                              @Query("globalVar") String globalVar,
                                              @Query("localVar") String localVar);

    /**
     * Needs only the task id.
     */
    @GET("queryTaskByTid")
    Call<ResultData<String>> queryTaskByTid(@Query("taskId") String taskId);

    /**
     * Task-id counterpart of queryClaimDoTask, with the same user and variable parameters.
     */
    @GET("claimDoTaskByTid")
    Call<ResultData<String>> claimDoTaskByTid(@Query("taskId") String taskId,
                                              @Query("user") String user,
                                              @Query("globalVar") String globalVar,
                                              @Query("localVar") String localVar);

    /**
     * Task-id counterpart of queryDoTask.
     */
    @GET("doTaskByTid")
    Call<ResultData<String>> doTaskByTid(@Query("taskId") String taskId,
                                         @Query("user") String user,
                                         @Query("globalVar") String globalVar,
                                         @Query("localVar") String localVar);

    /**
     * The only method whose ResultData holds a parsed list of WfTaskNode instead of a String.
     */
    @GET("queryInst")
    Call<ResultData<List<WfTaskNode>>> queryInst(@Query("instId") String instId);
}
