/*
 * Reads only a result code and an error text from a submission reply.
 */
package com.example.lwyread.bean;

/**
 * Reply of question/commit and question/docCommit.
 */
public class QuestionCommit {
    private int code;
    private String error;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
