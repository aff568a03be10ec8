/*
 * Holds a result code and an array of items that each wrap one string, so readers find each field
 * by its index in data rather than by a key.
 */
package com.example.lwyread.bean;

/**
 * {"code":0,"data":[{"value":".."},...]}; by position: name, size, version, mtime, price.
 */
public class CourseDetailList {
    private int code;
    private ListItem[] data;

    public int getCode() {
        return code;
    }

    public ListItem[] getData() {
        return data;
    }

    public static class ListItem {
        private String value;

        public String getValue() {
            return value;
        }
    }
}
