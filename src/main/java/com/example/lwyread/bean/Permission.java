package com.example.lwyread.bean;

/**
 * Reply of course/openCourseCheck; code 0 means the user may use the course.
 */
public class Permission {
    private int code;

    public int getCode() {
        return code;
    }
}
