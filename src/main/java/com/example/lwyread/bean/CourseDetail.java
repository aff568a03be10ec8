package com.example.lwyread.bean;

/**
 * Reply of course/courseInfByID.
 */
public class CourseDetail {
    private int code;
    private String error;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
