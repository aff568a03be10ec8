/*
 * Wraps any reply whose data part has its own shape. T is fixed by whoever parses the reply, so
 * one class serves every payload.
 */
package com.example.lwyread.bean;

/**
 * Common reply envelope: {"code":0,"error":"...","data":T}.
 */
public class ResultData<T> {
    private int code;
    private String error;
    private T data;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public T getData() {
        return data;
    }
}
