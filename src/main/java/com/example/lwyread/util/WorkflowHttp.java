package com.example.lwyread.util;

import com.example.lwyread.Global;
import com.example.lwyread.bean.ResultData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Workflow calls with a three-way answer; Retrofit calls back on the main thread, so the callbacks
 * may touch views.
 */
public class WorkflowHttp {

    public interface HttpBack {
        /** code 0 */
        void success(ResultData result);

        /** any other code; result.getError() tells why */
        void error(ResultData result);

        /** no answer, or an HTTP error */
        void fail();
    }

    /**
     * Completes the instance's current task as user, with the global and local variables
     * ("name:value" pairs separated by commas).
     */
    public static void queryDoTask(String instId, String user, String globalVar, String localVar,
                                   final HttpBack back) {
        Global.getWfService().queryDoTask(instId, user, globalVar, localVar)
                .enqueue(new Callback<ResultData<String>>() {
                    @Override
                    public void onResponse(Call<ResultData<String>> call, Response<ResultData<String>> response) {
                        ResultData<String> result = response.body();
                        if (!response.isSuccessful() || result == null) {
                            back.fail();
                        } else if (result.getCode() == 0) {
                            back.success(result);
                        } else {
                            back.error(result);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultData<String>> call, Throwable t) {
                        back.fail();
                    }
                });
    }
}
