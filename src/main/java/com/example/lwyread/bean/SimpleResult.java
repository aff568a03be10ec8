package com.example.lwyread.bean;

/**
 * {"code":0,"error":"...","data":"..."}; data is text (a count or a version name).
 */
public class SimpleResult {
    private int code;
    private String error;
    private String data;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public String getData() {
        return data;
    }
}
