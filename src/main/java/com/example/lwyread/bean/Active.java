package com.example.lwyread.bean;

/**
 * Reply of purchase/codeActive; code 0 means the course was activated.
 */
public class Active {
    private int code;
    private String error;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
